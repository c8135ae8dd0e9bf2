/*
 * Callback interface for created WMI instances; each method returns STOP or CONTINUE to decide
 * whether monitoring goes on.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor;

import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

/**
 * IWmiInstanceCreationHandler - the __InstanceCreationEvent handler interface
 *
 */
public interface IWmiInstanceCreationHandler
{
    public EventMonitorSignal handle(WmiCimInstance wmi);

    public EventMonitorSignal handleException(Exception e);
}
