/*
 * Read-only JMX view of the listener's received, rejected and posted event and byte counters.
 */
package com.ixnotor.semsources.sources.LEA;

public interface SyslogAddressListenerMBean {
	public long getEventsReceivedNotLoopback();
	public long getEventsReceivedBadOriginatingPattern();
	public long getEventsReceivedBadProviderPattern();
	public long getTotalEventsPosted();
	public long getTotalBytesReceived();
}
