/*
 * Declares the management getters the provider exposes: event-drop and character counters, the
 * monitored log list, the reconnect timeout, and the queue and connection counts.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.base.SourceProviderMBean;

public interface WindowsEventLogProviderMBean extends SourceProviderMBean {
    public long getUnencodableEventsDropped();
    public long getDroppedEventsDueToClientSideFiltering();
    public String getEventLogsMoniotred();
    public long getCharactersGathered();
    public long getCharactersPosted();
    public long getReconnectTimeout();
    public long getReconnectQueueSize();
    public long getCurrentNumberOfConnections();
}
