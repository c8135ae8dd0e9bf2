package com.ixnotor.semsources.sources.remote;

import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusType;

/**
 * The interface into the remote stream provider's system status.  Providers/source
 * handlers should implement this interface, and pass it to IRemoteStreamHandler
 * implementation methods that need to update the system status about a source's
 * state.  Allows a generic/neutral way to update the status for a source handler.
 */
public interface IRemoteStreamProviderSystemStatus
{
    /**
     * Update the status message for the specified status line item of the
     * stored status object.
     * @param   statusItem          The item in the status text table we're updating
     * @param   type                The status type that this message represents (error, warning, etc.)
     * @param   message             The status message for the item; it stays until the
     *                               item is updated again.
     */
    public abstract void updateStatusItem(ProviderSystemStatusLineItem statusItem, StatusType type, String message);

    /**
     * Allows client to update their status object (this object's result field)
     * 
     * @param newStatObject
     */
    public abstract void updateStatusObject(IProviderSystemStatus newStatObject);
}
