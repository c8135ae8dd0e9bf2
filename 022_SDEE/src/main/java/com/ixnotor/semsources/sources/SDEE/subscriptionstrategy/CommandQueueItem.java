package com.ixnotor.semsources.sources.SDEE.subscriptionstrategy;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class CommandQueueItem<Cookie> implements Delayed {
	/**
	 * queuedTime is taken when the item is built, so the delay counts from construction, not from
	 * when it is added to a queue.
	 */
	private long
		queuedTime = System.nanoTime(),
		nanoTimeoutValue = 0;
	private Cookie cookie = null;
	
	CommandQueueItem(Cookie cookie, long nanoTimeout ) {
		nanoTimeoutValue = nanoTimeout;
		this.cookie = cookie;
	}
	
	@Override
	public int compareTo(Delayed that) {
		if (this == that)
			return 0;
		// Items due soonest sort first. Overdue items have negative delays and sort ahead of those
		// due exactly now.
		return Long.compare( getDelay(TimeUnit.NANOSECONDS), that.getDelay(TimeUnit.NANOSECONDS) );
	}

	@Override
	/** Returns the nanoseconds remaining until queuedTime plus nanoTimeoutValue
	 * is reached.  Once zero or negative, the action is considered expired. */
	public long getDelay(TimeUnit unit) {
		// The result is in nanoseconds whatever unit is passed. For example, a 5 s timeout checked
		// 2 s after construction gives 3,000,000,000.
		return queuedTime + nanoTimeoutValue - System.nanoTime();
	}

	/** Restarts the delay from now using the given timeout in nanoseconds. */ 
	public void updateTimeout( long newTimeout ){
		queuedTime = System.nanoTime();
		nanoTimeoutValue = newTimeout;
	}

	public Cookie getCookie(){
		return cookie;
	}
}
