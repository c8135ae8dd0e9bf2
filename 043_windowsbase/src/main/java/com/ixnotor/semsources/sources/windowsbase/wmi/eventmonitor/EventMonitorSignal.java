package com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor;

/**
 * Used by IWmiInstanceCreationHandlers.  Allows a client to flow
 * control the event monitoring process. For example, when a client
 * has consumed their limit of processed events, they can return a
 * STOP signal.
 *
 */
public enum EventMonitorSignal
{
    /**
     * STOP ends the monitor's run loop; CONTINUE fetches the next event.
     */
    STOP,
    CONTINUE;
}
