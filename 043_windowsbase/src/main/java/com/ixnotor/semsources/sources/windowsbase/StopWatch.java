/*
 * Times repeated runs in milliseconds with System.nanoTime, keeping a total, a mean over all runs,
 * and a ten-slot circular window of recent run times for a moving average and median. Each run is
 * a start() followed by stop(): calling start() twice throws, while stop() without a start is
 * silently ignored. The window statistics report NaN until ten runs have completed, and reset()
 * clears every counter.
 */
package com.ixnotor.semsources.sources.windowsbase;

import java.text.MessageFormat;
import java.util.Arrays;

public class StopWatch {

    boolean _started = false;

    long _start;
    long _stop;
    double _totalElapsed;
    double _runningAverage;

    public final static int MOVING_AVERAGE_WINDOW_SIZE = 10;
    private boolean _sufficentMovingSamples = false;
    double[] _movingAverageWindow = new double[MOVING_AVERAGE_WINDOW_SIZE];
    int _movingPtr = 0;

    long _count = 0;

    private static final double NANOS_PER_MILLI = 1000000;
    private static final String OUTPUT_FORMAT="Total Elapsed: {6} Last run: {0}ms  Total Runs: {1}  Average: {2}ms   Moving Average (last {3} runs): {4}ms. Moving Median: {5}ms.";

    public StopWatch() {
        reset();
    }

    public final void reset() {
        _count=0;
        _movingPtr=0;
        _movingAverageWindow = new double[MOVING_AVERAGE_WINDOW_SIZE];
        _sufficentMovingSamples = false;
        _runningAverage = 0.0;
        _totalElapsed=0.0;
        _started = false;
        _start = 0L;
        _stop = 0L;
    }

    public final void start() {
        if (!_started) {
            _started = true;
            _start = System.nanoTime();
        } else {
            throw new IllegalStateException("Already started.");
        }
    }

    public final void stop() {
        if (_started) {
            _stop = System.nanoTime();
            _count++;
            _started=false;
            _totalElapsed += getElapsed();
            // Mean over every completed run since reset, e.g. runs of 2ms and 4ms give a total of
            // 6ms and an average of 3ms.
            _runningAverage=_totalElapsed/(double)_count;
            addMovingAverage();
        }
    }

    // moving window of previous samples for better perceived average
    private void addMovingAverage() {
        // The window is circular: after the tenth sample the pointer wraps to 0 and the next run
        // overwrites the oldest slot, while the full flag stays true until reset().
        _movingAverageWindow[_movingPtr] = getElapsed();
        _movingPtr++;
        if (_movingPtr==_movingAverageWindow.length) {
            _sufficentMovingSamples=true;
            _movingPtr=0;
        }
    }

    public double getMovingAverage() {
        double movingAvg=0.0;
        if (!_sufficentMovingSamples)
            return Double.NaN;

        for (double recordedTime : _movingAverageWindow) {
            movingAvg+=recordedTime;
        }
        return movingAvg/(double)MOVING_AVERAGE_WINDOW_SIZE;
    }

    public double getMovingMedian() {
        if (!_sufficentMovingSamples)
            return Double.NaN;
        double[] array = _movingAverageWindow.clone();
        Arrays.sort(array);
        // With ten sorted samples this takes index 5, the upper of the two middle values, rather
        // than averaging the pair.
        return array[MOVING_AVERAGE_WINDOW_SIZE/2];
    }

    public double getRunningAverage() {
        return _runningAverage;
    }

    public double getElapsed()  {
        long current;
        if (_started)
            current = System.nanoTime();
        else
            current = _stop;
        // While running this measures up to now; after stop() it gives the last completed run, and
        // before any start both stamps are 0, so it returns 0.
        return ( (double) current - _start ) / NANOS_PER_MILLI;
    }

    public double getTotalElapsed() {
        return _totalElapsed;
    }

    public long getCount() {
        return _count;
    }

    @Override
    public String toString() {
        // Until the window fills, text replaces the NaN the moving statistics would otherwise
        // print.
        return MessageFormat.format(OUTPUT_FORMAT,
                getElapsed(),
                _count,
                getRunningAverage(),
                MOVING_AVERAGE_WINDOW_SIZE,
                _sufficentMovingSamples?getMovingAverage():"(still collecting)",
                _sufficentMovingSamples?getMovingMedian():"(still collecting)",
                _totalElapsed);
    }
}
