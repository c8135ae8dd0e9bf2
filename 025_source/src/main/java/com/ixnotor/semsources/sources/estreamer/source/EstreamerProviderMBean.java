/*
 * Management view of EstreamerProvider. It exposes the current connection's counters, uptime, last
 * event time and state, along with the queue's drop count, full flag and current size. Cache max
 * size and low threshold percent are read-write; their setters check the range and ignore values
 * outside it.
 */
package com.ixnotor.semsources.sources.estreamer.source;

import com.ixnotor.semsources.sources.base.SourceProviderMBean;

public interface EstreamerProviderMBean extends SourceProviderMBean {
    
    public long getMessageEventCountTotal();
    public long getMessageEventCountData();
    public long getMessageEventCountKeepAlive();
    public long getMessageEventCountError();    
    public long getMessageEventCountDroppedOnQueueFull();
    public boolean getQueueFull();    
    public long getUptime();
    public long getLastEventTime();
    public boolean isConnected();
    public String getServerAddress();
    
    public long getEstreamerMessageCacheMaxSize();
    public void setEstreamerMessageCacheMaxSize(long newMaxSize);
    
    public long getEstreamerMessageCacheCurrentSize();
    public double getEstreamerMessageCacheLowThresholdPercent();
    public void setEstreamerMessageCacheLowThresholdPercent(double newThreshold);

}
