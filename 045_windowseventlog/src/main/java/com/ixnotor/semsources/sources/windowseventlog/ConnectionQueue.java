package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.windowsbase.Startable;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComSessionFactory;

import java.util.Queue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * ConnectionQueue is a queue for LogHandlers to be inserted into. Each queued LogHandler starts connecting
 * asynchronously and becomes available from poll() once its delay has elapsed.
 */
public class ConnectionQueue {	
	/**
	 * Time to wait between connection retries, in milliseconds 
	 */
	private static long DEFAULT_RECONNECT_TIMEOUT       = 30000;
	/**
	 * Default event logs to monitor.
	 */
	private static String DEFAULT_EVENT_LOGS_MONITORED   = "Security";
	/**
	 * The delay queue holding the items.
	 */
	private Queue<RetryQueueItem> retryQueue = new DelayQueue<RetryQueueItem>();;
	/**
	 * The session factory used by all of the items in the queue.
	 */
	private DComSessionFactory factory = null;
	/**
	 * The event logs each item will monitor.
	 */
	private String eventLogsMonitored = DEFAULT_EVENT_LOGS_MONITORED;
	/**
	 * The reconnect timeout for items, in milliseconds.
	 */
	private long reconnectTimeout = DEFAULT_RECONNECT_TIMEOUT;
	/**
	 * Set once shutdown() has been called; afterwards nothing is queued or polled.
	 */
	private volatile boolean shuttingDown = false;
	
	/**
	 * Initializes the internal DComSessionFactory; must be called before items are queued
	 * 
	 * @param domain		domain
	 * @param host			host
	 * @param username		username to supply
	 * @param password		password to supply
	 */
	public void initialize(String domain, String host, String username, String password) {
		// Must run before queueItem or requeueItem, which pass this factory to each connection
		// attempt.
		factory = new DComSessionFactory(domain, host, username, password);
	}
	
	/**
	 * Repeated calls do nothing. Errors are swallowed so one failing item does not keep the rest
	 * from stopping. Afterwards the queue methods return false and poll returns null.
	 */
	public synchronized void shutdown() {
		
		if (shuttingDown) return;
		
		// Set the status of the object to shutting down.
		shuttingDown = true;
		
		for (RetryQueueItem item : retryQueue) {
			try { item.stop();         } catch (Throwable t) { }
			try { item.getHandler().stop(); } catch (Throwable t) { }
		}
		
		retryQueue.clear();
	}
	
	/**
	 * Adds a LogHandler to the list of logs to check for initial connection to be made.  If a LogHandler already
	 * exists for a specific machine address, the LogHandler will not be queued.  Adding the log handler starts
	 * a connection attempt on a separate thread.
	 * @param handler
	 * @param lNanoTimeout
	 * @return false if an existing handler is already on the same address that the new handler is being added for,
	 *               true if otherwise. 
	 */
	public synchronized boolean queueItem(LogHandler handler, long lNanoTimeout) {
		
		if (shuttingDown) return false;
		
		// Only one item per hostname may be queued at a time.
		for (RetryQueueItem qitem : retryQueue) {
			
			if (qitem.getMachineAddress().equals(handler.getHostname())) {
				return false;
			}

		}
		
		RetryQueueItem item = new RetryQueueItem(handler, lNanoTimeout);
		// The connection attempt starts on its own thread before the item is queued. poll can
		// return the item only after lNanoTimeout nanoseconds.
		item.connect(factory, eventLogsMonitored);
		retryQueue.add(item);
		
		return true;
	}
	
	/**
	 * Re-adds a LogHandler to the list of logs to check for initial connection to be made.  If a LogHandler already
	 * exists for a specific machine address, the LogHandler will not be queued.  
	 * @param item
	 * @return false if an existing handler is already on the same address that the new handler is being added for,
	 *               true if otherwise. 
	 */	
	public synchronized boolean requeueItem(RetryQueueItem item) {
		
		if (shuttingDown) return false;
		
		for (RetryQueueItem qitem : retryQueue) {
			
			if (qitem.getMachineAddress().equals(item.getMachineAddress())) {
				return false;
			}
		}
		
		// reconnectTimeout is in milliseconds, so the default 30000 ms becomes 30,000,000,000 ns.
		item.connect(factory, eventLogsMonitored, reconnectTimeout * 1000000);
		retryQueue.add(item);
		return true;
	}	
	
	/**
	 * Returns the next item in the queue whose delay has elapsed,
	 * or null if no such item exists.
	 * 
	 * @return item or null
	 */
	public synchronized RetryQueueItem poll() {
		// DelayQueue.poll returns only an item whose delay has run out, so a queued but waiting
		// item still gives null.
		if (shuttingDown)  return null;
		return retryQueue.poll();
	}
	/**
	 * Get queue size
	 * @return
	 */
	public long getQueueSize() { return retryQueue.size(); }
	/**
	 * Get eventLogsMonitored
	 * @return
	 */
	public String getEventLogsMonitored() {
		return eventLogsMonitored;
	}
	/**
	 * Set eventLogsMonitored
	 * @param eventLogsMonitored
	 */
	public void setEventLogsMonitored(String eventLogsMonitored) {
		this.eventLogsMonitored = eventLogsMonitored;
	}
	/**
	 * Get reconnectTimeout
	 * @return
	 */
	public long getReconnectTimeout() {
		return reconnectTimeout;
	}
	/**
	 * Set reconnectTimeout
	 * @param reconnectTimeout
	 */
	public void setReconnectTimeout(long reconnectTimeout) {
		this.reconnectTimeout = reconnectTimeout;
	}
	/**
	 * RetryQueueItem is a queue item that connects its log handler asynchronously and allows an ability
	 * to track the state of the connection attempt.
	 *
	 */
	public class RetryQueueItem extends Startable implements Delayed {
		
		/**
		 * Last time queued, first time in queue
		 */
		private long queuedTime = System.nanoTime();
		/**
		 * Update timeout value in nanoseconds
		 */
		private long nanoTimeoutValue;
		/**
		 * LogHandler handling this LogItem
		 */
		private LogHandler handler = null;
		/**
		 * Last error code
		 */
		private Exception lastErrorCode = null;
		/**
		 * connected - true if connection is established to the LogHandler
		 * running    - true if .connect() is currently running
		 */
		private volatile boolean connected = false, running = false;
		
		/**
		 * Factory used to create sessions
		 */
		private DComSessionFactory itemFactory = null;
		
		/**
		 * Event logs to monitor
		 */
		private String itemEventLogsMonitored = null;
		
		/**
		 * For debugging
		 */
		private String createdFromStacktrace = null;
		
		/**
		 * Default constructor that creates the item with a given LogHandler and a start update timeout
		 * in nanoseconds.
		 * 
		 * @param newHandler		Handler
		 * @param nanoTimeout       initial connection timeout in nanoseconds
		 */
		RetryQueueItem(LogHandler newHandler, long nanoTimeout) {
			
			handler = newHandler;
			
			nanoTimeoutValue = nanoTimeout;
			
			// Keeps the creating call stack so getCreatedFromStacktrace can show where the item
			// came from.
			StackTraceElement[] tr = Thread.currentThread().getStackTrace();
			StringBuffer buf = new StringBuffer();
			for (StackTraceElement elem : tr) {
				buf.append(elem.toString()).append("\n");
			}
			createdFromStacktrace = buf.toString();
		}
		
		/**
		 * Orders items by their remaining delay.
		 */
		@Override
		public int compareTo(Delayed that) {
			
			// Items are ordered by remaining delay so the DelayQueue head is the item due first.
			if (this == that) return 0;
			
			return Long.compare(this.getDelay( TimeUnit.NANOSECONDS ), that.getDelay (TimeUnit.NANOSECONDS));
		}
		/**
		 * Gets the number of nanoseconds left until this item is available for execution
		 */
		@Override
		public long getDelay(TimeUnit unit) {
			
			// The result is always in nanoseconds, and the unit argument is not applied. It goes
			// negative once the delay has passed.
			return (queuedTime + nanoTimeoutValue - System.nanoTime());
		}
		/**
		 * Get machine address of underlying handler
		 * @return
		 */
		public String getMachineAddress() {
			return handler.getHostname();
		}
		
		/**
		 * Get handler for connection state
		 * @return
		 */
		public LogHandler getHandler() {
			return handler;
		}
		
		/**
		 * Get handler for connection state; same as above but for clarity of operation
		 * @return
		 */
		public LogHandler getHandlerState() {
			return handler;
		}		
		
		/**
		 * Get last error code
		 * @return
		 */
		public Exception getLastErrorCode() { return lastErrorCode; }
		/**
		 * For debugging, return creation stack trace
		 * @return
		 */
		public String getCreatedFromStacktrace() { return createdFromStacktrace; }
		/**
		 * Update timeout
		 * @param lNanoTimeout
		 */
		public void updateTimeout(long lNanoTimeout) {
			
			// Restarts the delay from now.
			queuedTime = System.nanoTime();
			nanoTimeoutValue      = lNanoTimeout;
		}
		
		/**
		 * Connect with a given session factory, overriding values previously set or default values
		 * @param newFactory
		 * @param newLogsToMonitor
		 * @param newNanoTimeout
		 */
		public void connect(DComSessionFactory newFactory, String newLogsToMonitor, long newNanoTimeout) {
			// Sets the new delay, and the two-argument connect then restarts it from now.
			nanoTimeoutValue = newNanoTimeout; 
			connect(newFactory, newLogsToMonitor);
		}
		
		/**
		 * Connect with a given session factory
		 * @param newFactory
		 * @param newLogsToMonitor
		 */		
		public void connect(DComSessionFactory newFactory, String newLogsToMonitor) {
			// The delay restarts even while an attempt is running. A new thread starts only when
			// no attempt is running.
			queuedTime = System.nanoTime();
			if (!running ) {
				connected  = false;
				running    = true ;
				lastErrorCode = null;
				itemFactory   = newFactory;
				itemEventLogsMonitored = newLogsToMonitor;
				// Run this on a separate thread in order not to block larger operation
				start();
			}
		}
		
		/**
		 * Returns connection state
		 * @return
		 */
		public boolean isConnected() { return connected; }
		/**
		 * Returns running state
		 * @return
		 */
		public boolean isRunning  () { return  running  ; }
		
		@Override
		public void run() {
			
			try {
				
				// Blocks until the handler connects or throws. On failure the exception is kept as
				// lastErrorCode and connected stays false.
				handler.connect(itemFactory, itemEventLogsMonitored);
				connected = true ;
				lastErrorCode = null;
				
			} catch (Exception t) {
				
				lastErrorCode = t;
			}

			// Cleared on both success and failure so a later connect can start a new attempt.
			running = false;
			try {stop();} catch(Throwable t) { }
		}
	}
}
