package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.base.SourceMBean;

/**
 * Windows Event Log Source MBean.
 */
public interface WindowsEventLogSourceMBean extends SourceMBean
{
	/**
	 * Enables or disables detailed logging in the underlying jinterop library
	 * @param loglevel - the log level to use {ERROR, WARN, INFO, DEBUG, TRACE, ALL, OFF}
	 */
	void enableDetailedNetworkLogging(final String loglevel);

	/**
	 * Returns total number of dcom connections created
	 */
	public long getDCOMSessionsCreated();

	/**
	 * Returns total number of dcom sessions destroyed
	 */
	public long getDCOMSessionsDestroyed();

	/**
	 * Returns total number of dcom connections leaked but destroyed
	 */
	public long getDCOMSessionsLeakedButDestroyed();
}
