package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.windowsbase.wmi.IWin32_NTLogEvent;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

/**
 * Wrapper for getting the properties from a perfparsed instance of a Win32_NTLogEvent.
 */
public class WmiEventLogEntry
    implements IWin32_NTLogEvent
{
    /**
     * The keys must match the Win32_NTLogEvent property names exactly, since they are looked up in
     * the instance's value map as they are.
     */
    private final static String CATEGORY          = "Category";
    private final static String CATEGORY_STRING   = "CategoryString";
    private final static String COMPUTER_NAME     = "ComputerName";
    private final static String EVENT_CODE        = "EventCode";
    private final static String EVENT_IDENTIFIER  = "EventIdentifier";
    private final static String EVENT_TYPE        = "EventType";
    private final static String INSERTION_STRINGS = "InsertionStrings";
    private final static String LOGFILE           = "Logfile";
    private final static String MESSAGE           = "Message";
    private final static String RECORD_NUMBER     = "RecordNumber";
    private final static String SOURCE            = "SourceName";
    private final static String TIME_GENERATED    = "TimeGenerated";
    private final static String TIME_WRITTEN      = "TimeWritten";
    private final static String TYPE_STRING       = "Type";
    private final static String USER              = "User";

    WmiCimInstance _instance;

    /** Creates a new wrapper. */
    public WmiEventLogEntry (WmiCimInstance instance)
    {
        _instance = instance;
    }

    /** Returns the value if not null, otherwise the empty string. */
    private String asCoalescedString(String key)
    {
        // A missing key and a null value both give "", so no getter that uses this returns null.
        Object o = _instance.getValueMap().get(key);
        return null == o ? "" : String.valueOf(o);
    }

    /** <p>Returns the category</p> */
    public String getCategory()
    {
        return asCoalescedString(CATEGORY);
    }

    /** <p>Returns the category name</p> */
    public String getCategoryName ()
    {
        return asCoalescedString(CATEGORY_STRING);
    }

    /** <p>Returns the computer name</p> */
    public String getComputerName ()
    {
        return asCoalescedString(COMPUTER_NAME);
    }

    /** <p>Returns the event code</p> */
    public String getEventCode ()
    {
        return asCoalescedString(EVENT_CODE);
    }

    /** <p>Returns the event identifier</p> */
    public String getEventIdentifier ()
    {
        return asCoalescedString(EVENT_IDENTIFIER);
    }

    /** Returns the severity name of the event type: the Type property, as getTypeString gives it */
    public String getEventTypeAsSeverity ()
    {
        return getTypeString();
    }

    /** <p>Returns the event type</p> */
    public String getEventType ()
    {
        return asCoalescedString(EVENT_TYPE);
    }

    /** <p>Returns the insertion strings</p> */
    public String [] getInsertionStrings()
    {
        // A missing or null value gives an empty array; otherwise it must be an Object array.
        Object[] vals = (Object[]) _instance.getValueMap().get(INSERTION_STRINGS);
        if (null == vals)
        {
            return new String[0];
        }
        String[] retval = new String[vals.length];
        int i = 0;
        for(Object o : vals)
        {
            // Null elements become the text "null" through String.valueOf.
            retval[i++] = String.valueOf(o);
        }
        
        return retval;
    }

    /** <p>Returns the log file name</p> */
    public String getLogFileName ()
    {
        return asCoalescedString(LOGFILE);
    }

    /** <p>Returns the message</p> */
    public String getMessage ()
    {
        return asCoalescedString(MESSAGE);
    }

    /** <p>Returns the record number</p> */
    public String getRecordNumber()
    {
        return asCoalescedString(RECORD_NUMBER);
    }

    /** <p>Returns the source of the entry</p> */
    public String getEntrySource ()
    {
        return asCoalescedString(SOURCE);
    }

    /** <p>Returns the date/time of the generated event</p> */
    public String getTimeGeneratedUTC ()
    {
        return asCoalescedString(TIME_GENERATED);
    }

    /** <p>Returns the date/time the event was written</p> */
    public String getTimeWrittenUTC ()
    {
        return asCoalescedString(TIME_WRITTEN);
    }

    /** Returns the type of the event as a string rather than an integer. */
    public String getTypeString()
    {
        return asCoalescedString(TYPE_STRING);
    }

    /** <p>Returns the name of the user</p> */
    public String getUser ()
    {
        return asCoalescedString(USER);
    }
    
}
