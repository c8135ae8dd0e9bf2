/*
 * Rebuilds a newline-separated Windows event record, which may start with a syslog header, into
 * one syslog line of tab-separated key=value fields. A single compiled pattern finds the header
 * and the record fields. format fills any missing header parts from the record's own timestamp and
 * computer name, or from the given address, then flattens the rest of the message onto one line. A
 * payload the pattern cannot find raises EventFormatterException.
 */
package com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats events from Microsoft Windows Event Log written in syslog message format by Splunk, which may include multi-line payloads of syslog messages
 *
 */
public class WindowsSplunkEventFormatter implements IEventFormatter
{
    private ILogger logger = LoggerFactory.getLogger(WindowsSplunkEventFormatter.class);

    private static final String eventFormat = "<%s>%s %s EventFormatter=WindowsSplunkEventFormatter\tAgentDevice=WindowsLog\tAgentLogFile=%s\tSource=%s\tComputer=%s\tUser=%s\tDomain=\tEventID=%s\tEventIDCode=%s\tEventType=%s\tEventCategory=\tRecordNumber=%s\tTimeGenerated=%s\tTimeWritten=%s\tMessage=%s";
    /**
     * Groups 1-3 are the optional syslog priority, time and host, and 4 is the record timestamp;
     * then 5 LogName, 6 SourceName, 7 EventCode, 8 Type (captured but unused), 9 ComputerName, 10
     * the optional User, 11 RecordNumber and 12 Keywords; the message body is everything after
     * Message=.
     */
    private static final Pattern windowsSplunkPattern = Pattern.compile("(?:<(\\d+)>\\s?(\\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2}) (\\S+) )?(\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2} [AP]M)\nLogName=(.*?)\nSourceName=(.*?)\nEventCode=(\\d+)\nEventType=.*?\nType=(.*?)\nComputerName=(.*?)\n(?:User=(.*?)\nSid=.*?\nSidType=.*?\n)?TaskCategory=.*?\nOpCode=.*?\nRecordNumber=(\\d+)\nKeywords=(.*?)\nMessage=");

    @Override
    public String format(String payload, String address) throws EventFormatterException
    {
        if ( logger.isDebugEnabled() ) {
            logger.debug("in WindowsSplunkEventFormatter");
        }

        Matcher m = windowsSplunkPattern.matcher(payload);

        // find lets the record start anywhere in the payload, so any text before it is dropped.
        if ( m.find() )
        {
            String syslogPri = "13";
            String syslogTime = "";
            String hostServer = "";
            String computer = m.group(9);

            if ( m.group(1) != null )
            {
                syslogPri = m.group(1);
                syslogTime = m.group(2);
                hostServer = m.group(3);
            }
            else
            {
                hostServer = computer;
            }

            String datetime = m.group(4);

            // parsing the date time from the payload
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
            // defaults to the current time if the payload time cannot be parsed
            Date date = new Date(System.currentTimeMillis());

            try {
                date = format.parse(datetime);
            }
            catch ( ParseException pe ) {
                if ( logger.isDebugEnabled() ) logger.debug("Failed to parse time from payload, defaulting to current system time.");
            }

            // Runs only when there is no syslog header; the same formatter object switches to a
            // 24-hour syslog style, so the parsed record time, or the current time if parsing
            // failed, becomes the header time.
            if ( syslogTime.equals("") )
            {
                format.applyPattern("MMM dd HH:mm:ss");
                syslogTime = format.format(date);
            }

            // Empty only when there was no header and ComputerName was blank; every slash is
            // removed from the address text.
            if ( hostServer.equals("") )
                hostServer = address.replace("/", "");

            // don't think we want milliseconds
            String timeWritten = String.valueOf(date.getTime()).substring(0, 10);

            String agentLogFile = m.group(5);
            String source = m.group(6);
            String eventID = m.group(7);
            String user = "";
            if ( m.group(10) != null )
                user = m.group(10);

            String recordNumber = m.group(11);

            String keywords = m.group(12);
            String eventType = "";

            // Only these two keyword values set EventType; any other keyword leaves the field
            // empty.
            if ( keywords.equals("Audit Success") ) eventType = "8";
            else if ( keywords.equals("Audit Failure") ) eventType = "16";

            String message = payload.substring(m.end());
            // Newlines and tabs become spaces so the message stays on one line and cannot split
            // the tab-separated fields.
            message = message.replace("\n", " ").replace("\t", " ").replace("\r", "").replace("^M", "");


            // EventID fills both event-ID fields, and timeWritten fills both time fields: the
            // first ten digits of the millisecond time, so 1700000000123 becomes 1700000000.
            return String.format(
                    eventFormat,
                    syslogPri,
                    syslogTime,
                    hostServer,
                    agentLogFile,
                    source,
                    computer,
                    user,
                    eventID,
                    eventID,
                    eventType,
                    recordNumber,
                    timeWritten,
                    timeWritten,
                    message
            );

        }
        else
        {
            throw new EventFormatterException("Payload [" + payload + "] did not match expected format");
        }
    }

}
