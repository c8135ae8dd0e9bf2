package com.ixnotor.semsources.sources.oracle;

import com.ixnotor.semsources.sources.smbtail.core.EventResponse;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.lineproc.DefaultLineProcessor;
import com.ixnotor.semsources.sources.smbtail.lineproc.IPostable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an Oracle log and sends the extracted information on to the consumer.
 * <p/>
 * Sample lines from an Oracle DB log file:
 *
 * 03-JUL-2012 11:17:02 * service_update * GNODEMO * 0
 * 03-JUL-2012 11:17:02 * (CONNECT_DATA=(SID=GNODEMO)(CID=(PROGRAM=)(HOST=dbhost.example)(USER=oracle))) * (ADDRESS=(PROTOCOL=TCP)(HOST=10.100.20.31)(PORT=51982)) * establish * GNODEMO * 0
 * 03-JUL-2012 11:17:02 * (CONNECT_DATA=(SID=GNODEMO)(CID=(PROGRAM=)(HOST=dbhost.example)(USER=oracle))(COMMAND=SERVICE_REGISTER_NSGR)(ARGUMENTS=64)(VERSION = 169870080)(SERVICE=GNODEMO)(PROTOCOL=tcp.ncacn_ip_tcp)(ADDRESS=(PROTOCOL=tcp)(HOST=dbhost.example)(PORT=23234))) * (ADDRESS=(PROTOCOL=TCP)(HOST=10.100.20.31)(PORT=51982)) * establish * GNODEMO * 0
 * 03-JUL-2012 11:17:02 * service_update * GNODEMO * 0
 */

public class OracleListenerLineProcessor extends DefaultLineProcessor {

    // Patterns for extracting information from log files
    private static final Pattern TIMESTAMP_PATTERN = Pattern.compile("^(\\d{2}-\\w{3}-\\d{4} \\d{2}:\\d{2}:\\d{2}) \\* ");
    /**
     * Group 1 becomes the command, for example "No longer listening on", which is later posted as
     * NO_LONGER_LISTENING_ON. A colon must follow it.
     */
    private static final Pattern LISTENER_PATTERN = Pattern.compile("^((Error |No longer )?[lL]istening on):");
    /**
     * Leading non-word characters are skipped, and only the first code on the line is captured.
     * For example, "TNS-12535" matches, as does "Linux Error: 110".
     */
    private static final Pattern ERROR_PATTERN = Pattern.compile("^\\W*((?:[A-Z]?N[SLIAT]-|Linux Error: )\\d{1,6})");
    /**
     * This is greedy, so it spans from the first "(" to the last ")" and strips only the outer
     * pair. "(ADDRESS=(HOST=h))" yields "ADDRESS=(HOST=h)".
     */
    private static final Pattern DATA_PATTERN = Pattern.compile("\\((.*)\\)");
    /**
     * A value may not contain "(", so a nested group such as CID=(...) is never captured itself;
     * only its innermost key=value pairs are.
     */
    private static final Pattern PARAMETER_PATTERN = Pattern.compile("\\(([^=]+)=([[^(].]*?)\\)");

    /**
     * Used when no command was found, which is always the case for error lines.
     */
    private static final String UNSPECIFIED_COMMAND = "UNSPECIFIED_COMMAND";
    private static final String PROTOCOL_PARAM_PREPEND = "PI_";
    /**
     * These prefixes keep the keys of the first parenthesised set apart from those of later sets,
     * for example CI_HOST and PI_HOST.
     */
    private static final String CONNECT_PARAM_PREPEND = "CI_";

    /**
     * Constructs the line processor
     *
     * @param postable The IPostable to which the line processor should send data
     */
    public OracleListenerLineProcessor(IPostable postable) {
        super(postable);
    }

    /**
     * Every recognised line posts this record and then replaces it, so fields never carry over to
     * the next line. This state means one instance must handle one stream at a time.
     */
    private Record currentRecord = new Record();

    /**
     * This must be set before postRecord runs, because postRecord reads the server from it.
     */
    private IFilesystemObject currentFileDetails;

    @Override
    public EventResponse processLine(IFilesystemObject fileDetails, String line) {
        currentFileDetails = fileDetails;

        // The three line kinds are tried in turn. A line matching none of them posts nothing. The
        // method always returns Continue either way.
        if (!processTimestamp(line)) {
            if (!processListener(line)) {
                processError(line);
            }
        }

        return EventResponse.Continue;
    }
    
    /**
     * Find all the key-value pairs in input string, and append to the
     * current record. The upper-cased keys are prepended with keyPrepend
     * @param line The text containing the parameters
     * @param keyPrepend The prefix for each key
     */
    private void appendParameters(String line, String keyPrepend) {
    	Matcher m = PARAMETER_PATTERN.matcher(line);
    	int startIndex = 0;
        while (m.find(startIndex)) {
            startIndex = m.end(); // So we can do subsequent finds and resume from the end of the last parameter
        	// Spaces in keys become underscores, so "(VERSION = 169870080)" gives the key
        	// CI_VERSION_ and a value with a leading space.
        	String key = keyPrepend + upperCaseAndSpacesToUnderscores(m.group(1));
            String value = m.group(2);
            // Empty values such as "(PROGRAM=)" are dropped, so no key is posted for them.
            if (value == null || value.trim().equals("")) {
                continue;
            }
            // A repeated key overwrites the earlier one. The inner ADDRESS HOST in CONNECT_DATA
            // replaces the CID HOST.
            currentRecord.params.put(key, value);
        }
    }

    /**
     * Determines if the given line is a timestamp line and processes it if so.
     *
     * @param inputLine A line of input.
     * @return True if the inputLine is a timestamp line, false otherwise
     */
    protected boolean processTimestamp(String inputLine) {
        Matcher m = TIMESTAMP_PATTERN.matcher(inputLine);
        if (!m.find()) {
            return false;
        }

        currentRecord.timestamp = m.group(1);
        inputLine = inputLine.substring(m.end());

        /*
            03-JUL-2012 11:24:37 * (CONNECT_DATA=(SID=GNODEMO)(CID=(PROGRAM=)(HOST=dbhost.example)(USER=oracle))) * (ADDRESS=(PROTOCOL=TCP)(HOST=10.100.20.31)(PORT=51982)) * establish * GNODEMO * 0

            Note that all timestamp line types have the form:
            <date time> * <command> * <SID> * <status>
            OR
            <date time> * <command> * <status>
            OR
            <date time> * (CONNECT_DATA=...) * (ADDRESS=...) * <command> * <SID> * <status>
            OR
            <date time> * (CONNECT_DATA=...) * (PROTOCOL=...) * <command> * <SID> * <status>
         */
        String[] parts = inputLine.split(" \\* ");

        // If there is no " * " separator, the split gives one part. Only the timestamp is then
        // set, and the record still posts with UNSPECIFIED_COMMAND.
        if (parts.length == 2) {
            // This is the case
            // <date time> * <command> * <status>
            currentRecord.status = parts[parts.length - 1];
            currentRecord.command = upperCaseAndSpacesToUnderscores(parts[parts.length - 2]);
        } else if (parts.length >= 3) {
        	
            currentRecord.status = parts[parts.length - 1];
            String thirdFromEnd = parts[parts.length - 3];

            // "service_update * GNODEMO * 0" gives command SERVICE_UPDATE, SID GNODEMO and status
            // 0. If a "(" set sits third from the end, there is no SID field.
            if (thirdFromEnd.startsWith("(")) {
                currentRecord.command = upperCaseAndSpacesToUnderscores(parts[parts.length - 2]);
            } else {
                currentRecord.sid = parts[parts.length - 2];
                currentRecord.command = upperCaseAndSpacesToUnderscores(thirdFromEnd);
            }
            
            // Find the parameters in each paren. The first set uses
            // CONNECT_PARAM_PREPEND and the rest PROTOCOL_PARAM_PREPEND
            boolean oneParamSetSeenAlready = false;
            for (String part : parts) {
                if (!part.startsWith("(")) {
                	// not a parameter set
                    continue;
                }

                m = DATA_PATTERN.matcher(part);
                if (m.find()) {
                	
                    String paramSet = m.group(1);
                    // Only the first set gets CI_, and every later set gets PI_, whatever its
                    // name.
                    String prepend = (!oneParamSetSeenAlready) ? CONNECT_PARAM_PREPEND : PROTOCOL_PARAM_PREPEND;
                    appendParameters(paramSet, prepend);
                    oneParamSetSeenAlready = true;
                }
            }
        }

        postRecord();

        return true;
    }

    /**
     * Processes a listener line of input, if the given line is truly a listener line.
     *
     * @param inputLine A line of input
     * @return True if the inputLine is a listener line, false otherwise
     */
    protected boolean processListener(String inputLine) {
        Matcher m = LISTENER_PATTERN.matcher(inputLine);
        if (!m.find()) {
            return false;
        }

        currentRecord.command = m.group(1);
        // All pairs on a listener line are prefixed PI_. These records carry no timestamp, status
        // or SID.
        appendParameters(inputLine, PROTOCOL_PARAM_PREPEND);
        postRecord();

        return true;
    }
    
    private String upperCaseAndSpacesToUnderscores(String input) {
    	// This uses the default locale, and only space characters are replaced, not tabs.
    	return input.toUpperCase().replaceAll(" ", "_");
    }

    /**
     * Processes an error line of input, if given line is truly an error line.
     *
     * @param inputLine A line of input
     * @return True if the inputLine is an error line, false otherwise
     */
    protected boolean processError(String inputLine) {
        Matcher m = ERROR_PATTERN.matcher(inputLine);
        if (!m.find()) return false;

        String error = m.group(1);

        currentRecord.error = error;

        postRecord();

        return true;
    }

    /**
     * Formats the current record, passes it on to the consumer and starts a new record
     */
    protected void postRecord() {
        // The output is the server, then tab-separated key=value fields. Null fields are left out.
        StringBuilder s = new StringBuilder();
        s.append(currentFileDetails.getServer());
        s.append("\tAgentDevice=OracleDBListener");

        String command = currentRecord.command;
        if (command == null) { command = UNSPECIFIED_COMMAND; }
        // The command is upper-cased again here because listener commands are stored in their raw
        // form.
        s.append("\tCommand=").append(upperCaseAndSpacesToUnderscores(command));

        String timestamp = currentRecord.timestamp;
        if (timestamp != null) { s.append("\tDeviceTime=").append(timestamp); }
        String status = currentRecord.status;
        if (status != null) { s.append("\tStatus=").append(status); }
        String sid = currentRecord.sid;
        if (sid != null) { s.append("\tSID=").append(sid); }

        List<String> keys = new ArrayList<String>();
        keys.addAll(currentRecord.params.keySet());
        // Sorting gives a stable field order, independent of HashMap iteration order.
        Collections.sort(keys);

        for (String key : keys) {
            s.append("\t").append(key).append("=").append(currentRecord.params.get(key));
        }

        if (currentRecord.error != null) {
            s.append("\tErrorStack=").append(currentRecord.error);
        }

        // The formatted line is passed to the inherited processing in place of the raw log line.
        super.processLine(currentFileDetails, s.toString());

        createNewCurrentRecord();
    }

    private void createNewCurrentRecord() {
        currentRecord = new Record();
    }

    /**
     * Represents a record with standard fields to send to consumer and a parameter map
     */
    public static class Record {

        private String command;
        private String timestamp;
        private String status;
        private String sid;
        private Map<String, String> params = new HashMap<String, String>();
        private String error;

    }

}
