/*
 * Exposes the listener's invalid-event and received-byte counters read-only to JMX.
 */
package com.ixnotor.semsources.sources.udpmultilinesyslog;

public interface SyslogAddressListenerMBean {
	public long getInvalidEvents();
	public long getTotalBytesReceived();
}
