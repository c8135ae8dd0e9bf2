/*
 * Reads fixed-width 400-byte records from local files, decodes six two-byte-per-character fields
 * from each, and returns each record as UTF-8 bytes of tab-separated key="value" pairs. The call
 * order is initialize, then startStream to open the current file and seek past records already
 * delivered, then nextEvent until it returns null, then stopStream. Progress is kept in session
 * state attributes: the record offset within the file, the index into a list of extracted files,
 * and a remote file index. A restarted stream uses these to resume near where it stopped. When a
 * file is used up it is deleted, and the next extracted file, if any, is opened in the same call.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.sap;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.IRemoteStreamProviderSystemStatus;
import com.ixnotor.semsources.sources.remote.IRemoteStreamSession;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.eventgenerator.IEventGenerator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * This is the class that will contain the logic to transform data found in a SAP UserReg
 * format extracted from the audit log into meaningful QRadar events
 */
public class SAPEventGenerator implements IEventGenerator {

    private ILogger logger = null;

    // used for line/record skip processing
    private long skipRecords = 0;
    // used for skipping over a portion of a file without reading
    private long skipBytes = 0;

    /*
     * The configuration for this generator
     */
    private RemoteStreamConfig config = null;

	/**
	 * The session object for this generator
	 */
    private IRemoteStreamSession session = null;

	/**
	 * Status sink set by initialize; only updateRuntimeProgress uses it.
	 */
	private IRemoteStreamProviderSystemStatus systemStatusProxy = null;

	/**
	 * Events returned since the last reset; every 100th writes the resume offset, and every
	 * 10,000th saves state and sets this back to 0.
	 */
	private int numEvents = 0;

	/**
	 * Null whenever no file is open; startStream treats a non-null value as already started, and
	 * nextEvent needs it set.
	 */
	private DataInputStream reader;

	//UCS-2 little endian
	private final Charset charset = Charset.forName("UTF-16");

    /*
     * Default Constructor
     */
	public SAPEventGenerator() {
        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(this.getClass());
	}


	/**
	 * Only stores the references; startStream, stopStream and nextEvent dereference session and
	 * config, so this must run first.
	 */
	public void initialize(RemoteStreamConfig newConfig, IRemoteStreamSession newSession, IRemoteStreamProviderSystemStatus newStatusProxy) throws RemoteStreamException {

		config = newConfig;
		session = newSession;
		systemStatusProxy = newStatusProxy;

	}


	public void startStream(RemoteStreamReference reference) {
		// An already open file is kept as is, so repeated calls do not rewind the stream.
		if (reader != null) {
			return;
		}

        String extractedFiles = session.getStateAttributes("extractedFiles");
        if (extractedFiles != null && extractedFiles.length() > 0) {
        	// Expects a bracketed list with comma-space separators: "[a, b]" becomes "a, b" and
        	// splits into two names.
        	extractedFiles = extractedFiles.substring(1, extractedFiles.length() - 1);
			String[] splitted = extractedFiles.split(", ");
            int currentExtractedFile = Integer.parseInt(session.getStateAttributes("currentExtractedFile"));
            reference.setCurrentExtractedFile(currentExtractedFile);
            // An index equal to or past the list length means every extracted file was consumed
            // (nextEvent stores the list size after the last one), so no reader is opened.
            if (currentExtractedFile >= splitted.length) {
            	return;
            }
            // skip ahead if necessary
            String skippy = session.getStateAttributes(ISAPAttributeKeys.STATE_ATTRIB_SKIP_RECORDS);
            try {
                if (skippy != null) {
                    skipRecords = Long.parseLong(skippy);
                    // Converts the stored record count into a byte offset: 250 records times 400
                    // bytes gives 100,000 bytes.
                    skipBytes = skipRecords * SAPRecord.RECORD_LENGTH;
                } else {
                    skipRecords = 0;
                    skipBytes = 0;
                }
            } catch(Exception e) {
                skipRecords = 0;
                skipBytes = 0;
            }
			
        } else {
            try {
                // A missing or non-numeric attribute throws here, and reading starts from the
                // first record.
                skipRecords = Long.parseLong(session.getStateAttributes(ISAPAttributeKeys.STATE_ATTRIB_SKIP_RECORDS));
            } catch (Exception e) {
                skipRecords = 0;
            }
            skipBytes = skipRecords * SAPRecord.RECORD_LENGTH;
        }
		
		File localFile = null;
		// With no extracted files the reference's local file itself is read; otherwise the
		// extracted file at the current index.
		if (reference.getExtractedFiles().isEmpty()) {
			localFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
		} else {
			localFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
		}
		
		
		// A missing or unreadable file leaves reader null and writes no state.
		if (localFile.exists() && localFile.canRead()) {
			try {
				reader = new DataInputStream(new FileInputStream(localFile));
				// passed data file exists locally and is readable
				if ((skipBytes > 0)) {
					reader.skip(skipBytes);
				}
				// Writes back the offset actually used, so a value that failed to parse is stored
				// as 0.
				session.setStateAttribute(ISAPAttributeKeys.STATE_ATTRIB_SKIP_RECORDS, String.valueOf(skipRecords));
				session.setStateAttribute("stream", "started");
				session.setStateAttribute("localFile", reference.getLocalFile());
				session.saveState();
			} catch (FileNotFoundException fnfe) {
				reader = null;
				logger.warn("Tried to process file %s but it was deleted prior to processing.", new Object[] { localFile.getAbsolutePath() }) ;
			} catch (Exception e) {
				logger.warn("An error occurred when trying to process file %s (%s).", new Object[] { localFile.getAbsolutePath(), e.getLocalizedMessage() } );
				logger.debug(e);
				// Marks the stream stopped and closes whatever was opened, leaving reader null.
				stopStream(reference);
			}
		}
	}


	/**
	 * The state change is saved before closing, and the finally block clears reader even if close
	 * fails, so a later startStream opens the file afresh.
	 */
	public void stopStream(RemoteStreamReference reference) {
		try {
			session.setStateAttribute("stream", "stopped");
			session.saveState();
			if (reader != null) {
				reader.close();
			}

		} catch (IOException ioe) {
			// don't throw an exception, just continue
		} finally {
			// clear the reader
			reader = null;
		}
	}


	public byte[] nextEvent(RemoteStreamReference reference) throws RemoteStreamException {

		SAPRecord record = new SAPRecord();

		try {

			// Reading the first field is also the end-of-file probe: read returns -1 only when no
			// bytes remain.
			byte[] byteBuffer = new byte[SAPRecord.DATETIME_LENGTH];
			int bytesRead = reader.read(byteBuffer);

			if (bytesRead == -1) {
				//move on to the next file
				reader.close();
				reader = null;
				skipRecords = 0;
				File oldFile = null;
				File newFile = null;

				// Single-file case: the finished file is counted by bumping remoteFileIndex (from
				// 0 when absent), the stored offset is reset, and the call returns null.
				if (reference.getExtractedFiles().isEmpty()) {
					oldFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
					String remoteFileIndex = session.getStateAttributes("remoteFileIndex");
					if ( remoteFileIndex == null ) {
						remoteFileIndex = "0";
					}
					int rfi = Integer.parseInt(remoteFileIndex);
					session.setStateAttribute("remoteFileIndex", String.valueOf(++rfi));
					session.setStateAttribute(ISAPAttributeKeys.STATE_ATTRIB_SKIP_RECORDS, String.valueOf(0));
					numEvents = 0;
				} else {
					int fileIndex = reference.getCurrentExtractedFile();
					oldFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(fileIndex));
					fileIndex++;
					// Another extracted file remains: it is opened and its first field read into
					// the same buffer, so parsing continues below and this call still returns a
					// record.
					if (fileIndex < reference.getExtractedFiles().size()) {
						newFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(fileIndex));
						reader = new DataInputStream(new FileInputStream(newFile));
						reference.setCurrentExtractedFile(fileIndex);

						byteBuffer = new byte[SAPRecord.DATETIME_LENGTH];
						bytesRead = reader.read(byteBuffer);
					} else {
						// Last extracted file done: remoteFileIndex advances, bytesRead stays -1,
						// and the call returns null.
						final String storedRemoteFileIndex = session.getStateAttributes("remoteFileIndex");
						String remoteFileIndex = storedRemoteFileIndex == null ? "0" : storedRemoteFileIndex;
						int rfi = Integer.parseInt(remoteFileIndex);
						session.setStateAttribute("remoteFileIndex", String.valueOf(++rfi));
					}

					session.setStateAttribute(ISAPAttributeKeys.STATE_ATTRIB_SKIP_RECORDS, String.valueOf(0));
					// fileIndex may now equal the list size, which startStream treats as all files
					// consumed.
					session.setStateAttribute("currentExtractedFile", String.valueOf(fileIndex));
				}

				// The consumed file is deleted before state is saved.
				if (oldFile.exists()) {
					oldFile.delete();
				}
				session.saveState();
			}

			if (bytesRead == -1) {
				return null;
			}

			// Each field read must fill its buffer; a short read, as from a file whose length is
			// not a multiple of 400 bytes, ends the call with an exception.
			if (bytesRead != SAPRecord.DATETIME_LENGTH) {
				throw new RemoteStreamException("Read an unexpected number of bytes when attempting to extract DateTime field, expected " +
						SAPRecord.DATETIME_LENGTH + " bytes but received " + bytesRead);
			}

			// Swapping each byte pair lets the UTF-16 decoder, which assumes big-endian order when
			// there is no byte order mark, read little-endian data; 80 bytes become 40 characters,
			// then padding is trimmed.
			byteBuffer = reverseBytes(byteBuffer);

			record.setDateTimeField(new String(byteBuffer, charset).trim());

			byteBuffer = new byte[SAPRecord.USER_LENGTH];
			bytesRead = reader.read(byteBuffer);

			if (bytesRead != SAPRecord.USER_LENGTH) {
				throw new RemoteStreamException("Read an unexpected number of bytes when attempting to extract UserName field, expected " +
						SAPRecord.USER_LENGTH + " bytes but received " + bytesRead);
			}

			byteBuffer = reverseBytes(byteBuffer);

			record.setUserName(new String(byteBuffer, charset).trim());

			byteBuffer = new byte[SAPRecord.TCODE_LENGTH];
			bytesRead = reader.read(byteBuffer);

			if (bytesRead != SAPRecord.TCODE_LENGTH) {
				throw new RemoteStreamException("Read an unexpected number of bytes when attempting to extract TransactionCode field, expected " +
						SAPRecord.TCODE_LENGTH + " bytes but received " + bytesRead);
			}

			byteBuffer = reverseBytes(byteBuffer);

			record.setTransactionCode(new String(byteBuffer, charset).trim());

			byteBuffer = new byte[SAPRecord.PROGRAM_LENGTH];
			bytesRead = reader.read(byteBuffer);

			if (bytesRead != SAPRecord.PROGRAM_LENGTH) {
				throw new RemoteStreamException("Read an unexpected number of bytes when attempting to extract ProgramName field, expected " +
						SAPRecord.PROGRAM_LENGTH + " bytes but received " + bytesRead);
			}

			byteBuffer = reverseBytes(byteBuffer);

			record.setProgramName(new String(byteBuffer, charset).trim());

			byteBuffer = new byte[SAPRecord.INPUT_LENGTH];
			bytesRead = reader.read(byteBuffer);

			if (bytesRead != SAPRecord.INPUT_LENGTH) {
				throw new RemoteStreamException("Read an unexpected number of bytes when attempting to extract InputString field, expected " +
						SAPRecord.INPUT_LENGTH + " bytes but received " + bytesRead);
			}

			byteBuffer = reverseBytes(byteBuffer);

			record.setInputString(new String(byteBuffer, charset).trim());

			byteBuffer = new byte[SAPRecord.SYSTEM_LENGTH];
			bytesRead = reader.read(byteBuffer);

			if (bytesRead != SAPRecord.SYSTEM_LENGTH) {
				throw new RemoteStreamException("Read an unexpected number of bytes when attempting to extract SystemName field, expected " +
						SAPRecord.SYSTEM_LENGTH + " bytes but received " + bytesRead);
			}

			byteBuffer = reverseBytes(byteBuffer);

			record.setSystemName(new String(byteBuffer, charset).trim());

			// all done - return data
			byte[] result = createPayloadStringFromRecord(record).getBytes("UTF-8");

			numEvents++;
			// The offset grows only after a whole record has been parsed, so a stored offset never
			// points into the middle of a record.
			skipRecords++;

			// Over 10,000 events the offset is written at each hundredth and state is saved at the
			// 10,000th; a restart resumes from the last saved offset and may deliver again the
			// records read after it.
			if (numEvents % 100 == 0) {
				session.setStateAttribute(ISAPAttributeKeys.STATE_ATTRIB_SKIP_RECORDS, String.valueOf(skipRecords));
			}
			if (numEvents % (100 * 100) == 0) {
				session.saveState();
				numEvents = 0;
			}


			return result;

		} catch (RemoteStreamException rse) {
			// Rethrown as is so its message is not wrapped again; other failures, such as a null
			// reader or a date field shorter than 18 characters, are wrapped below.
			throw rse;
		} catch (IOException ioe) {
			throw new RemoteStreamException("Reading failed due to I/O problem when attempting to retrieve next event", ioe);
		} catch (Exception e) {
			throw new RemoteStreamException("Error occurred attempting to retrieve next event", e);
		}

	}

	/**
	 * Forwards to the proxy stored by initialize.
	 */
	protected void updateRuntimeProgress(final ProviderSystemStatusLineItem item, final StatusType newType, final String newMessage) {
		systemStatusProxy.updateStatusItem(item, newType, newMessage);
	}

	private String createPayloadStringFromRecord(SAPRecord record) {

		// EventCodeField carries the whole trimmed date field and EventTime the formatted slice of
		// it; the other four values are the trimmed decoded fields.
		StringBuffer builder = new StringBuffer();

		builder.append("EventCodeField=\"");
		builder.append(record.getDateTimeField());
		builder.append("\"\tEventTime=\"");
		builder.append(extractTimestamp(record.getDateTimeField()));
		builder.append("\"\tUserName=\"");
		builder.append(record.getUserName());
		builder.append("\"\tTransactionCode=\"");
		builder.append(record.getTransactionCode());
		builder.append("\"\tProgramName=\"");
		builder.append(record.getProgramName());
		builder.append("\"\tInputString=\"");
		builder.append(record.getInputString());
		builder.append("\"\tSystemName=\"");
		builder.append(record.getSystemName());
		builder.append("\"");

		return builder.toString();

	}

	private String extractTimestamp(String dateTimeField) {
		// Takes the 14 characters at positions 4 to 17 and inserts separators after indexes 3, 5,
		// 7, 9 and 11, so "YYYYMMDDhhmmss" becomes "YYYY-MM-DD hh:mm:ss"; the field needs at least
		// 18 characters.
		String timestamp = dateTimeField.substring(4, 18);
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < timestamp.length();i++) {
			buf.append(timestamp.charAt(i));
			if (i == 3 || i == 5) {
				buf.append("-");
			}
			if (i == 7) {
				buf.append(" ");
			}
			if (i == 9 || i == 11) {
				buf.append(":");
			}
		}
		return buf.toString();
	}

	private byte[] reverseBytes(byte[] byteBuffer) {
		// Swaps bytes 0 and 1, 2 and 3, and so on in place and returns the same array; every field
		// length is even, so no byte is left unswapped.
		for (int nIndex=0; nIndex < byteBuffer.length / 2; nIndex++) {
			byte temp = byteBuffer[2*nIndex];
			byteBuffer[2*nIndex] = byteBuffer[2*nIndex+1];
			byteBuffer[2*nIndex+1] = temp;
		}
		return byteBuffer;
	}
}
