package com.ixnotor.semsources.sources.remote.eventgenerator.hptandem;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.hptandem.BasicParameterMap;
import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.HPTandemFile;
import com.ixnotor.semsources.sources.hptandem.HPTandemRecord;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.TranslatedParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.hptandem.visitor.IElementVisitor;
import com.ixnotor.semsources.sources.remote.IRemoteStreamProviderSystemStatus;
import com.ixnotor.semsources.sources.remote.IRemoteStreamSession;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.eventgenerator.IEventGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Emits one event per HPTandemRecord, nested records included, from audit files. A restarted
 * stream resumes by skipping forward to the last checkpointed audit number.
 */
public class HPTandemEventGenerator implements IEventGenerator {
	// Configuration
	private RemoteStreamConfig config = null;
	// Session
	private IRemoteStreamSession session = null;
	// Hand-off to current system status information
	private IRemoteStreamProviderSystemStatus systemStatusProxy = null;
	// logger
	private ILogger logger = null;
	// Reader for the current audit file
	private HPTandemFile reader = null;
	// List of HPTandemRecord objects that make up a single passed record (as in result of next())
	private List<HPTandemRecord>	currentRecordList = null;
	// Iterator for the current record list
	private ListIterator<HPTandemRecord> iterRecordList = null; 
	// A data stream cursor to hand to the reader
	private DataStreamCursor cursor = null;
	// The last record successfully processed
	private String lastRecordProcessed = null;
	// Number of events read since the last state save
	private int numEvents;

	// Associated host address
	private String hostAddress = null;
	
	/**
	 * Construct a new HPTandem event generator
	 */
	public HPTandemEventGenerator() {
		LoggerFactory.initLoggers();
		this.logger = LoggerFactory.getLogger(this.getClass());
	}
	
	@Override
	public void initialize(final RemoteStreamConfig newConfig, final IRemoteStreamSession newSession,
			final IRemoteStreamProviderSystemStatus newSystemStatusProxy) {
		this.config = newConfig;
		// Associated host address
		this.hostAddress = config.getRemoteHost().getHostAddress();
		this.session = newSession;
		this.systemStatusProxy = newSystemStatusProxy;
	}
	
	@Override
	public void startStream(final RemoteStreamReference reference) {
		if (this.reader != null) {
			return;
		}
        
		String extractedFiles = session.getStateAttributes("extractedFiles");
		int currentExtractedFile = 0;
		
		if (extractedFiles != null && extractedFiles.length() > 0) {
			// Same bracketed list format as saved by the session, e.g. "[a, b]" gives 2 entries.
			extractedFiles = extractedFiles.substring(1, extractedFiles.length() - 1);
			String[] splitted = extractedFiles.split(", ");
			currentExtractedFile = Integer.parseInt(session.getStateAttributes("currentExtractedFile"));
			// All extracted files have already been processed
			if (currentExtractedFile >= splitted.length) {
				return;
			}
            // The checkpointed audit number; empty means read from the first record.
            String skippy = session.getStateAttributes("lastRecordProcessed");
            
			if (skippy != null && skippy.length() > 0) {
            	this.lastRecordProcessed = skippy;
            } else {
            	this.lastRecordProcessed = "";
            }
		} else {
			this.lastRecordProcessed = "";
		}
	    
		File localFile = null;
			    
		if (reference.getExtractedFiles().isEmpty()) {
			localFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
		} else {
			localFile = new File(config.getLocalDir() + "/" +
					reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
		}

		if (localFile.exists() && localFile.canRead()) {
			try {
				this.reader = new HPTandemFile();
				// Prepare a cursor on the selected file; this does a fair amount of work
				this.cursor = this.reader.iterateFile(localFile.getAbsolutePath());

				// If it's necessary, skip records
				if (lastRecordProcessed.length() > 0) {
					HPTandemRecord rec;
					do {
						rec = this.reader.next(this.cursor);
					} while (!((rec == null) || (rec.getAuditNumber().stringifyAuditNumber().equals(lastRecordProcessed))));
				}
	            // Writes the resume point back so the saveState below keeps it.
	            this.session.setStateAttribute("lastRecordProcessed", lastRecordProcessed);
				this.session.setStateAttribute("stream", "started");
	            this.session.setStateAttribute("localFile", reference.getLocalFile());
	            this.session.saveState();
	            
	        } catch (FileNotFoundException fnfe) {
	        	// Clearing reader lets a later startStream call try again.
	        	this.reader = null;
	        	logger.warn("Tried to process file %s but it was deleted prior to processing.",
	        			new Object[]{localFile.getAbsolutePath()});
	        	return;
	        } catch (Exception e) {
	        	this.reader = null;
	        	if (this.cursor != null) {
	        		this.cursor.close();
	        		this.cursor = null;
	        	}
	        	logger.warn("An error occurred when trying to process file %s (%s).",
	        			new Object[]{localFile.getAbsolutePath(), e.getLocalizedMessage()});
	        	logger.debug(e);
	        	return;
	        }
		}
	}
	
	@Override
	public void stopStream(final RemoteStreamReference reference) {
        // State is saved before the reader is closed. The cursor is closed only together with a
        // non-null reader.
        this.session.setStateAttribute("stream", "stopped");
        this.session.saveState();
        
        if (reader != null) {
        	reader.close();
        	reader = null;
        	if (this.cursor != null) {
        		this.cursor.close();
        		this.cursor = null;
        	}
        }
	}
	
	/**
	 * Reads the next record from the reader and collects it and its nested records
	 * into the internal list.
	 * @return The first HPTandemRecord in the list, or null if there is no reader
	 * or the file has no more records
	 */
	private HPTandemRecord updateRecordIterator() throws Exception {
		// What we're going to return
		HPTandemRecord	retval = null;
		// Get a record with the reader
		HPTandemRecord tempRecord = (this.reader == null) ? null : this.reader.next(this.cursor);
		
		// If we got something back, we want to parse the list into a local list
		if (tempRecord != null) {
			// Collects every HPTandemRecord met during the visit, nested ones included, into
			// currentRecordList.
			IElementVisitor v = new IElementVisitor() {
				public void onEnterElement(HPTandemElement element) {
					if (element instanceof HPTandemRecord) {
						currentRecordList.add((HPTandemRecord)element);
					}
				}
				public void onLeaveElement(HPTandemElement element) {}
			};
			// Must be created before visit, because the visitor appends to this field.
			this.currentRecordList = new ArrayList<HPTandemRecord>();
			tempRecord.visit(v);
			this.iterRecordList = this.currentRecordList.listIterator();
			// If the visit added no record, next throws; nextEvent reports that as a
			// RemoteStreamException.
			retval = this.iterRecordList.next();
		}
		
		return retval;
	}
	
	/**
	 * Gets a String payload representation of the provided HPTandemRecord.
	 * @param rec  The HPTandemRecord to translate to a payload
	 * @return  The payload for this HPTandemRecord
	 */
	private String createPayloadStringFromRecord(HPTandemRecord rec) {
		StringBuffer builder = new StringBuffer();
		// Tries the translated map first. If a field can't be translated, the record is collected
		// again untranslated, and a second failure is ignored.
		IParameterMap map = new TranslatedParameterMap();
		try {
			rec.collectParameters(map);
		} catch (NoTranslationAvailableException e) {
			// Fall back to basic parameters
			map = new BasicParameterMap();
			try {
				rec.collectParameters(map);
			} catch (NoTranslationAvailableException e1) {}
			// Warn that the record could not be translated
			logger.warn("Host: %s / File: %s / Record: %s / Sequence: %d - Payload contained a field that could not be translated (%s, %d). Defaulting to untranslated mode.",
					new Object[]{hostAddress, reader.getFilename(), rec.getAuditNumber(), rec.getSequenceCount(), e.getName(), e.getValue()});
		}
		// The static HPTandemHostname field for finding associated log source use
		builder.append("HPTandemHostname=");
		builder.append(this.hostAddress);
		// Description of audit file for troubleshooting
		builder.append("\tauditFileName=");
		builder.append(this.reader.getFilename());
		// Both map types are read through BasicParameterMap, so TranslatedParameterMap has to be
		// one. Every value must be non-null.
		for (Map.Entry<String, Object> ent : ((BasicParameterMap)map).getParameterMap().entrySet()) {
			builder.append("\t");
			builder.append(ent.getKey());
			builder.append("=");
			builder.append(ent.getValue().toString());
		}
		
		return builder.toString();
		
	}
	
	@Override
	public byte[] nextEvent(final RemoteStreamReference reference) throws RemoteStreamException {

		HPTandemRecord record = null;
		
		try {
			// Attempt to get from an already-set list iterator
			if (this.iterRecordList != null && this.iterRecordList.hasNext()) {
				record = this.iterRecordList.next();
			} else {
				record = this.updateRecordIterator();
			}
			
			if (record == null) {
				// If the record was null, our file has ended
				if (this.reader != null) {
					this.reader.close();
					this.reader = null;
					if (this.cursor != null) {
						this.cursor.close();
						this.cursor = null;
					}
					this.iterRecordList = null;
				}
				// Handle the situation when we start processing the next file.
				File oldFile = null;
				File newFile = null;
				// An empty extracted file list means only one remote file has to be processed.
				// After that the file is deleted and null is returned.
				if (reference.getExtractedFiles().isEmpty()) {
					oldFile  = new File(this.config.getLocalDir() + "/" + reference.getLocalFile());
					int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ?
							0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
					session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
					this.numEvents = 0;
				} else {
					// Move on to the next file of the extracted file list.
					int fileIndex = reference.getCurrentExtractedFile();
					oldFile = new File(this.config.getLocalDir() + "/" +
							reference.getExtractedFiles().get(fileIndex));
					
					++fileIndex;
					
					// Are there still files to process
					if (fileIndex < reference.getExtractedFiles().size()) {
						newFile = new File(this.config.getLocalDir() + "/" +
								reference.getExtractedFiles().get(fileIndex));
						
						this.reader = new HPTandemFile();
						// A new file starts with no resume point, so no records are skipped.
						this.cursor = this.reader.iterateFile(newFile.getAbsolutePath());
						
						reference.setCurrentExtractedFile(fileIndex);
						// Read the first record of the new file
						record = this.updateRecordIterator();
					} else {
						int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ?
								0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
						session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
					}
					
					// The checkpoint belongs to the finished file, so it is cleared.
					session.setStateAttribute("lastRecordProcessed", "");
					this.session.setStateAttribute("currentExtractedFile", String.valueOf(fileIndex));
				}
				// Time to delete the old file.
				if (oldFile.exists()) {
					// The finished file is deleted only after the next one has been opened.
					oldFile.delete();
				}
				
				this.session.saveState();

			}
			
			// If at this point we still haven't set record, we're out of records
			if (record == null) {
				return null;
			}
			
			byte[] result = null;
			
			result = createPayloadStringFromRecord(record).getBytes("UTF-8");
				
			this.numEvents++;
			// Checkpoints the audit number every 100 events. It is persisted every 10000 events,
			// on a file change, or on start and stop.
			if (this.numEvents % 100 == 0) {                
				this.session.setStateAttribute("lastRecordProcessed", record.getAuditNumber().stringifyAuditNumber());
			}
			//numEvents will be reset once maximum limit of 10000 is reached.
			if (this.numEvents % 10000 == 0) {
	            this.session.saveState();
				this.numEvents = 0;
			}
			
			return result;
		} catch (IOException e) {
			// Every failure is raised as a RemoteStreamException; null is returned only at the end
			// of input.
			throw new RemoteStreamException("Reading failed due to I/O problem when trying to get the next event", e);
		} catch (Exception e) {
			throw new RemoteStreamException("Reading failed when trying to get the next event", e);
		}

	}
	
    /**
     * Forwards a status update to the system status proxy.
     */
    protected void updateRuntimeProgress (final ProviderSystemStatusLineItem item,
            final StatusType newType, final String newMessage) {
        this.systemStatusProxy.updateStatusItem(item, newType, newMessage);
    }
    
    
	
}
