package com.ixnotor.semsources.sources.smbtail;

/**
 * Performs EPS based throttling of an event rate
 */
public class Throttle {

    /**
     * Window length in milliseconds.
     */
    private static final long ONE_SECOND = 1000;

    private long eps = 100;

    private long currentCount = 0;

    private long lastThrottleStart;

    public Throttle(long eps) {
        this.eps = eps;
    }

    /**
     * starts the first throttle window
     */
    public void openThrottle() {
        lastThrottleStart = System.currentTimeMillis();
    }

    private void reopenThrottle() {
        lastThrottleStart = System.currentTimeMillis();
        currentCount = 0;
    }

    /**
     * Call once per event. Within a window, once the count reaches eps, each call sleeps until the
     * window ends. Example: with eps=100, if the 100th call comes 400 ms into the window, it
     * sleeps 600 ms. The first call after a window ends only resets the count and is not counted.
     * Without openThrottle, the start time is 0, so the first call opens a window.
     */
    public void check() {

        long currentWindow = System.currentTimeMillis() - lastThrottleStart;

        // a full window has elapsed so open a new window...
        // this check comes first so processing is not held up
        // when a new window opens; reopenThrottle zeroes the count
        if (currentWindow >= ONE_SECOND) {
            reopenThrottle();
        }
        else {
            currentCount++;

            // if currentCount is over or at the rate for this window
            // then we throttle based on the time remaining till the start
            // of the next throttle window
            if (currentCount >= eps) {

                // Always positive here because currentWindow is below one second.
                long timeToSleep = ONE_SECOND - currentWindow;
                try {
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException e) {
                    // interruption ends the wait early; keep the status for the caller
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
