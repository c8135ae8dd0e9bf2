/*
 * Read-only management view of a provider's listen port, restart counters, and formatted times of
 * its last launch attempt and success.
 */
package com.ixnotor.semsources.sources.LEA;

import com.ixnotor.semsources.sources.base.SourceProviderMBean;

public interface LEAProviderMBean
    extends SourceProviderMBean
{
    public int getListenPortNumber();
    public long getConsecutiveConnectionRetries();
    public long getTotalConnectionRetries();
    public String getLastConnectionAttemptTimestamp();
    public String getLastConnectionSuccessTimestamp();
}
