/*
 * Turns Windows DHCP log lines into tab-separated key=value events. An "ID," header line sets the
 * field names, and each later numbered line is split on commas, filled into a format string built
 * from those names, and handed to the default line processor. The format string is the state
 * linking these steps. It is stored as an attribute on the file object, and retrievePersistence
 * can restore it from tailer properties, so event lines read before any header in this run can
 * still be formatted. Until one of the two has happened, event lines are dropped with only a debug
 * message.
 */
package com.ixnotor.semsources.sources.windowsdhcp;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.core.EventResponse;
import com.ixnotor.semsources.sources.smbtail.core.FileTailerProperties;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.lineproc.DefaultLineProcessor;
import com.ixnotor.semsources.sources.smbtail.lineproc.IPostable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Formats events derived from the lines of a Windows DHCP log file.
 * A line whose first csv field is an integer is treated as an event; a line starting with "ID," is
 * treated as the header that defines the field names.
 * 
 */
public class WindowsDHCPLogLineProcessor extends DefaultLineProcessor
{
    private static final ILogger logger = FrameworksContext.getInstance().getLogger(WindowsDHCPLogLineProcessor.class);

    /** field separator in input log line. */
    private char delimiter = ',';

    /**
     * Suffix of the per-file key under which the format string is stored and looked up.
     */
    private static final String FORMATTER_KEY = "FORMATTER_KEY";
    private List<String> headerFields;
    private String formattingString;
    /**
     * Number of %s slots in formattingString; checkParts pads event fields up to this count.
     */
    private int formatStringPartCount = 0;
    /**
     * An event line starts with one or more digits and a comma, such as "11,01/05/20,..."; the
     * header line starting "ID," never matches.
     */
    private static final Pattern EVENT_LINE = Pattern.compile("^\\d+,");

    public WindowsDHCPLogLineProcessor(IPostable provider)
    {
        super(provider);
        delimiter = ',';
    }

    private void debugLogHeader()
    {
        StringBuilder s = new StringBuilder();
        s.append("new header encountered: ");

        for (String key : headerFields)
        {
            s.append(String.format("[%s] ", key));
        }
        logger.debug(s.toString());
    }

    @Override
    public EventResponse processLine(IFilesystemObject fileDetails, String line)
    {
        if (line == null || line.trim().length() == 0)
        {
            return EventResponse.Continue;
        }

        // Lines that are neither events nor the header fall through and are ignored; every path
        // returns Continue.
        if (isAnEventEntry(line))
        {
            if (formattingString == null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("processLine - header not parsed yet, nor found in persisted data.  cannot process line "
                            + line);
                }
            } else
            {
                String formatedline = formatLine(line);
                super.processLine(fileDetails, formatedline);
            }
        } else if (isFieldDefinitionLine(line))
        {
            parseHeader(fileDetails, line);
        }

        return EventResponse.Continue;
    }

    protected String formatLine(String line)
    {
        // The -1 limit keeps trailing empty fields, so "5,a,," gives four parts rather than two.
        String[] parts = line.split(delimiter + "", -1);
        if (logger.isDebugEnabled())
        {
            logger.debug("formatting event: formattingString=" + formattingString + " :: line=" + line + " fspc="
                    + formatStringPartCount + " parts.length=" + parts.length);
        }
        parts = checkParts(parts);
        // Each part fills one %s in order; when there are more parts than slots, String.format
        // ignores the extras.
        return (String.format(formattingString, (Object[]) parts));
    }

    /**
     * Pads short lines with empty strings up to formatStringPartCount. For example, header
     * ID,Date,Time has no user field, so the count is 4, and the line "10,01/05/20,12:00:00"
     * splits into 3 parts and gains one empty string for User Name. Longer arrays are returned
     * unchanged.
     */
    private String[] checkParts(String[] parts)
    {
        if (parts.length == formatStringPartCount) // if equal then this is a correct line
        {
            return parts;
        } else if (parts.length < formatStringPartCount)
        {
            for (int i = parts.length; i < formatStringPartCount; i++)
            {
                parts = addToArray(parts, "");
            }
        }
        return parts;
    }

    private String[] addToArray(String[] array, String s)
    {
        String[] ans = new String[array.length + 1];
        System.arraycopy(array, 0, ans, 0, array.length);
        ans[ans.length - 1] = s;
        return ans;
    }

    private void parseHeader(IFilesystemObject fileDetails, String line)
    {
        headerFields = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so a doubled comma in the header adds no field name.
        StringTokenizer st = new StringTokenizer(line, "" + delimiter);
        while (st.hasMoreTokens())
        {
            String headerToken = st.nextToken();
            if (headerToken != null)
            {
                // Strips every trailing dot before trimming, so "Description." becomes
                // "Description".
                while (headerToken.endsWith("."))
                {
                    headerToken = headerToken.substring(0, headerToken.length() - 1);
                }
                headerFields.add(headerToken.trim());
            }
        }

        if (logger.isDebugEnabled())
        {
            debugLogHeader();
        }
        // Rebuilding here means a later header line replaces the previous format string and slot
        // count.
        buildFormatString(fileDetails);
    }

    protected void setNewLineFormatter(String newFormatter)
    {
        this.formattingString = newFormatter;
    }

    private void buildFormatString(IFilesystemObject fileDetails)
    {
        formatStringPartCount = 0;
        StringBuilder formatter = new StringBuilder();
        // These fixed prefix fields contain no %s, so they do not count toward
        // formatStringPartCount.
        formatter.append(String.format("SourceIp=%s\t", fileDetails.getServer()));
        formatter.append("AgentLogFile=");
        formatter.append(getFileName(fileDetails.getName()));
        formatter.append("\t");
        formatter.append("AgentProtocol=WindowsDHCP\t");

        boolean usernamefound = false;

        for (String headerField : headerFields)
        {
            // Either spelling of the user field counts. When neither appears, a final User Name
            // slot is added after the loop, which checkParts fills with an empty string for lines
            // no longer than the header.
            if ("Username".equals(headerField))
            {
                usernamefound = true;
            }
            if ("User Name".equals(headerField))
            {
                usernamefound = true;
            }
            formatter.append(headerField);
            formatter.append("=%s\t");
            formatStringPartCount++;
        }

        if (!usernamefound)
        {
            formatter.append("User Name=%s");
            formatStringPartCount++;
        }

        setNewLineFormatter(formatter.toString());
        persistLineFormatter(fileDetails);
    }

    private String getFileName(String fullPath)
    {
        String filename = "";
        if (fullPath == null)
        {
            return "";
        }
        if (fullPath.length() > 4)
        {
            // Takes the text after the last platform separator and drops the last four characters,
            // such as ".log". With "/" as separator, "/logs/DhcpSrvLog-Mon.log" gives
            // "DhcpSrvLog-Mon". With no separator, lastIndexOf returns -1, so the start is 0.
            filename = fullPath.substring(fullPath.lastIndexOf(File.separator + "") + 1, fullPath.length() - 4);
        } else
        {
            filename = fullPath;
        }
        return filename;
    }

    private void persistLineFormatter(IFilesystemObject fileDetails)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("persistLineFormatter - set format string [" + formattingString + "] for file "
                    + fileDetails.getFullPath());
        }
        // Stores the format string on the file object under the same path-based key that
        // retrievePersistence looks up in the tailer properties.
        fileDetails.setAttrib(getFormatterKey(fileDetails), formattingString);
    }

    /**
     * Keyed by full path, so each file keeps its own formatter.
     */
    private String getFormatterKey(IFilesystemObject fileDetails)
    {
        return new StringBuilder().append(fileDetails.getFullPath()).append("_").append(FORMATTER_KEY).toString();
    }

    /**
     * Restores a format string stored under this file's key. When none exists, the current one is
     * kept, possibly null, and event lines stay dropped until a header is parsed.
     */
    public void retrievePersistence(IFilesystemObject fileDetails, FileTailerProperties properties)
    {
        String existingFormattingString = properties.getProperty(getFormatterKey(fileDetails));
        if (existingFormattingString != null)
        {
            formattingString = existingFormattingString;

            if (logger.isDebugEnabled())
            {
                logger.debug("retrievePersistence - got format string " + formattingString + " for file "
                        + fileDetails.getFullPath());
            }
        } else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("retrievePersistence - left format string as " + formattingString
                        + " as existingFormattingString was null; for file " + fileDetails.getFullPath());
            }
        }
    }

    protected char getDelimiter()
    {
        return delimiter;
    }

    private boolean isAnEventEntry(String line)
    {
        return EVENT_LINE.matcher(line).find();
    }

    private boolean isFieldDefinitionLine(String line)
    {
        return line.startsWith("ID,");
    }

}
