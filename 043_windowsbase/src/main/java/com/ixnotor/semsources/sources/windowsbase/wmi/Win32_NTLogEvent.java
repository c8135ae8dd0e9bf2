/*
 * Exposes the properties of a Windows event log entry read through WMI, on top of a WbemObject.
 * Each getter looks up one named WMI property with getWmiProperty and returns its value as a
 * string. Nothing is stored here, so every call reads from the wrapped object.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import org.jinterop.dcom.impls.automation.IJIDispatch;

public class Win32_NTLogEvent extends WbemObject implements IWin32_NTLogEvent
{
    /**
     * Wraps an event that is already held as a generic WbemObject.
     */
    public Win32_NTLogEvent(WbemObject ntLogEventAsWbemObject)
    {
        super(ntLogEventAsWbemObject);
    }

    /**
     * Package-private, so only code in this package can wrap a raw DCOM dispatch directly.
     */
    Win32_NTLogEvent(IJIDispatch dispatch)
    {
        super(dispatch);
    }

    public String getLogFileName()
    {
        return getWmiProperty("Logfile").getValueAsString();
    }

    public String getEntrySource()
    {
        return getWmiProperty("SourceName").getValueAsString();
    }

    public String getComputerName()
    {
        return getWmiProperty("ComputerName").getValueAsString();
    }

    /**
     * Reads the EventType property, while getEventTypeAsSeverity below reads Type, so the two can
     * return different strings.
     */
    public String getEventType()
    {
        return getWmiProperty("EventType").getValueAsString();
    }

    /**
     * Reads the "Type" property, not "EventType".
     */
    public String getEventTypeAsSeverity()
    {
        return getWmiProperty("Type").getValueAsString();
    }

    public String getCategory()
    {
        return getWmiProperty("Category").getValueAsString();
    }

    public String getCategoryName()
    {
        return getWmiProperty("CategoryString").getValueAsString();
    }

    public String getMessage()
    {
        return getWmiProperty("Message").getValueAsString();
    }

    public String getUser()
    {
        return getWmiProperty("User").getValueAsString();
    }

    public String getTimeGeneratedUTC()
    {
        return getWmiProperty("TimeGenerated").getValueAsString();
    }

    public String getTimeWrittenUTC()
    {
        return getWmiProperty("TimeWritten").getValueAsString();
    }

    public String getEventCode()
    {
        return getWmiProperty("EventCode").getValueAsString();
    }

    public String getEventIdentifier()
    {
        return getWmiProperty("EventIdentifier").getValueAsString();
    }

    public String getRecordNumber()
    {
        return getWmiProperty("RecordNumber").getValueAsString();
    }

    /**
     * Returns the whole object's text through the cached accessor rather than any single property.
     */
    public String toString()
    {
        return getObjectTextCached();
    }
}
