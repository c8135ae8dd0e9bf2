package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;

import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * Wrapper for a WMI creation notification; the created object is reached through
 * getTargetInstance().
 */
public class __InstanceCreationEvent extends WbemObject
{    
    public __InstanceCreationEvent(WbemObject instanceCreationEventRaw)
    {
        super(instanceCreationEventRaw);
    }
    
    __InstanceCreationEvent(IJIDispatch dispatch)
    {
        super(dispatch);
    }
    
	/**
     * Returns a WbemObject representing the WMI object that was created, which should match the
     * WQL query used to establish the notification.
     */
	public WbemObject getTargetInstance()
    {
        try
        {
            // Any failure, checked or unchecked, is rethrown as DComWrapperException with the
            // original as cause.
            return new WbemObject(toIDispatch(_IDispatch.get("TargetInstance")));           
        } 
        catch (Exception e)
        {
            throw new DComWrapperException("getTargetInstance() failed.", e);
        }
    }
}
