package com.ixnotor.semsources.sources.remote.eventgenerator.fairwarning;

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

/**
 * Turns each line of a tilde-delimited FairWarning file into one "FairWarning::" name=value
 * payload, taking column names from the file's first line. Progress is kept in session attributes
 * so a restarted stream can resume in the middle of a file.
 */
public class FairWarningEventGenerator implements IEventGenerator {
    // Header delimiter is a tilde (~)
    private static final String HEADER_SPLIT_DELIMITER = "~";
    // Delimiter between the values of an event
    private static final char EVENT_SPLIT_DELIMITER = '~';
    // And object for reading a file and line-iteration capabilities
    private BufferedLineReader reader;
    // Logger
    private ILogger logger = null;
    // Long internal value tracking the skipped chars within the current file, so that
    // a stopped stream can resume in the middle of the file.
    private long skipChars = 0;
    // Stores the split header values
    private String[] headerSplit = null;
    // Configuration
    private RemoteStreamConfig config = null;
    // Session
    private IRemoteStreamSession session = null;
    // Hand-off to current system status information
    private IRemoteStreamProviderSystemStatus systemStatusProxy = null;
    // Number of events read since the last state save
    private int numEvents = 0;
    
    
    
    /**
     * Construct the class.
     */
    public FairWarningEventGenerator () {
        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(this.getClass());
    }
    
    @Override
    public void initialize(final RemoteStreamConfig newConfig, final IRemoteStreamSession newSession,
            IRemoteStreamProviderSystemStatus newSystemStatusProxy) {
        this.config = newConfig;
        this.session = newSession;
        this.systemStatusProxy = newSystemStatusProxy;
    }
    
    
    @Override
    public void startStream(final RemoteStreamReference reference) {
        
        if (reader != null) {
            // Is a stream already flowing?
            return;
        }
        
        
        
        // Resume from the extracted files list stored in the session, if there is one
        String extractedFiles = session.getStateAttributes("extractedFiles");
        int currentExtractedFile;
        if (extractedFiles != null && extractedFiles.length() > 0) {
            // The stored list is expected in bracketed form, e.g. "[a.log, b.log]". Dropping the
            // first and last chars and splitting on ", " gives 2 entries.
            extractedFiles = extractedFiles.substring(1, extractedFiles.length() - 1);
            String[] splitted = extractedFiles.split(", ");
            // currentExtractedFile must be stored whenever extractedFiles is; a missing or
            // non-numeric value throws out of startStream.
            currentExtractedFile = Integer.parseInt(session.getStateAttributes("currentExtractedFile"));
            reference.setCurrentExtractedFile(Integer.parseInt(session.getStateAttributes("currentExtractedFile")));
            
            // All extracted files have already been processed
            if (currentExtractedFile >= splitted.length) {
                return;
            }
            
            String skippy = session.getStateAttributes("skipChars");
            
            try {
                // Restore the skipped char count from the session state
                if (skippy != null) {
                    skipChars = Long.parseLong(skippy);
                } else {
                    skipChars = 0;
                }
            } catch (Exception e) {
                skipChars = 0;
            }
            
            // A saved count of 0 means no progress was recorded, so the header length becomes the
            // skip. A nonzero saved count already includes the header.
            if (skipChars == 0) {
                skipChars = getAndSplitHeader(reference);
            } else {
                // This call is only required to collect headerSplit info. This will help to split
                // the event based on Delimiter configure for this file.
                getAndSplitHeader(reference);
            }
        } else {
            // Read the header and skip past it
            skipChars = getAndSplitHeader(reference);
        }
        
        File localFile = null;
        
        // Must pick the same file as getAndSplitHeader, or the header and the data come from
        // different files.
        if (reference.getExtractedFiles().isEmpty()) {
            localFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
        } else {
            localFile = new File(config.getLocalDir() + "/" +
                    reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
        }
        
        
        // A missing or unreadable file leaves reader null, so a later startStream call tries
        // again.
        if (!localFile.exists() || !localFile.canRead()) { 
            return;
        }
        
        try {
            if (reader != null) {
                reader.close();
            }
            this.reader = new BufferedLineReader(localFile);
            
            // Also, skip the header
            if (skipChars > 0) {
                reader.skip(skipChars);
            }
            // Persists the starting offset at once, so a restart before the first checkpoint
            // resumes from the same place.
            session.setStateAttribute("skipChars", String.valueOf(skipChars));
            session.setStateAttribute("stream", "started");
            session.setStateAttribute("localFile", reference.getLocalFile());
            
            session.saveState();
            
        } catch (FileNotFoundException fnfe) {
            reader = null;
        } catch (IOException e) {
            stopStream(reference);
        }
        
    }
    
    /**
     * State is saved before the reader is closed. The finally block clears reader even if close
     * throws, so startStream can reopen.
     */
    @Override
    public void stopStream(final RemoteStreamReference reference) {
        try {
            if (reader != null) {
                session.setStateAttribute("skipChars", String.valueOf(skipChars));
            }
            session.setStateAttribute("stream", "stopped");
            session.saveState();
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            return;
        } finally {
            reader = null;
        }
    }
    
    
    @Override
    public byte[] nextEvent(final RemoteStreamReference reference) throws RemoteStreamException {
        
        String line = null;
        
        
        try {
            line = reader.readLine();
            
            if (line == null) {
                // Close the reader in case we need it on another file.
                reader.close();
                // Handle the situation when we start processing the next file.
                File oldFile = null;
                File newFile = null;
                // The offset is per file, so it restarts at 0 for whichever file comes next.
                skipChars = 0;
                // An empty extracted file list means only one remote file has to be processed.
                // After that the file is deleted and null is returned.
                if (reference.getExtractedFiles().isEmpty()) {
                    oldFile  = new File(config.getLocalDir() + "/" + reference.getLocalFile());
                    // A missing counter counts as 0, so the first finished file stores "1".
                    int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ?
                            0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
                    session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
                    
                    numEvents = 0;
                } else {
                    // Move on to the next file of the extracted file list.
                    int fileIndex = reference.getCurrentExtractedFile();
                    oldFile = new File(config.getLocalDir() + "/" +
                            reference.getExtractedFiles().get(fileIndex));
                    ++fileIndex;
                    // Are there still files to process
                    if (fileIndex < reference.getExtractedFiles().size()) {
                        newFile = new File(config.getLocalDir() + "/" +
                                reference.getExtractedFiles().get(fileIndex));
                        this.reader = new BufferedLineReader(newFile);
                        reference.setCurrentExtractedFile(fileIndex);
                        // Retrieve the next header split set
                        skipChars = getAndSplitHeader(reference);
                        line = reader.readLine();
                        
                    } else {
                        int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ?
                                0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
                        session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
                    }
                    // Saves the new file's header length as its resume offset.
                    session.setStateAttribute("skipChars", String.valueOf(skipChars));
                    session.setStateAttribute("currentExtractedFile", String.valueOf(fileIndex));
                }
                // Time to delete the old file.
                if (oldFile.exists()) {
                    // The finished file is deleted only after the next one has been opened.
                    oldFile.delete();
                }
                
                session.saveState();
            }
            
            
            if (line == null) {
                // No more lines to read
                return null;
            }
            
            // Adds the consumed line's chars so that the offset always points just past the last
            // returned event.
            skipChars += reader.getLastLineCharLength();
            
            numEvents++;
            // Every 100 events the offset is written to the attributes. It is only persisted by
            // saveState every 10000 events, on a file change, or on start and stop.
            if (numEvents % 100 == 0) {                
                session.setStateAttribute("skipChars", String.valueOf(skipChars));
            }
            //numEvents will be reset once maximum limit of 10000 is reached.
            if (numEvents % 10000 == 0) {
                session.saveState();
                numEvents = 0;
            }
            
            
            // Now dissect the payload-provided values
            String[] eventSplit = new String[headerSplit.length];
            StringBuffer temp = new StringBuffer();
            int valueCounter = 0;
            
            // For example, "a~~c" with three header columns gives ["a", "", "c"]. Empty values are
            // dropped below.
            for (int j = 0; j < line.length(); j++) {
                if (line.charAt(j) != EVENT_SPLIT_DELIMITER) {
                    temp.append(line.charAt(j));
                }
                else {
                    if (valueCounter < eventSplit.length) {
                        eventSplit[valueCounter++] = temp.toString();
                    }
                    temp.setLength(0);
                }
            }
            
            // The last value of the line has no trailing delimiter,
            // e.g. 15 columns are separated by only 14 delimiters.
            
            if (temp.length() > 0 && valueCounter < eventSplit.length) {
                eventSplit[valueCounter] = temp.toString();
            }
            
            
            
            
            // Build this event
            StringBuffer payload = new StringBuffer();
            payload.append("FairWarning::");
            
            for (int i = 0; i < headerSplit.length; i++) {
                // Only non-empty columns appear, so the field count varies per event. Values are
                // trimmed; names are not.
                if (eventSplit[i] != null && !("".equals(eventSplit[i]))) {
                    payload.append(headerSplit[i] + "=" + eventSplit[i].trim() + "\t");
                }
            }
            
            // Always the reference's local file name, even while reading an extracted file.
            payload.append("FileName=" + reference.getLocalFile());
            return payload.toString().getBytes("UTF-8");
            
        } catch (IOException e) {
            // I/O failures are raised. Any other failure is only logged at debug and returns null,
            // the same value as end of input.
            throw new RemoteStreamException("reading failed", e);
        } catch (Exception e){
            logger.debug(e);
            return null;
        }
    }
    
    
    /**
     * Read off the header values of a FairWarning file.
     * @param reference  The reference to the line-delimited file.
     * @return  The number of header chars to skip, or -1 if the header could not be read
     */
    private int getAndSplitHeader(final RemoteStreamReference reference) {
        String header;
        int sigChars = 0;
        File localFile = null;
        
        if (reference.getExtractedFiles().isEmpty()) {
            localFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
        } else {
            localFile = new File(config.getLocalDir() + "/" +
                    reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
        }
        
        if (!localFile.exists() || !localFile.canRead()) {
            return sigChars;
        }
        
        try {
            if (reader != null) {
                reader.close();
            }
            this.reader = new BufferedLineReader(localFile);
            header = "";
            // An empty file yields null here; the split then fails and -1 is returned.
            header = reader.readLine();
            sigChars += reader.getLastLineCharLength();
            
            // split drops trailing empty strings. For example, "a~b~c" gives 3 names and "a~b~"
            // gives 2, so the length is 0 only for a header made of tildes alone.
            headerSplit = header.split(HEADER_SPLIT_DELIMITER);
            
            if (headerSplit.length == 0) {
                logger.error("Could not parse Fair Warning header [" + header + "]. Zero delimiters [" + HEADER_SPLIT_DELIMITER + "] were found.");
                return -1;
            }
            else {
                logger.debug("Successfully parsed Fair Warning header [" + header + "]. " + headerSplit.length +
                        " values using the delimiter [" + HEADER_SPLIT_DELIMITER + "] were found.");
                return sigChars;
            }
            
        } catch (FileNotFoundException fnfe) {
            reader = null;
            logger.debug(fnfe);
            return -1;
            
        } catch (IOException e) {
            stopStream(reference);
            logger.debug(e);
            return -1;
        } catch (Exception e) {
            stopStream(reference);
            logger.debug(e);
            return -1;
        }
        
    }
    
    
    
    /**
     * Forwards a status update to the system status proxy.
     */
    protected void updateRuntimeProgress (final ProviderSystemStatusLineItem item,
            final StatusType newType, final String newMessage) {
        systemStatusProxy.updateStatusItem(item, newType, newMessage);
    }
    
    
}
