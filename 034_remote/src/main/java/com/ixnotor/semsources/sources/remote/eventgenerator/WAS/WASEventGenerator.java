/*
 * Turns WebSphere log files in the configured local directory into events, one byte array per log
 * entry, and tracks a character offset so reading can resume later. initialize supplies config,
 * session and status proxy and must come first. startStream opens a BufferedLineReader on the
 * local file or the current extracted file and skips the characters stored in the session.
 * nextEvent groups each header line matched by the pattern with the continuation lines after it,
 * holding the next header in residual for the following call. At end of file it deletes the
 * finished file, moves to the next extracted file or advances remoteFileIndex, and saves state.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.WAS;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WASEventGenerator implements IEventGenerator {
    // message data format for WebSphere log lines
    private final String EVENT_REGEX_STRING = "^\\[(\\d{1,2}/\\d{1,2}/\\d{2}\\s+\\d{1,2}:\\d{2}:\\d{2}:\\d{3}\\s[A-Z]{3})\\]" // timestamp, e.g. 18/03/10 8:10:19:503 GMT
                                                + "(\\s{1}\\w{8}\\s{1}"  // 8 character tag
                                                + "(.{14})" // 14 character field
                                                + "(\\w{1}))?" // event type
                                                + "(\\s+[a-zA-Z0-9\\.]+\\s+)?" // thread class
                                                + "([a-zA-Z0-9\\.]+\\s+)?" // optional following name
                                                + "((\\s+)?([A-Z0-9]{8,12}:))?"; // optional message id
    
    /**
     * Group 1 is the timestamp, group 4 the one-character event type and group 9 the message id
     * with its colon. Groups 2 to 9 are optional, so an unmatched one yields null, which
     * StringBuilder.append writes as the text null. find() is used with a ^ anchor, so a header
     * must match from the start of the line.
     */
    private final Pattern EVENT_PATTERN = Pattern.compile(EVENT_REGEX_STRING);
    /**
     * A line equal to this text is never part of an event; its length goes to skipChars and it
     * ends any event being built.
     */
    private final String EXCLUSION_STRING = "************ Start Display Current Environment ************";
    private ILogger logger = null;
    /**
     * A header line already read that begins the next event; nextEvent uses it before reading
     * again, with residualLength holding its character count for charCount.
     */
    private String residual;
    private int residualLength;
    private BufferedLineReader reader;
    /**
     * Characters before the start of the next event in the current file: restored in startStream,
     * reset to 0 on each new file, and grown by lines skipped outside events and by each returned
     * event's length.
     */
    private long skipChars = 0;
    private RemoteStreamConfig config = null;
    private IRemoteStreamSession session = null;
    private IRemoteStreamProviderSystemStatus systemStatusProxy = null;
    /**
     * Counts returned events to pace state writes; it restarts at each 10000th event and when a
     * non-extracted file ends.
     */
    private int numEvents = 0;

    /**
     * The logging framework is set up before this class's logger is fetched; nextEvent logs
     * unexpected exceptions with it.
     */
    public WASEventGenerator() {
        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(this.getClass());
    }

    /**
     * Must run before the other methods, which all use session or config; config supplies the
     * local directory that file names are resolved against.
     */
    @Override
    public void initialize(RemoteStreamConfig newConfig, IRemoteStreamSession newSession, IRemoteStreamProviderSystemStatus newSystemStatusProxy) {
        config = newConfig;
        session = newSession;
        systemStatusProxy = newSystemStatusProxy;
    }

    @Override
    public void startStream(RemoteStreamReference reference) {
        // An open reader means the stream is running, so a second call neither reopens the file
        // nor rewinds its offset.
        if (reader != null) {
            return;
        }

        // extractedFiles is stored as a bracketed, comma-space separated list, e.g. [a.log,
        // b.log], which gives two entries; when it is set, currentExtractedFile must hold an
        // integer, because that parse is outside any try.
        String extractedFiles = session.getStateAttributes("extractedFiles");
        if(extractedFiles != null && extractedFiles.length() > 0){
            extractedFiles = extractedFiles.substring(1, extractedFiles.length() - 1); //delete brackets
            String[] splitted = extractedFiles.split(", ");
            int currentExtractedFile = Integer.parseInt(session.getStateAttributes("currentExtractedFile"));
            reference.setCurrentExtractedFile(Integer.parseInt(session.getStateAttributes("currentExtractedFile")));
            String skippy = session.getStateAttributes(IWASAttributeKeys.STATE_ATTRIB_SKIP_CHARS);
            
            // With entries [a.log, b.log] and currentExtractedFile 2 every file has been read, so
            // no reader is opened and nextEvent returns null.
            if(currentExtractedFile >= splitted.length) {
                return; // all extracted files have been finished
            } else { 
                // A stored offset that cannot be parsed falls back to reading the file from its
                // start.
                try {
                    if(skippy != null) {
                        skipChars = Long.parseLong(skippy);
                    } else {
                        skipChars = 0;
                    }
                } catch (Exception e) {
                    skipChars = 0;  
                }
            }
        } else { 
            skipChars = 0L;
        }          
        
        File localFile = null;
        // The file opened comes from the reference's list; the session supplies only the index and
        // the offset.
        if(reference.getExtractedFiles().isEmpty()){
            localFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
        }else{
            localFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));    
        }

        // A missing or unreadable file leaves reader null, so nextEvent returns null until a later
        // startStream succeeds.
        if (localFile.exists() && localFile.canRead()) {
            try {
                reader = new BufferedLineReader(localFile);

                if (skipChars > 0) {
                    reader.skip(skipChars);
                }

                // Storing the offset and the started marker right after the skip makes the saved
                // state match where reading begins.
                session.setStateAttribute(IWASAttributeKeys.STATE_ATTRIB_SKIP_CHARS, String.valueOf(skipChars));
                session.setStateAttribute("stream", "started");
                session.setStateAttribute("localFile", reference.getLocalFile());
                session.saveState();
            } catch (FileNotFoundException fnfe) {
                // The constructor failed, so no reader exists and the stream stays not started.
                reader = null;
            } catch (IOException ioe) {
                // Any other I/O failure, including one during the skip, closes the reader and
                // records the stream as stopped.
                stopStream(reference);
            }
        }
    }

    @Override
    public void stopStream(RemoteStreamReference reference) {
        // The stopped marker is saved before closing, and the finally clears reader even when
        // close fails, so a later startStream can reopen the file.
        try {
            session.setStateAttribute("stream", "stopped");
            session.saveState();

            if (reader != null) {
                reader.close();
            }
        } catch (IOException ioe) {
            // do nothing
        } finally {
            reader = null;
        }
    }

    @Override
    public byte[] nextEvent(RemoteStreamReference reference) throws RemoteStreamException {
        // The stream is stopped or its last file is done.
        if (reader == null) {
            return null;
        }
        try {
            // Each pass takes the held residual header or the next line. The first header starts
            // the event and continuation lines are appended. A second header, the exclusion line
            // inside an event, or end of input ends the event. charCount totals the characters of
            // the event's own lines.
            StringBuilder event = new StringBuilder();
            boolean inEvent = false;
            boolean done = false;
            boolean foundResidual = false;
            int charCount = 0;
            String line = "";

            while (!done) {

                // The residual line is this event's header; its length comes from residualLength,
                // and foundResidual stops the header branch from adding it a second time.
                if (residual != null) {
                    foundResidual = true;
                    line = residual;
                    charCount = residualLength;
                    residual = null;
                    residualLength = 0;
                } else {
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        throw e;
                    }
                    // End of the current file: close it, zero the offset for what is read next,
                    // and either open the next extracted file or finish this remote file.
                    if (line == null) {
                        reader.close();
                        reader = null;
                        
                        File oldFile = null;
                        File newFile = null;
                        
                        skipChars = 0L;
                        
                        if(reference.getExtractedFiles().isEmpty()){
                            oldFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
                            
                            // remoteFileIndex counts finished remote files; a missing attribute
                            // counts as 0, so the first finished file stores 1.
                            int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ? 0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
                            session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
                            numEvents = 0;
                        } else{

                            int fileIndex = reference.getCurrentExtractedFile();
                            oldFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(fileIndex));

                            //check if more files are expected
                            fileIndex++;

                            // With two extracted files and index 0, index 1 is opened and its
                            // first line continues this pass; with index 1, fileIndex becomes 2,
                            // the remote file is counted as finished and reader stays null.
                            if(fileIndex < reference.getExtractedFiles().size()){
                                newFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(fileIndex));
                                reader = new BufferedLineReader(newFile);

                                reference.setCurrentExtractedFile(fileIndex);
                                // This line is handled in the same pass, so a non-header line here
                                // is appended to an event begun in the previous file.
                                line = reader.readLine();
                            }else{
                                int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ? 0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
                                session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
                            }

                            // A stored index of 2 with two entries is what makes a later
                            // startStream return without opening a file.
                            session.setStateAttribute(IWASAttributeKeys.STATE_ATTRIB_SKIP_CHARS, "0");
                            session.setStateAttribute("currentExtractedFile", String.valueOf(fileIndex));
                        }

                        // The finished file is deleted whether or not another file follows, and
                        // the state is then saved with the new index.
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                        session.saveState();
                    }
                }
                // A null line here means the last file ended, so the loop stops and whatever was
                // gathered is returned.
                if (line != null) {
                    Matcher eventMatcher = EVENT_PATTERN.matcher(line);
                    // Only the first matching line in a call opens the event; a later match is
                    // kept as residual with its length and ends this event uncounted.
                    if (eventMatcher.find()) {
                        if (!inEvent) {
                            inEvent = true;

                            // The event is one tab-separated record: EVENT_TIME, EVENT_ID and
                            // EVENT_TYPE from the pattern groups, then RAW_EVENT with the header
                            // and any continuation lines joined by newlines.
                            event.append("WebSphere::");

                            event.append("EVENT_TIME=");
                            event.append(eventMatcher.group(1));
                            event.append("\t");

                            event.append("EVENT_ID=");
                            event.append(eventMatcher.group(9));
                            event.append("\t");

                            event.append("EVENT_TYPE=");
                            event.append(eventMatcher.group(4));
                            event.append("\t");

                            event.append("RAW_EVENT=");
                            event.append(line);
                            if (!foundResidual) {
                                charCount += reader.getLastLineCharLength();
                            }
                        } else {
                            // Indicates start of new event
                            residual = line;
                            residualLength = reader.getLastLineCharLength();
                            done = true;
                        }
                    } else if (line.equals(EXCLUSION_STRING)) {
                        // the environment dump header is skipped and ends the current event
                        skipChars += reader.getLastLineCharLength();
                        if (inEvent) {
                            done = true;
                        }
                    } else if (inEvent) {
                        // Continuation lines belong to the event, so their length goes to
                        // charCount rather than skipChars.
                        charCount += reader.getLastLineCharLength();
                        event.append("\n");
                        event.append(line);
                    } else {
                        //we are not in an event, so just keep updating skipped chars
                        skipChars += reader.getLastLineCharLength();
                    }
                } else {
                    done = true;
                }
            }

            // An empty builder means no header was found before input ran out, so null is
            // returned.
            if (event.length() > 0) {
                this.numEvents++;

                // The offset stored at each hundredth event is taken before this event's
                // characters are added, so it marks where this event starts.
                if (this.numEvents % 100 == 0) {
                    session.setStateAttribute(IWASAttributeKeys.STATE_ATTRIB_SKIP_CHARS, String.valueOf(skipChars));
                }

                // The state is saved every 10000 events, after which the count restarts; file
                // changes also save.
                if (this.numEvents % 10000 == 0) {
                    session.saveState();
                    numEvents = 0;
                }

                // The offset moves past this event's lines, e.g. 500 skipped plus a 120-character
                // event gives 620, where a held residual header begins.
                skipChars += charCount;

                return event.toString().getBytes("UTF-8");
            } else {
                return null;
            }
        } catch (IOException e) {
            // I/O failures reach the caller as RemoteStreamException; any other exception, such as
            // an unparsable remoteFileIndex, is logged at debug level and yields null.
            throw new RemoteStreamException("reading failed", e);
        } catch (Exception e) {
            logger.debug("An exception was thrown while generating an event.", e);
            return null;
        }
    }

    /**
     * Updates the given status item of the provider system status.
     *
     * @param item the item to update.
     * @param newType the {@link StatusType} of the provider.
     * @param newMessage the new message corresponding to this {@link
     * StatusType}.
     */
    protected void updateRuntimeProgress(ProviderSystemStatusLineItem item, StatusType newType, String newMessage) {
        systemStatusProxy.updateStatusItem(item, newType, newMessage);
    }
}
