package com.ixnotor.semsources.sources.windowseventlog;

import java.util.Map;

/**
 * Enumeration of the types a Windows event log entry can be.
 */
public enum WindowsEventLogType
{
    EVENT_LOG_TYPE_UNKNOWN("<UNKNOWN>", ""),
    EVENT_LOG_TYPE_APPLICATION("ApplicationLog", "Application"),
    EVENT_LOG_TYPE_SYSTEM("SystemLog", "System"),
    EVENT_LOG_TYPE_SECURITY("SecurityLog", "Security"),
    EVENT_LOG_TYPE_DNS("DNSServerLog", "DNS Server"),
    EVENT_LOG_TYPE_FRS("FileReplicationServiceLog", "File Replication Service"),
    /**
     * getType matches the first constructor argument, buildEventLogListFromInfo emits the second;
     * keep both unique.
     */
    EVENT_LOG_TYPE_NTDS("DirectoryServiceLog", "Directory Service");

    /** Text to use in the display */
    private String strText;

    /** Name of the log to which this event type corresponds */
    private String strLogName;

    private WindowsEventLogType(String _strText, String _strLogName)
    {
        this.strText = _strText;
        this.strLogName = _strLogName;
    }

    public String getText()
    {
        return this.strText;
    }

    public String getLogName()
    {
        return this.strLogName;
    }

    /**
     * Returns the <code>WindowsEventLogType</code> that corresponds to the given text.
     * @param _strText is the text for which to return the corresponding <code>WindowsEventLogType</code>.
     * @return The corresponding log type if succesful, or <code>EVENT_LOG_TYPE_UNKNOWN</code>.
     */
    public static WindowsEventLogType getType(String _strText)
    {
        // The match is exact and case-sensitive; a null or unmatched text gives
        // EVENT_LOG_TYPE_UNKNOWN.
        for (WindowsEventLogType theType : WindowsEventLogType.values())
        {
            if (theType.getText().equals(_strText)) return theType;
        }

        return EVENT_LOG_TYPE_UNKNOWN;
    }

    /**
     * Returns the comma delimited list of event log types built from the given mapping.
     * @param mapInfo is a <code>Map</code> mapping string representations for each possible event log type to boolean
     * to indicate whether or not the event log type is enabled.
     * @return The comma delimited list of enabled event types.  Note: This is useful when parsing the configuration
     * file.  The configuration file used the log file name as displayed text instead of the selection text.  This is
     * done to help gloss over the fact that the selection display text does not correspond to the for some event log
     * types.
     */
    public static String buildEventLogListFromInfo(Map<String, String> mapInfo)
    {
        String result = "";
        StringBuilder tempResult = new StringBuilder();

        for (WindowsEventLogType theType : WindowsEventLogType.values())
        {
            // Only a value that Boolean.parseBoolean reads as true enables a type; "yes" or "1" do
            // not.
            if (mapInfo.containsKey(theType.getText()) && Boolean.parseBoolean(mapInfo.get(theType.getText())))
            {
                // add the entry
                if (tempResult.length() > 0) tempResult.append(",");
                // Output follows the enum order; {"SecurityLog":"true", "SystemLog":"TRUE"} gives
                // "System,Security", and an empty map gives "".
                tempResult.append(theType.getLogName());
            }
        }

        result = tempResult.toString();

        return result;
    }
}
