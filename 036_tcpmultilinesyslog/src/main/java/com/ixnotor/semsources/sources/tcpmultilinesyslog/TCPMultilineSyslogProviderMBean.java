/*
 * Read-only counters exposed as an MBean: dropped, accepted, closed and timed-out connection
 * totals, current open connections, halved-buffer dumps and failed formatting attempts.
 */
package com.ixnotor.semsources.sources.tcpmultilinesyslog;

import com.ixnotor.semsources.sources.base.SourceProviderMBean;

public interface TCPMultilineSyslogProviderMBean extends SourceProviderMBean
{
    public int getDroppedConnections();
    public int getAcceptedConnections();
    public int getClosedConnections();
    public int getTimedOutConnections();
    public int getCurrentConnections();
    public int getBufferedDataDumps();
    public int getFailedFormattingAttempts();
}
