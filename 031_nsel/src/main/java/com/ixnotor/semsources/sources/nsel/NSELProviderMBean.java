/*
 * Exposes the collector's running state and its current and maximum queue sizes over JMX.
 */
package com.ixnotor.semsources.sources.nsel;

import com.ixnotor.semsources.sources.base.SourceProviderMBean;

public interface NSELProviderMBean extends SourceProviderMBean
{
	public boolean getCollectorisRunning();
	public int getQueueSize();
	public int getQueueMaxSize();
}
