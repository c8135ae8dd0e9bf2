package com.ixnotor.semsources.sources.windowsbase.wmi;

/**
 * This is allows for switching out the JInterop-based connection to WMI
 * with something else.
 * 
 */
public interface IWmiEntryPoint 
{

    /**
     * The doubled backslash is a Java escape, so the actual value is ROOT\CIMV2.
     */
    public static final String DEFAULT_WINDOWS_WMI_NAMESPACE = "ROOT\\CIMV2";

    
    /**
     * Creates a new object allowing for queries against the WMI Windows services (DCOM)
     * 
     * @param localNamespace
     * @return a WMI instance capable of executing ad-hoc event and object queries
     */
    IWmiServices connectToWmi( String localNamespace );
    
    /**
     * Same as connectToWmi with DEFAULT_WINDOWS_WMI_NAMESPACE.
     */
    IWmiServices connectToDefaultNamespace();
    
}
