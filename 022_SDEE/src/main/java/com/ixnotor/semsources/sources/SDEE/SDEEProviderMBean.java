/*
 * Lists the attributes a management client can read from an SDEE provider. SDEEProvider answers
 * each one from its subscription strategy or its own counters.
 */
package com.ixnotor.semsources.sources.SDEE;

import com.ixnotor.semsources.sources.base.SourceProviderMBean;

public interface SDEEProviderMBean extends SourceProviderMBean {

    public String getSubscriptionId();

    public String getSeverityFilter();

    public String getEventFilter();

    public String getExtensionType();

    public String getHostname();

    public long getTotalBytesRetrieved();

    public long getTotalEventsPosted();

    public long getConnectionFailures();

    public long getCollectionFailures();

    public long getEmptyCollections();

}
