/*
 * Turns W3C-style log lines into tab-separated key=value events. Header lines start with "#". When
 * a "#Fields:" header arrives, its field list becomes a String.format template, prefixed with
 * SourceIp, AgentDevice and AgentLogFile, and stored in the file's attributes under a key built
 * from its full path. Data lines are split by the quote-aware tokenizer, filled into the template
 * and passed to the parent's processLine for posting. retrievePersistence reloads a saved
 * template, so lines can be formatted before a new Fields header appears.
 */
package com.ixnotor.semsources.sources.smbtail.lineproc;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.core.EventResponse;
import com.ixnotor.semsources.sources.smbtail.core.FileTailerProperties;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class W3CLogLineProcessor extends DefaultLineProcessor {
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(W3CLogLineProcessor.class);
	private static final String HEADER_CHAR = "#";
	/**
	 * Group 1 lazily takes the name up to the first ": ", and group 2 takes the rest. "#Fields:
	 * date time" gives "Fields" and "date time"; a header without ": " does not match.
	 */
	private static final Pattern HEADER_PATTERN = Pattern.compile("^#(.*?): (.*)");
	private static final String FIELDS_KEY = "Fields";
	private static final String FORMATTER_KEY = "FORMATTER_KEY";
	/**
	 * The last complete header block. tmpHeaderFields collects the block being read and replaces
	 * this map when the Fields line arrives.
	 */
	private Map<String, String> headerFields = new LinkedHashMap<String, String>();
	private Map<String, String> tmpHeaderFields;
	private String originatingDevice;
	private char delimiter = ',';
	/**
	 * Null until a Fields header or retrievePersistence supplies a template.
	 */
	private String formattingString;
	
	public W3CLogLineProcessor(IPostable provider, char delim, String originatingDevice) {
		super(provider);
		delimiter = delim;
		this.originatingDevice = originatingDevice;
	}

	private void logHeader() {
		StringBuilder s = new StringBuilder();
		for(String key : headerFields.keySet()) {
			s.append(String.format("[%s:%s] ", key, headerFields.get(key)));
		}
		
		if (logger.isDebugEnabled())
			logger.debug("new header encountered: "+s.toString());
	}
	
	@Override
	public EventResponse processLine(IFilesystemObject fileDetails, String line) {
		if (isHeaderLine(line)) {
			parseHeader(fileDetails, line);
			return EventResponse.Continue;
		}
		
		// Data lines that arrive before any template exists are dropped.
		if (formattingString == null) {
			if (logger.isDebugEnabled())
				logger.debug("formattingString is null, cannot format so will skip event");
			return EventResponse.Continue;
		}
		
		//retrieve formatter from persistence
		formattingString = fileDetails.getAttrib(getFormatterKey(fileDetails));
		String s = formatLine(line);
		if (s != null) {
			// The parent's response is ignored; this method always continues.
			super.processLine(fileDetails, s);
		}
		return EventResponse.Continue;
	}

	/**
	 * Splits on a single-character delimiter, keeping delimiters inside quotes. With a comma
	 * delimiter, the line a,"b,c",d yields the tokens a, "b,c" (quotes kept) and d.
	 */
	public static class PoorlyDelimitedStringTokenizer
	{
		private String line;
		private String delimiter;
		/**
		 * Starts at -1 so the first token begins at position 0. Afterwards it points at the
		 * delimiter that ended the previous token.
		 */
		private int index = -1;

		public PoorlyDelimitedStringTokenizer(String line, String delimiter)
		{
			this.line = line;
			this.delimiter = delimiter;
		}

		public boolean hasMoreTokens()
		{
			// A trailing delimiter yields a final empty token, and an empty line yields one empty
			// token.
			return index < line.length();
		}

		public String nextToken()
		{
			int beginIndex = index+1;
			int endIndex = line.indexOf(delimiter + "",beginIndex );
			if (endIndex == -1)
				endIndex = line.length();

			String token = line.substring(beginIndex,endIndex);
			if (token.startsWith("\""))
			{
				int quotedStringEndIndex = line.indexOf("\""+delimiter, beginIndex+1);
				// a closing quote at the end of the line also ends the quoted field
				if (quotedStringEndIndex == -1 && line.endsWith("\"") && line.length() > beginIndex + 1)
					quotedStringEndIndex = line.length() - 1;
				if (quotedStringEndIndex != -1)
				{
					endIndex = quotedStringEndIndex + 1;
					token = line.substring(beginIndex, endIndex);
				}
			}

			index = endIndex;
			return token;
		}
	}

	protected String formatLine(String line) 
	{
		List<String> tokens = new ArrayList<String>();

		PoorlyDelimitedStringTokenizer t = new PoorlyDelimitedStringTokenizer(line, delimiter + "");
		while(t.hasMoreTokens()) {
			tokens.add(t.nextToken());
		}

		String[] parts  = tokens.toArray(new String[0]);

		if (logger.isDebugEnabled())
			logger.debug("formatting event: %s :: %s", new Object[]{formattingString, line});
		try {
			// Extra tokens are ignored. Too few tokens throws, which is caught below, so the
			// method returns null and the line is not posted.
			return String.format(formattingString, (Object[])parts);
		} catch(Exception e) {
			if (logger.isDebugEnabled()) {
				String s = String.format("unable to format [%s] from line [%s] split on delim [%s]",formattingString, line, delimiter + "");
				logger.debug(s, e);
			}
		}
		return null;
	}

	private void parseHeader(IFilesystemObject fileDetails, String line) {
		// Created even for header lines that do not match, so a later match always has a map to
		// add to.
		if (tmpHeaderFields == null)
			tmpHeaderFields = new LinkedHashMap<String, String>();

		Matcher m = HEADER_PATTERN.matcher(line);
		if (!m.find())
			return;

		String fieldName = m.group(1);
		String value = m.group(2);

		tmpHeaderFields.put(fieldName, value);

		// Only the Fields line ends a block. Earlier headers just accumulate.
		if (!fieldName.equals(FIELDS_KEY))
			return;

		buildFormatter(fileDetails, value);

		headerFields = tmpHeaderFields;
		tmpHeaderFields = null;

		if (logger.isDebugEnabled())
			logHeader();
	}

	protected void setNewLineFormatter(String newFormatter)
	{
		formattingString = newFormatter;
	}

	/**
	 * can be overwritten to stick stuff on the front of the event
	 * @param fileDetails 
	 * @param fieldsString 
	 * @param s
	 */
	protected void prependFields(IFilesystemObject fileDetails, String fieldsString, StringBuilder s) 
	{
		// Values are written literally into the template, so only the field placeholders remain as
		// %s.
		s.append(String.format("SourceIp=%s\t",fileDetails.getServer()));
		s.append(String.format("AgentDevice=%s\t",originatingDevice));
		s.append(String.format("AgentLogFile=%s\t",fileDetails.getName()));
	}
	

	private void buildFormatter(IFilesystemObject fileDetails, String fieldsString) {
		StringBuilder s = new StringBuilder();
		prependFields(fileDetails, fieldsString, s);

		boolean hasFollowingContent = false;
		// With delimiter ' ', "date time" becomes "date=%s\ttime=%s". A trailing delimiter leaves
		// "=%s\t" as the end, and adjacent delimiters produce an empty name "=%s".
		for(int i = 0; i < fieldsString.length(); i++) 
		{
			char c = fieldsString.charAt(i);
			if (c == delimiter) {
				s.append("=%s\t");
				hasFollowingContent = false;
			} else {
				hasFollowingContent = true;
				s.append(c);
			}
		}

		if (hasFollowingContent) {
			s.append("=%s");
		}

		setNewLineFormatter(s.toString());
		persistLineFormatter(fileDetails);
	}
	
	private void persistLineFormatter(IFilesystemObject fileDetails) {
		// Storing an attribute also makes the file report that it needs persistence.
		fileDetails.setAttrib(getFormatterKey(fileDetails), formattingString);
	}

	private String getFormatterKey(IFilesystemObject fileDetails) {
		// For example, a file at /logs/a.log gives the key "/logs/a.log_FORMATTER_KEY".
		return new StringBuilder().append(fileDetails.getFullPath()).append("_").append(FORMATTER_KEY).toString();
	}

	@Override
	public void retrievePersistence(IFilesystemObject fileDetails, FileTailerProperties properties)
	{
		//retrieve line formatter from persistence
		String existingFormattingString = properties.getProperty(getFormatterKey(fileDetails));
		if (existingFormattingString != null) {
			// The loaded template is copied into the file's attributes, where processLine reads it
			// back.
			formattingString = existingFormattingString;
			persistLineFormatter(fileDetails);
		}
	}
	
	protected char getDelimiter() {
		return delimiter;
	}

	private boolean isHeaderLine(String line) {
		// Any line starting with "#" counts as a header, even one the header pattern rejects.
		return line.startsWith(HEADER_CHAR);
	}
}
