package com.ixnotor.semsources.sources.windowsbase.wmi;

/**
 * A connection to one WMI namespace on one host.
 */
public interface IWmiServices
{

    /**
     * This is the label given when connecting, not a value read back from the server.
     */
    String getHostname();
    
    /**
     * Use this for event-class queries. Object queries belong in execObjectQuery.
     */
    IWmiEventSource execEventQuery( String eventWqlQuery );

    /**
     * This allows the execution of a WQL query.  However, this should
     * be a query in the "objects" Win32 Namespace, and not an Event
     * query (like "select * from __InstanceCreationEvent".)  Selects from
     * Event class objects will fail, and should instead use execEventQuery(),
     * which returns and event source that can be waited on.
     * 
     * 
     * @param wqlQuery  query to execute - must not select from an "event" class
     * @return IWmiResultSet instance for that WQL query
     */
    IWmiResultSet execObjectQuery( String wqlQuery );

}
