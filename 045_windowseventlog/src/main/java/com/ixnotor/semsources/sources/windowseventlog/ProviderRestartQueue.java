/*
 * Holds provider descriptions for a delayed restart: insert stamps each entry with the nanosecond
 * clock and the configured wait, and poll returns an entry only after that wait has run out.
 * Entries are keyed by the "DatabaseId" property, so insert keeps one entry per provider.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.Queue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class ProviderRestartQueue {
	private static long DEFAULT_RETRY_WAIT_MSEC = 10000;  // 10 s

	private Queue<Entry> retryQueue = new DelayQueue<Entry>();
	/**
	 * Kept in nanoseconds; the constructor turns 10000 ms into 10,000,000,000 ns.
	 */
	private long retryTimeout = DEFAULT_RETRY_WAIT_MSEC * 1000000;

	public ProviderRestartQueue(long timeoutInMillis) {
		retryTimeout = timeoutInMillis * 1000000;
	}

	public synchronized boolean contains(String providerId) {
		for (Entry entry : retryQueue) {
			if (entry.equals(providerId))
				return true;
		}
		return false;
	}

	public synchronized void insert(SourceProviderInfo newInfo) {
		// remove a past entry, if any, for this provider...
		for( Entry entry : retryQueue ){
			if( entry.equals(newInfo.getProperty("DatabaseId"))){
				// Dropping the old entry restarts the provider's wait; the break stops iterating
				// the queue once it has been modified.
				retryQueue.remove(entry);
				break;
				}
		}
		retryQueue.add(new Entry(newInfo, retryTimeout));
	}

	public synchronized SourceProviderInfo poll() {
		// DelayQueue.poll returns null unless the head's delay has reached zero, e.g. 3 s after
		// insert with a 10 s wait.
		Entry entry = retryQueue.poll();
		return (entry == null) ? null : entry.providerInfo;
	}

	public synchronized long getQueueSize() {
		return retryQueue.size();
	}

	public long getRetryTimeout() {
		return retryTimeout;
	}

	/**
	 * Later inserts use this value unchanged as their delay in nanoseconds.
	 */
	public void setRetryTimeout(long retryTimeout) {
		this.retryTimeout = retryTimeout;
	}

	private class Entry implements Delayed {
		private long queuedTime;
		private long nanoTimeoutValue;
		private SourceProviderInfo providerInfo;
		private String key;

		public Entry(SourceProviderInfo newInfo, long nanoTimeout) {
			this.queuedTime = System.nanoTime();
			this.providerInfo = newInfo;
			this.nanoTimeoutValue = nanoTimeout;
			this.key = newInfo.getProperty("DatabaseId");
		}

		@Override
		public int compareTo(Delayed that) {
			if (this == that)
				return 0;

			// The entry with the earliest expiry sorts to the head.
			return Long.compare(this.getDelay(TimeUnit.NANOSECONDS), that.getDelay(TimeUnit.NANOSECONDS));
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj instanceof Entry) {
				return this.key.equals(((Entry) obj).key);
			}
			// Lets contains and insert match an entry directly against a provider id string.
			if( obj instanceof String){
				return this.key.equals(obj);
			}

			return super.equals(obj);
		}

		@Override
		public long getDelay(TimeUnit unit) {
			return this.queuedTime + this.nanoTimeoutValue - System.nanoTime();
		}

	}
}
