package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean;

/**
 * JMX view of one LogHandler, registered with the hostname as its id. Monitor statistics read 0 or
 * "" while no monitor exists.
 */
public interface LogHandlerMBean extends WmiEventMonitorMBean {
	/**
	 * Get number of events posted
	 * @return
	 */
	public long getNumEventsPosted();
	/**
	 * Get number of exceptions handled
	 * @return
	 */
	public long getExceptionsHandled();
	/**
	 * Get number of connections from this LogHandler (counts reconnections)
	 * @return
	 */
	public long getConnectionCount();
	/**
	 * Get the hostname for this LogHandler instance
	 * @return
	 */
	public String getHostname();
	/**
	 * Get connection state
	 * @return
	 */
	public String getConnectionState();
	/**
	 * Get parent provider name
	 * @return
	 */
	public String getParentProviderName();

}
