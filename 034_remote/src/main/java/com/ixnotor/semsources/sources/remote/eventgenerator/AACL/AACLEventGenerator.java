/*
 * Turns a local text file into event payloads, one per record line, using a header block that
 * names the fields. startStream picks the file, which is either the single local file or the
 * current entry in the extracted-file list. It parses the header to learn the field names and
 * format, then opens a reader placed just past the header or at a saved character offset.
 * nextEvent reads a line and joins name=value pairs with tabs into a UTF-8 payload; at end of file
 * it deletes the file and moves on to the next extracted file. The character offset, current
 * extracted file and remote file index are kept in the session so a restarted stream resumes where
 * it stopped, and initialize must be called before any other method.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.AACL;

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
import com.ixnotor.semsources.sources.remote.eventgenerator.utils.BufferedLineReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AACLEventGenerator implements IEventGenerator {

	private ILogger logger = null;
	/**
	 * Shared with getAndSplitHeaderSignature, which replaces it with a reader left just past the
	 * header; null means no stream is open.
	 */
	private BufferedLineReader reader;
	/**
	 * Character offset of the next unread line in the current file; it is saved to the session so
	 * the reader can skip back to it on restart.
	 */
	private long skipChars = 0;
	/**
	 * Field names for records under the old format, and for records of type S under the new
	 * format.
	 */
	private String[] splitHeaderSigOne = null;
	private String[] splitHeaderSigTwo = null;
	private RemoteStreamConfig config = null;
	private IRemoteStreamSession session = null;
	private IRemoteStreamProviderSystemStatus systemStatusProxy = null;
	/**
	 * Lines read since the last full session save; it paces how often state is written.
	 */
	private int numEvents = 0;

	private final int OLD_FORMAT = 0;
	private final int NEW_FORMAT = 1;
	private final int INVALID_FORMAT = -1;
	/**
	 * Set by getAndSplitHeaderSignature; it stays INVALID_FORMAT if the header matches neither
	 * layout, and then every line yields null.
	 */
	private int format = INVALID_FORMAT;
	
	public AACLEventGenerator() {
		LoggerFactory.initLoggers();
		logger = LoggerFactory.getLogger(getClass());
	}

	public void initialize(RemoteStreamConfig newConfig, IRemoteStreamSession newSession, IRemoteStreamProviderSystemStatus newSystemStatusProxy) {
		config = newConfig;
		session = newSession;
		systemStatusProxy = newSystemStatusProxy;
	}

	/**
	 * Opens the stream only once: while a reader exists, a repeated call does nothing.
	 */
	public void startStream(RemoteStreamReference reference) {
		if (this.reader != null) {
			return;
		}
		String extractedFiles = session.getStateAttributes("extractedFiles");
		if (extractedFiles != null && extractedFiles.length() > 0) {
			// Strips the surrounding brackets of the stored list, so "[a.csv, b.csv]" becomes two
			// names; if currentExtractedFile is 2, every file is done and no reader is opened.
			extractedFiles = extractedFiles.substring(1, extractedFiles.length()-1);
			String[] splitted = extractedFiles.split(", ");
			int currentExtractedFile = Integer.parseInt(session.getStateAttributes("currentExtractedFile"));
			reference.setCurrentExtractedFile(Integer.parseInt(session.getStateAttributes("currentExtractedFile")));
			if (currentExtractedFile >= splitted.length) {
				return;
			} else {
				String skippy = session.getStateAttributes(IAACLAttributeKeys.STATE_ATTRIB_SKIP_CHARS);
				try {
					if (skippy != null) {
						this.skipChars = Long.parseLong(skippy);
					} else {
						this.skipChars = 0L;
					}
				} catch(Exception e) {
					this.skipChars = 0L;
				}
				// A saved offset of zero, or a missing or unreadable one, means start right after
				// the header. A nonzero offset is reused, and the header is parsed again only to
				// rebuild the field names and format.
				if (this.skipChars == 0L) {
					this.skipChars = this.getAndSplitHeaderSignature(reference);
				} else {
					this.getAndSplitHeaderSignature(reference);
				}
			}
		} else {
			this.skipChars = this.getAndSplitHeaderSignature(reference);
		}
		File localFile = null;
		if (reference.getExtractedFiles().isEmpty()) {
			localFile = new File(config.getLocalDir() + '/' +reference.getLocalFile());
		} else {
			localFile = new File(config.getLocalDir() + '/' + reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
		}
		// If the file is missing or unreadable, no reader is opened and the session is left
		// unchanged.
		if (localFile.exists() && localFile.canRead()) {
			try {
				if (this.reader != null) {
					this.reader.close();
				}
				this.reader = new BufferedLineReader(localFile);
				// A header failure returns -1, which this check treats like zero, so nothing is
				// skipped.
				if (this.skipChars > 0) {
					this.reader.skip(skipChars);
				}
				session.setStateAttribute(IAACLAttributeKeys.STATE_ATTRIB_SKIP_CHARS, String.valueOf(this.skipChars));
				session.setStateAttribute("stream", "started");
				session.setStateAttribute("localFile", reference.getLocalFile());
				session.saveState();
			} catch (FileNotFoundException fnfe) {
				this.reader = null;
			} catch (IOException ioe) {
				this.stopStream(reference);
			}
		}
	}

	/**
	 * Marks the stream stopped and saves first. An I/O error while closing is ignored, and the
	 * finally block clears the reader in every case.
	 */
	public void stopStream(RemoteStreamReference reference) {
		try {
			session.setStateAttribute("stream", "stopped");
			session.saveState();
			if (this.reader != null) {
				this.reader.close();
			}

		} catch (IOException ioe) {
			return;
		} finally {
			this.reader = null;
		}
	}

	/**
	 * Returns the payload of the next record, or null at the end of all data, on an invalid
	 * header, or when any non-I/O exception is thrown. I/O errors are wrapped in
	 * RemoteStreamException.
	 */
	public byte[] nextEvent(RemoteStreamReference reference) throws RemoteStreamException {
		try {
			String line = reader.readLine();

			// end of the current file: delete it and move on to the next extracted file, if any
			if (line == null) {
				reader.close();
				File oldFile = null;
				File newFile = null;
				this.skipChars = 0;
				// A single plain file has no successor: the remote file index moves forward and
				// the event counter restarts.
				if (reference.getExtractedFiles().isEmpty()) {
					oldFile = new File(config.getLocalDir() + '/' + reference.getLocalFile());
					int remoteFileIndex = (session.getStateAttributes("remoteFileIndex") == null) ? 0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
					session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
					numEvents = 0;
				} else {
					int fileIndex = reference.getCurrentExtractedFile();
					oldFile = new File(config.getLocalDir() + '/' +reference.getExtractedFiles().get(fileIndex));
					fileIndex++;
					if (fileIndex < reference.getExtractedFiles().size()) {
						newFile = new File(config.getLocalDir() + '/' + reference.getExtractedFiles().get(fileIndex));
						reader = new BufferedLineReader(newFile);
						reference.setCurrentExtractedFile(fileIndex);
						reader.close();
						// getAndSplitHeaderSignature leaves this.reader open just past the new
						// file's header, so the next readLine returns its first record.
						this.skipChars = this.getAndSplitHeaderSignature(reference);
						line = reader.readLine();
					} else {
						int remoteFileIndex = (session.getStateAttributes("remoteFileIndex") == null) ? 0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
						session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
					}
					session.setStateAttribute(IAACLAttributeKeys.STATE_ATTRIB_SKIP_CHARS, String.valueOf(skipChars));
					session.setStateAttribute("currentExtractedFile", String.valueOf(fileIndex));
				}
				if (oldFile.exists()) {
					oldFile.delete();
				}
				session.saveState();
			}
			if (line == null) {
				return null;
			}
			// Adding each line's character length keeps skipChars pointing at the start of the
			// next unread line.
			this.skipChars = this.skipChars + (long)reader.getLastLineCharLength();
			numEvents++;

			// The offset is put into the session every 100 records, but it is saved only every
			// 10,000, when the counter restarts.
			if (numEvents%100 == 0) {
				session.setStateAttribute(IAACLAttributeKeys.STATE_ATTRIB_SKIP_CHARS, String.valueOf(this.skipChars));
			}

			if (numEvents%10000 == 0) {
				session.saveState();
				numEvents = 0;
			}

			// For "S,123, abc" the type is "S". Dropping the first two characters leaves "123,
			// abc", which splits into "123" and "abc". A line shorter than two characters throws
			// and yields null.
			String recordType = line.substring(0, 1);
			line = line.substring(2, line.length());
			
			String[] tempSplit = line.split(",\\s*");
			
			StringBuffer payload = new StringBuffer();
			payload.append("filename=" + reference.getLocalFile() + "\t");
			payload.append("record-type=" + recordType);
			// Fields beyond the header names are left out.
			if (format == OLD_FORMAT) {
				// A record with fewer values than header names just emits fewer pairs.
				for (int i = 0; i < tempSplit.length && i < this.splitHeaderSigOne.length; i++) {
					payload.append("\t" + this.splitHeaderSigOne[i] + "=" + tempSplit[i]);
				}
			} else if (format == NEW_FORMAT) {
				// Type S in either case takes the first header list, and every other type takes
				// the second.
				if (recordType.equalsIgnoreCase("S")) {
				for (int i = 0; i < tempSplit.length && i < this.splitHeaderSigOne.length; i++) {
					payload.append("\t" + this.splitHeaderSigOne[i] + "=" + tempSplit[i]);
				}
				} else {
					for (int i = 0; i < tempSplit.length && i < this.splitHeaderSigTwo.length; i++) {
						payload.append("\t" + this.splitHeaderSigTwo[i] + "=" + tempSplit[i]);
					}
				}
			} else if (format == INVALID_FORMAT) {
				logger.debug("Invalid format detected for this event (file).  Incorrect header?");
				return null;
			}
			
			return payload.toString().getBytes("UTF-8");
		}
		catch (IOException e) {
			throw new RemoteStreamException("reading failed", e);
		} catch (Exception e) {
			logger.debug(e);
			return null;
		}		
	}

	/**
	 * Parses the header of the current file and returns its length in characters, or -1 on any
	 * error, such as a first line under 14 characters or end of file among blank lines. If the
	 * first line is not a creation time, only that line is counted and the format stays invalid.
	 */
	private int getAndSplitHeaderSignature(RemoteStreamReference reference) { 
		int sigChars = 0;
		File localFile = null;
		if (reference.getExtractedFiles().isEmpty()) {
			localFile = new File(config.getLocalDir() + '/' + reference.getLocalFile());
		} else {
			localFile = new File(config.getLocalDir() + '/' + reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
		}
		if (localFile.exists() && localFile.canRead()) {
			try {
				this.reader = new BufferedLineReader(localFile);
				String temp_line = ""; 
				String header_sig_one = "";
				String header_sig_two = "";
				this.format = INVALID_FORMAT;

				// Determine Header Signature
				// - Latest format
				// Creation time line
				// blank line(s)
				// "Login-record fields:"
				// header fields one
				// blank line(s)
				// "Stats-record fields:"
				// header fields two
				// two more lines

				// - Older format
				// Creation time line
				// blank line(s)
				// "record fields:"
				// header fields
				// one more line

				temp_line = this.reader.readLine();
				sigChars += this.reader.getLastLineCharLength();

				// Creation time: <timestamp>
				if ( temp_line.substring(0, 14).equalsIgnoreCase("Creation time:")) {

					// blank line
					while ((temp_line = this.reader.readLine()).equals("")) {
						sigChars += this.reader.getLastLineCharLength();
					}

					sigChars += this.reader.getLastLineCharLength();

					// older format: record fields
					if (temp_line.equals("record fields:")) {
						header_sig_one = this.reader.readLine();
						sigChars += this.reader.getLastLineCharLength();

						// record-type, <fields....>
						header_sig_one = lopOffRecordType(header_sig_one);

						splitHeaderSigOne = header_sig_one.split(", ");
						this.format = this.OLD_FORMAT;

						// blank line
						this.reader.readLine();
						sigChars += this.reader.getLastLineCharLength();
						logger.debug("Detected old header signature format with header string |" + header_sig_one + "|");
					} 

					// Login-record field 
					if (temp_line.equalsIgnoreCase("Login-record fields:")) {
						header_sig_one = this.reader.readLine();
						logger.debug(header_sig_one);
						sigChars += this.reader.getLastLineCharLength();
						
						// blank line
						while ((temp_line = this.reader.readLine()).equals("")) {
							sigChars += this.reader.getLastLineCharLength();
						}
						
						sigChars += this.reader.getLastLineCharLength();

						// Stats-record fields
						if (temp_line.equalsIgnoreCase("Stats-record fields:")) {
							// record-type, <fields....>
							header_sig_one = lopOffRecordType(header_sig_one);
							splitHeaderSigOne = header_sig_one.split(", ");

							header_sig_two = this.reader.readLine();
							sigChars += this.reader.getLastLineCharLength();

							// record-type,<fields....>
							header_sig_two = lopOffRecordType(header_sig_two);
							splitHeaderSigTwo = header_sig_two.split(", ");

							this.format = this.NEW_FORMAT;
							// Two further lines follow the second header in the new layout, and
							// they are counted so that data reading starts after them.
							for (int i = 0; i < 2; i++) {
								this.reader.readLine();
								sigChars += this.reader.getLastLineCharLength();
							}
							logger.debug("Detected new header signature format with header strings |" + header_sig_one + "| and |" + header_sig_two + "|");
						}
					}
				} 
				logger.debug("Header of " + localFile.getName() + " was read successfully, of length " +  sigChars + ".");
			} catch (FileNotFoundException fnfe) {
				this.reader = null;
				logger.debug(fnfe);
				return -1;
			} catch (IOException ioe) {
				this.stopStream(reference);
				logger.debug(ioe);
				return -1;
			} catch (Exception e) {
				this.stopStream(reference);
				logger.debug(e);
				return -1;

			}
		}

		return sigChars;

	}

	/**
	 * Drops a leading "record-type," plus the one character after it, so "record-type, a, b"
	 * becomes "a, b". An input shorter than 12 characters throws.
	 */
	private String lopOffRecordType(String before) {
		if (before.substring(0,12).equalsIgnoreCase("record-type,")) {
			return before.substring(13);
		} else {
			return before;
		}

	}
	
	/**
	 * Passes status updates to the proxy supplied in initialize.
	 */
	protected void updateRuntimeProgress(ProviderSystemStatusLineItem item, StatusType newType, String newMessage) {
		systemStatusProxy.updateStatusItem(item, newType, newMessage);
	}

	

}
