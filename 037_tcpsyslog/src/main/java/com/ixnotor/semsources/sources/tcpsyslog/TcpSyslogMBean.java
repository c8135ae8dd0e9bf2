/*
 * Read-only counters of dropped, accepted, closed, timed-out and currently open TCP syslog
 * connections, for management tools.
 */
package com.ixnotor.semsources.sources.tcpsyslog;

import com.ixnotor.semsources.sources.base.SourceMBean;

public interface TcpSyslogMBean extends SourceMBean {

	public int getDroppedConnections();
	public int getAcceptedConnections();
	public int getClosedConnections();
	public int getTimedOutConnections();
	public int getCurrentConnections();
 
}
