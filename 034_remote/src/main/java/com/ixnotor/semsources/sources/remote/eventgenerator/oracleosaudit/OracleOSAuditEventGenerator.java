package com.ixnotor.semsources.sources.remote.eventgenerator.oracleosaudit;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.IRemoteStreamProviderSystemStatus;
import com.ixnotor.semsources.sources.remote.IRemoteStreamSession;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.eventgenerator.IEventGenerator;
import com.ixnotor.semsources.sources.remote.eventgenerator.utils.BufferedLineReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generates events from Oracle OS audit files. Each audit record, starting
 * with a timestamp line and ending with an empty line, is posted as one event.
 */
public class OracleOSAuditEventGenerator implements IEventGenerator {

	// Logger
	private static final ILogger logger = FrameworksContext.getInstance()
			.getLogger(OracleOSAuditEventGenerator.class);

	// When restarting a stream this is the number of characters to skip to
	// ignore events we have read already. This variable is set by startStream()
	// and checkpointed by nextEvent().
	private long skipChars = 0;

	// Config of this provider (this also contains the local dir we work from).
	private RemoteStreamConfig config = null;

	private BufferedLineReader reader;

	// The session in which this eventgenerator runs. Used to store state info.
	private IRemoteStreamSession session = null;

	private IRemoteStreamProviderSystemStatus systemStatusProxy = null;

	// To store num events posted
	private int numEvents = 0;

	// The record that is currently being filled with data
	private Record currentRecord = new Record();

	// Name of file currently being read
	private String currentFileName = null;

	/**
	 * Day of month may be "5", " 5" or "15"; group 1 is the whole timestamp from weekday name
	 * through four-digit year.
	 */
	private static final Pattern TIMESTAMP_PATTERN = Pattern
			.compile("^(\\w{3} \\w{3} (?:\\d|\\s\\d|\\d{2}) \\d{2}:\\d{2}:\\d{2} \\d{4})");

	// Initialises the event generator
	@Override
	public void initialize(RemoteStreamConfig newConfig,
			IRemoteStreamSession newSession,
			IRemoteStreamProviderSystemStatus newSystemStatusProxy) {
		config = newConfig;
		session = newSession;
		systemStatusProxy = newSystemStatusProxy;
	}

	/**
	 * We need to determine if there is a next location to start to consume from
	 * or not. If yes, then we simply open the next logfile and start reading it
	 * else we need ro stop the stream
	 */
	@Override
	public void startStream(RemoteStreamReference reference) {
		// the stream is already started
		if (this.reader != null)
			return;

		// The stored list is bracketed and ", "-separated, so "[a.aud, b.aud]" is trimmed and
		// split into "a.aud" and "b.aud".
		String eFileStr = session.getStateAttributes("extractedFiles");
		if (eFileStr != null && eFileStr.length() > 0) {
			eFileStr = eFileStr.substring(1, eFileStr.length() - 1);
			String[] splitted = eFileStr.split(", ");
			// This key must hold a number whenever extractedFiles is set; a missing or non-numeric
			// value throws here, outside the try below.
			int currentExtractedFile = Integer.parseInt(session
					.getStateAttributes("currentExtractedFile"));
			reference.setCurrentExtractedFile(Integer.parseInt(session
					.getStateAttributes("currentExtractedFile")));
			String skippy = session.getStateAttributes("skipChars");

			// Check if we have reached the end of the extracted files.
			if (currentExtractedFile >= splitted.length) {
				return;
			}
			// An unparsable stored offset falls back to 0, so the file is reread from its start.
			try {
				if (skippy != null) {
					skipChars = Long.parseLong(skippy);
				} else
					skipChars = 0;
			} catch (Exception e) {
				skipChars = 0;
			}
		} else
			skipChars = 0;

		// Open local file
		File localFile = null;
		// With no extracted files, the reference's local file is read directly; otherwise the
		// extracted file at the current index.
		if (reference.getExtractedFiles().isEmpty()) {
			localFile = new File(config.getLocalDir() + "/"
					+ reference.getLocalFile());
		} else {
			localFile = new File(config.getLocalDir()
					+ "/"
					+ reference.getExtractedFiles().get(
							reference.getCurrentExtractedFile()));
		}

		if (logger.isDebugEnabled())
			logger.debug("starting stream on local file [%s]",
					new Object[] { localFile.getAbsoluteFile() });

		// A missing or unreadable file leaves the reader null and writes no state.
		if (!localFile.exists() || !localFile.canRead()) {
			return;
		}

		try {
			// Open reader
			this.reader = new BufferedLineReader(localFile);
			currentFileName = localFile.getName();

			// fast forward so we do not read in data we have already processed.
			if (skipChars > 0) {
				this.reader.skip(skipChars);
			}
			// The offset and started flag are persisted at once, so a restart before the first
			// checkpoint resumes from the same place.
			session.setStateAttribute(
					IOracleOSAuditAttributeKeys.STATE_ATTRIB_SKIP_CHARS,
					String.valueOf(skipChars));
			session.setStateAttribute("stream", "started");
			session.setStateAttribute("localFile", reference.getLocalFile());
			session.saveState();
		} catch (FileNotFoundException fnfe) {
			reader = null;
		} catch (IOException ioe) {
			// an exception occurred on the steam so we try to close it and
			// by setting reader to null signal, that there is no data to
			// read.
			stopStream(reference);
		}
	}

	// Stops the event stream
	@Override
	public void stopStream(RemoteStreamReference reference) {
		try {
			session.setStateAttribute("stream", "stopped");
			session.saveState();
			if (this.reader != null)
				this.reader.close();
		} catch (IOException ioe) {
			// we do not care if closing fails
		} finally {
			// Cleared even if saving or closing fails, so a later startStream can reopen.
			this.reader = null;
		}
	}

	/**
	 * Reads the next event from the streaming data, if it exists. If it doesn't
	 * exist, returns null.
	 */
	@Override
	public byte[] nextEvent(RemoteStreamReference reference)
			throws RemoteStreamException {
		// go on reading data
		try {
			// read another line
			String line = reader.readLine();

			/*
			 * If there is no event any more, we need to close the file and
			 * delete it. Also, we need to reset the skipChars
			 */
			if (line == null) {
				// End of file: close it, reset the offset and move to the next file before
				// deleting this one.
				reader.close();
				File oldFile = null;
				File newFile = null;
				skipChars = 0;
				if (reference.getExtractedFiles().isEmpty()) {
					oldFile = new File(config.getLocalDir() + "/"
							+ reference.getLocalFile());
					// A missing index counts as 0, so the first finished file stores 1.
					int remoteFileIndex = session
							.getStateAttributes("remoteFileIndex") == null ? 0
							: Integer.parseInt(session
									.getStateAttributes("remoteFileIndex"));
					session.setStateAttribute("remoteFileIndex",
							String.valueOf(++remoteFileIndex));
					numEvents = 0;
				} else {
					// Advance to the next extracted file and delete the current one
					int fileIndex = reference.getCurrentExtractedFile();
					oldFile = new File(
							config.getLocalDir()
									+ "/"
									+ reference.getExtractedFiles().get(
											fileIndex));
					fileIndex += 1;

					// Check if we need to pick new file or we are on remote
					// files
					if (fileIndex < reference.getExtractedFiles().size()) {
						// Get new reader
						newFile = new File(config.getLocalDir()
								+ "/"
								+ reference.getExtractedFiles()
										.get(fileIndex));
						// The first line of the next extracted file is read here, so this call can
						// still return an event.
						reader = new BufferedLineReader(newFile);
						currentFileName = newFile.getName();
						reference.setCurrentExtractedFile(fileIndex);
						line = reader.readLine();
					} else {
						// After the last extracted file, currentExtractedFile is stored as the
						// list size, which startStream treats as finished.
						int remoteFileIndex = session
								.getStateAttributes("remoteFileIndex") == null ? 0
								: Integer.parseInt(session
										.getStateAttributes("remoteFileIndex"));
						session.setStateAttribute("remoteFileIndex",
								String.valueOf(++remoteFileIndex));
					}
					// Offset 0 is stored so the next file starts from its beginning.
					session.setStateAttribute(
							IOracleOSAuditAttributeKeys.STATE_ATTRIB_SKIP_CHARS,
							String.valueOf(skipChars));
					session.setStateAttribute("currentExtractedFile",
							String.valueOf(fileIndex));
				}

				// Delete file only if it does still exist
				if (oldFile.exists()) {
					oldFile.delete();
				}

				// save the state
				session.saveState();
			}

			// Still null when there is no next file or the next file is empty.
			if (line == null)
				return null;

			skipChars += reader.getLastLineCharLength();
			numEvents++;

			/*
			 * We store the state every 100 lines we read: this is a trade off
			 * between I/O and the ability to quickly restart a stream.
			 */

			if (numEvents % 100 == 0) {
				session.setStateAttribute(
						IOracleOSAuditAttributeKeys.STATE_ATTRIB_SKIP_CHARS,
						String.valueOf(skipChars));
			}

			// We check for 10000 lines
			if (numEvents % 10000 == 0) {
				// 10000 is a multiple of 100, so the offset set just above is included in this
				// save; the counter then restarts.
				session.saveState();
				numEvents = 0;
			}

			// Go until we find the timestamp
			// Every line read counts toward the resume offset.
			while (line != null && !processTimestamp(line)) {
				line = reader.readLine();
				skipChars += reader.getLastLineCharLength();
			}

			// The timestamp line yields only devicetime; the body starts on the next line.
			line = reader.readLine();
			skipChars += reader.getLastLineCharLength();
			// An empty line or end of file ends the record.
			while (line != null && line.length() != 0) {
				processEvent(line);
				line = reader.readLine();
				skipChars += reader.getLastLineCharLength();
			}

			return postRecord();
		} catch (IOException e) {
			// Read failures propagate; any other exception discards the partial record and propagates too.
			throw new RemoteStreamException("reading failed", e);
		} catch (Exception e) {
			logger.debug(e);
			createNewCurrentRecord();
			throw new RemoteStreamException("reading failed", e);
		}
	}

	/**
	 * Extract timestamp from record and fill the required field
	 * 
	 * @param inputLine
	 *            input to process
	 * @return whether timestamp was found or not
	 */
	protected boolean processTimestamp(String inputLine) {

		Matcher m = TIMESTAMP_PATTERN.matcher(inputLine);
		if (!m.find()) {
			return false;
		}
		currentRecord.setField("devicetime", m.group(1));
		currentRecord.setField("sourcefile", currentFileName);
		return true;
	}

	/**
	 * Extract fields from record and fill them in the appropriate field
	 * of the record
	 * 
	 * @param inputLine
	 *            input to process
	 */
	protected void processEvent(String inputLine) {

		Matcher m = null;
		// Values come from group 1; the first matching pattern wins, so a line is stored under one
		// field only.
		for (RecordFieldEnum pat : RecordFieldEnum.values()) {
			m = pat.pattern.matcher(inputLine);
			if (m.find()) {
				currentRecord.recordFields.put(pat.field, m.group(1));
				return;
			}
		}

		// Unknown tag, just treat as continuation of action which can be of multiple lines.
		if (currentRecord.recordFields.get("action") != null) {
			inputLine = currentRecord.recordFields.get("action") + "\t" + inputLine;
		}

		currentRecord.recordFields.put("action", inputLine);
	}

	/**
	 * Create a log line on the fly to post over remote connection
	 */
	protected byte[] postRecord() throws UnsupportedEncodingException {
		// Empty only if neither a timestamp nor any body line was found.
		if (currentRecord.recordFields.isEmpty()) {
			return null;
		}

		StringBuffer payload = new StringBuffer();
		Date now = new Date();
		// The header uses the posting time with no year, then the identifier; fields follow as
		// tab-separated key=value pairs in fixed order, with absent ones left out.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss");
		payload.append(dateFormat.format(now));
		payload.append(" " + config.getLogSourceIdentifier());
		payload.append(" AgentDevice=OracleOSAudit");
		if (currentRecord.recordFields.get("sourcefile") != null) {
			payload.append("\tSourceFile="
					+ currentRecord.recordFields.get("sourcefile"));
		}
		if (currentRecord.recordFields.get("devicetime") != null) {
			payload.append("\tDeviceTime="
					+ currentRecord.recordFields.get("devicetime"));
		}
		if (currentRecord.recordFields.get("databaseuser") != null) {
			payload.append("\tDatabaseUser="
					+ currentRecord.recordFields.get("databaseuser"));
		}
		if (currentRecord.recordFields.get("privilege") != null) {
			payload.append("\tPrivilege="
					+ currentRecord.recordFields.get("privilege"));
		}
		if (currentRecord.recordFields.get("clientuser") != null) {
			payload.append("\tClientUser="
					+ currentRecord.recordFields.get("clientuser"));
		}
		if (currentRecord.recordFields.get("clientterminal") != null) {
			payload.append("\tClientTerminal="
					+ currentRecord.recordFields.get("clientterminal"));
		}
		if (currentRecord.recordFields.get("status") != null) {
			payload.append("\tStatus="
					+ currentRecord.recordFields.get("status"));
		}
		if (currentRecord.recordFields.get("action") != null) {
			payload.append("\tAction="
					+ currentRecord.recordFields.get("action"));
		}

		payload.append("\n");
		// Reset before returning so the next record starts empty.
		createNewCurrentRecord();
		return payload.toString().getBytes("UTF-8");
	}

	// Clears the current record and starts a new one
	private void createNewCurrentRecord() {
		if (!currentRecord.recordFields.isEmpty()) {
			currentRecord.recordFields.clear();
		}
		currentRecord = new Record();
	}

	/**
	 * Simple container for an audit entry
	 */
	public static class Record {

		private Map<String, String> recordFields = new HashMap<String, String>();

		public void setField(String fieldName, String fieldValue) {
			this.recordFields.put(fieldName, fieldValue);
		}
	}

	/**
	 * Enumeration of patterns and fields to match.
	 * 
	 * NOTE: Patterns are tried in declaration order and the first match wins,
	 * 		 so check the uses of this enum before modifying its order.
	 */
	private enum RecordFieldEnum {

		/**
		 * Each tag allows an optional bracketed number after the colon: "ACTION :[7] x" captures
		 * "x". Spacing before the colon must match exactly.
		 */
		ACTION("action", Pattern.compile("^ACTION :(?:\\[\\d+\\])? (.*)$",
				Pattern.CASE_INSENSITIVE)),
		DB_USER("databaseuser",
				Pattern.compile("^DATABASE USER:(?:\\[\\d+\\])? (.*)$",
						Pattern.CASE_INSENSITIVE)),
		PRIVILEGE("privilege", Pattern.compile("^PRIVILEGE :(?:\\[\\d+\\])? (.*)$",
				Pattern.CASE_INSENSITIVE)),
		CL_USER("clientuser",
				Pattern.compile("^CLIENT USER:(?:\\[\\d+\\])? (.*)$",
						Pattern.CASE_INSENSITIVE)),
		CL_TERMINAL("clientterminal",
				Pattern.compile("^CLIENT TERMINAL:(?:\\[\\d+\\])? (.*)$",
						Pattern.CASE_INSENSITIVE)),
		STATUS("status",
				Pattern.compile("^STATUS:(?:\\[\\d+\\])? (.*)$", Pattern.CASE_INSENSITIVE));

		private final Pattern pattern;
		private final String field;

		private RecordFieldEnum(String field, Pattern pat) {
			this.field = field;
			this.pattern = pat;
		}
	}

	/*
	 * Forwards a status update to the system status proxy
	 */
	protected void updateRuntimeProgress(ProviderSystemStatusLineItem item,
			StatusType newType, String newMessage) {
		systemStatusProxy.updateStatusItem(item, newType, newMessage);
	}
}
