/*
 * Exposes a receiver's port, buffer size, storage settings and traffic counters over JMX;
 * SRXPcapReceiver registers itself per port, and the reset operations zero counters.
 */
package com.ixnotor.semsources.sources.pcapsyslog;

/**
 * MBean interface definition for the {@link SRXPcapReceiver}
 *
 */
public interface SRXPcapReceiverMBean {
    
    public int getPort();
    
    public int getBufferSize();

    public String getPcapFileStore();

    public long getPcapMaxStorage();

    public long getDatagramsSeen();

    public long getFilesCreated();

    public long getPacketsWritten();

    public long getBytesWritten();

    /**
     * Walks the storage directory on every call.
     */
    public long getPcapFileStoreSize();

    public void resetDatagramsSeen();

    public void resetFilesCreated();

    public void resetPacketsWritten();

    public void resetBytesWritten();

    public void resetAll();

}
