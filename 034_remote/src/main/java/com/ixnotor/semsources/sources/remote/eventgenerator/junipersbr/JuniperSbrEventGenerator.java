package com.ixnotor.semsources.sources.remote.eventgenerator.junipersbr;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.eventgenerator.linebylinetext.LineByLineEventGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generates an event based on a Juniper SBR log.  These logs are a comma
 * separated list of key/value pairs without the keys.  These logs contain
 * a header as well that contains what the logs contain.  If a new header 
 * is ever added mid-log, the system will continue to parse the invalid data
 * once set the first time.  Also, if the header is received, and at a later
 * point in time, the log contains a different number of fields than the 
 * header lists, this line will be dropped as being corrupt.  This should
 * in theory allow the system to continue to parse logs for a longer period
 * of time when compared to simple line by line parsing.
 */
public class JuniperSbrEventGenerator extends LineByLineEventGenerator {

	/** Logging instance for this class */
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(JuniperSbrEventGenerator.class);
	
	/**
	 * The cached header from the log that will be used to parse all messages
	 * until the stream is stopped
	 */
	private String formattingString = null;
	
	/**
	 * The number of header fields obtained from the header to allow
	 * for additional data checks in the event stream to determine
	 * correctness
	 */
	private int numHeaderFields = -1;
		
	/**
	 * Set the default delimited to a comma
	 * @return The comma character
	 */
	protected String getDelimiter() {
		return ",";
	}
	
	/**
	 * Values are wrapped in double quotation marks
	 * @return True
	 */
	protected boolean isUsesQuotationMarks() {
		return true;
	}
	
	/**
	 * Over written to determine if we need to check for a header
	 */
	@Override
	public void startStream(RemoteStreamReference reference) throws RemoteStreamException {
		
		super.startStream(reference);
		
		// Get the skip chars
		String skipChars = session.getStateAttributes("skipChars");
		
		// A stored position other than "0" means the header line was already read, so the cached
		// format is restored; otherwise the first line read is taken as the header. This must run
		// after super.startStream, which writes "skipChars" back to the session.
		if ((skipChars != null) && !skipChars.equals("0")) {
			// If there is anything to parse, then attempt to load up our format string
			// since we already should have processed the header
			formattingString = session.getStateAttributes(getFormatterKey(reference));
			
			// The count comes from the "%s" markers, which matches the header field count because
			// the file-name slots are filled in before the string is cached.
			if (formattingString != null)
				this.numHeaderFields = getNumFields(formattingString);		
		}
	}
	
	/**
	 * Counts the number of occurrences of the string "%s" in the input.
	 * Assumes that there is at least one occurrence of the above sequence
	 * of characters in the string.
	 * 
	 * @param formattingString String to count the "%s" in
	 * @return Number of occurrences of "%s"
	 * @pre formattingString is not null and its length is greater than zero
	 * @post none
	 * @throws None
	 */
	public static int getNumFields(String formattingString) {
		// Counts non-overlapping markers, e.g. "a=%s\tb=%s" gives 2 and "%s%s" gives 2. A string
		// with no marker gives 0, and null throws.
		int result = 0;
		int startIndex = 0;
		int curIndex = 0;
		final String TEMPLATE_MARKER = "%s";
		
		// Attempt to find the string "%s", if valid index is found
		// increment our counter and shift the starting index 
		while (curIndex >= 0) {			
			curIndex = formattingString.indexOf(TEMPLATE_MARKER, startIndex);
			if (curIndex >= 0) {
				result++;
				// Advancing past the marker keeps matches from overlapping and makes each pass
				// move forward, so the loop ends.
				startIndex = curIndex + TEMPLATE_MARKER.length();
			}
		}
		
		return result;
	}
	
	private String getFormatterKey(RemoteStreamReference reference) {
		// Example: local file "sbr_acct.log" gives the key "formattingString_sbr_acct.log".
		return IJuniperSbrAttributeKeys.FORMATTING_STRING + "_" + reference.getLocalFile();
	}
	
	/**
	 * Obtains the next line that represents a valid event
	 */
	@Override
	public byte[] nextEvent(RemoteStreamReference reference) throws RemoteStreamException {
		
		String result = null;
		
		try {
			// Header lines and lines with the wrong field count yield no event, so reading
			// continues until an event is built or the reader returns null.
			while (result == null) {
				byte[] rawData = super.nextEvent(reference);
				
				// If there is nothing that we can parse, then break out now
				if (rawData == null)
					return null;
				
				// Convert the already read byte[] line to a String
				result = new String(rawData, "UTF-8").trim();
				
				// If no header has been processed yet, treat this line as the header,
				// otherwise generate the event for the current line
				if (formattingString == null) {
					// formattingString is cleared only by stopStream, so within one stream only
					// the first line read is taken as a header, even across extracted files.
					if (logger.isDebugEnabled())
                        logger.debug("no formatting string set, assume this line is first of file, and will contain header: " + result);
					
					// If parsing fails, formattingString stays null and the next line is tried as
					// the header.
					if (parseHeader(result, reference) && logger.isDebugEnabled())
						logger.debug("header line processed ->" + formattingString);
					
					// Do not return a result for this call
					result = null;
					
				} else {
					// Empty fields are kept, so "\"a\",,\"b\"" yields three fields.
					List<String> fields = parseFields(result, true);
					
					// Each field fills one "%s" slot, so a line whose count differs from the
					// header is dropped rather than formatted with shifted values.
					if (fields.size() != numHeaderFields) {
						logger.warn("event contains an unequal number of fields [%d] to the number of fields found in header [%d]",
						        new Object[]{Integer.valueOf(fields.size()),
						        Integer.valueOf(numHeaderFields)});
						
						result = null;
						
					} else {
						result = formatLine(fields);
					}				
				}
			}
	
			return result.getBytes("UTF-8");
			
		} catch (Exception e) {
			// Decoding, splitting and formatting errors all surface as a RemoteStreamException.
			throw new RemoteStreamException("error while generating event", e);
		}
	}
	
	/**
	 * Formats a line based on the current format string cached from the header
	 * @param line Line to format
	 * @return A formatted line
	 * @throws Exception If the method fails to format the input 
	 */
	private String formatLine(List<String> line) throws Exception {
		try {
			// The cast passes the array as the varargs array itself, so field i fills the i-th
			// "%s" in header order.
			String result = String.format(formattingString, (Object[]) line.toArray(new String[0]));
			return result;
			
		} catch (Exception e) {			
			throw new Exception("error while formatting event", e);
		}
	}
		
	/**
	 * Attempts to parse the header line.  If the parsing succeeds, then the
	 * cached header will be set, otherwise, nothing will be cached.
	 * @param payload Header to parse
	 * @return True if parsing succeeded, otherwise False
	 */
	private boolean parseHeader(String payload, RemoteStreamReference reference) {
		try {
			List<String> fieldNames = parseFields(payload, false);
			
			if(fieldNames.isEmpty()) {
				logger.warn("No header fields found on line 1.  Unable to generate events.");
				return false;
			}
			
			// Construct the default header fields:
			String logFileName = getFileTypeFromFilename(reference.getLocalFile());
            String fullFileName = stripPathFromFilename(reference.getLocalFile());
			// The prefix's own placeholders are filled here, so only header fields remain as "%s".
			// Example: "logs/acct_1.log" with header "\"User\",\"Ip\"" gives
			// "AgentDevice=JuniperSBR\tAgentLogFile=acct\tFullFileName=acct_1.log\tUser=%s\tIp=%s".
			StringBuilder result = new StringBuilder(String.format("AgentDevice=JuniperSBR\tAgentLogFile=%s\tFullFileName=%s\t", logFileName, fullFileName));
			Iterator<String> fieldsIter = fieldNames.iterator();
			while(fieldsIter.hasNext()) {				
				result.append(fieldsIter.next()).append("=%s");
				if (fieldsIter.hasNext())
					result.append("\t");
			}
			formattingString = result.toString();
			// Kept equal to the "%s" count so nextEvent can reject lines with a different number
			// of fields.
			numHeaderFields = fieldNames.size();
			// Stored per file so a resumed stream can restore it in startStream without rereading
			// the header.
			session.setStateAttribute(getFormatterKey(reference), formattingString);
			
			return true;
			
		} catch (Exception e) {
			logger.error("error while parsing header line: " + payload, e);
		}
		
		return false;
	}
	
	/**
	 * Over written to clear the cached header attributes
	 */
	@Override
	public void stopStream(RemoteStreamReference reference) {
		super.stopStream(reference);
		
		// numHeaderFields is left as is. The next header that parses overwrites it.
		this.formattingString = null;
	}
		
	/**
	 * Splits the input on the delimiter and, if quotation marks are used,
	 * strips the surrounding quotation marks from each non-empty field.
	 * @param input Line to parse
	 * @param acceptNulls Not used; empty fields are always included
	 * @return List of field values
	 */
	private List<String> parseFields(String input, boolean acceptNulls) {
		List<String> result = new ArrayList<String>();
		
		int startingIndex = 0;
		String field = null;
		// Using "<=" makes a trailing delimiter yield a final empty field, and an empty input
		// yields one empty field.
		while (startingIndex <= input.length()) {
			int delimiterIndex = input.indexOf(getDelimiter(), startingIndex);
			
			if (delimiterIndex == -1) {
				delimiterIndex = input.length();
			}
			
			field = input.substring(startingIndex, delimiterIndex);
			
			// Check for a null field
			if(field.length() != 0) {
				// Remove the dual quotation marks around the string.
				if (isUsesQuotationMarks()) {
					// The first and last characters are removed without checking that they are
					// quotes. A one-character field makes substring throw. Commas inside quotes
					// still split the field.
					field = field.substring(1, field.length() - 1);
				}
			}
			
			// When no delimiter remains, this moves past the end and ends the loop.
			startingIndex = delimiterIndex + 1;
			
			result.add(field);
		}
		
		if (logger.isDebugEnabled())
            logger.debug("parsed %d fields from payload: %s",
                    new Object[]{Integer.valueOf(result.size()), result.toString()});
		
		return result;
	}

	
	/**
	 * Obtains the file type from a full path: the part of the filename
	 * before the first "_" following the last "/".
	 * @param filePath Full path to get the file type out of
	 * @return File type
	 */
	public static String getFileTypeFromFilename(String filePath) {

	    // Skip all paths
	    int idx = filePath.lastIndexOf("/");
	    	    
	    // Remove the type identifiers by looking for the first occurrence of "_"
	    String filetype = filePath.substring(idx + 1, filePath.indexOf("_", idx));
		
		// Example: "/data/sbr_acct.log" gives "sbr". The "_" is searched only after the last "/".
		// A name without "_" makes substring throw.
		return filetype;
	}

	/**
     * Obtains the filename from a full path.
     * @param filePath Full path to get the filename out of
     * @return Filename only
     */
    public static String stripPathFromFilename(String filePath) {

        // Strip out all paths
        int idx = filePath.lastIndexOf("/");
        // With no "/", lastIndexOf gives -1 and the whole string is returned.
        String strippedFileName = filePath.substring(idx + 1);

        return strippedFileName;
    }
}
