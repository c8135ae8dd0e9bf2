/*
 * Extracts Base64 payloads from QRadar event export files, taking the text between each start and
 * end tag, which may span lines, and returns it decoded as one event. initialize supplies config,
 * session and status proxy. startStream opens the local or current extracted file and skips the
 * characters stored in the session, and stopStream marks the stream stopped and drops the reader.
 * nextEvent scans for a start tag and moves to the next extracted file at end of input.
 * finalizeString decodes the payload and paces writes of skipChars to the session.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.export;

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

import org.apache.commons.codec.binary.Base64;

public class QRadarEventExportEventGenerator implements IEventGenerator {

    private static final ILogger logger
            = FrameworksContext.getInstance().getLogger(QRadarEventExportEventGenerator.class);
    /**
     * A payload may start mid-line and end on a later line; only the text strictly between the
     * tags is kept.
     */
    private static final String START_TAG = "<payloadAsBase64>";
    private static final String END_TAG = "</payloadAsBase64>";
    private BufferedLineReader reader;
    /**
     * Characters read in the current file, counted line by line as tags are sought and payloads
     * gathered, so after an event it points just past the line holding the end tag.
     */
    private long skipChars = 0;
    private RemoteStreamConfig config = null;
    private IRemoteStreamSession session = null;
    private IRemoteStreamProviderSystemStatus systemStatusProxy = null;
    private Base64 base64 = new Base64();
    /**
     * Counts decoded events to pace state writes, restarting at each 10000th.
     */
    private int numEvents = 0;

    @Override
    public void initialize(RemoteStreamConfig newConfig, IRemoteStreamSession newSession, IRemoteStreamProviderSystemStatus newSystemStatusProxy) {
        config = newConfig;
        session = newSession;
        systemStatusProxy = newSystemStatusProxy;
    }

    @Override
    public void startStream(RemoteStreamReference reference) {
        // An open reader means the stream is running, so the call leaves the reader and its offset
        // alone.
        if (reader != null) {
            return;
        }

        // Stored as a bracketed list such as [a.xml, b.xml]; an index at or past the entry count
        // means every extracted file is done.
        String extractedFiles = session.getStateAttributes("extractedFiles");
        if (extractedFiles != null && extractedFiles.length() > 0) {
            extractedFiles = extractedFiles.substring(1, extractedFiles.length() - 1); //delete brackets
            String[] splitted = extractedFiles.split(", ");
            int currentExtractedFile = Integer.parseInt(session.getStateAttributes("currentExtractedFile"));
            reference.setCurrentExtractedFile(Integer.parseInt(session.getStateAttributes("currentExtractedFile")));
            String skippy = session.getStateAttributes(IQRadarEventExportAttributeKeys.STATE_ATTRIB_SKIP_CHARS);

            if (currentExtractedFile >= splitted.length) {
                return; // all extracted files have been finished
            } else {
                try {
                    if (skippy != null) {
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
        // The name comes from the reference's list, at the currentExtractedFile index copied from
        // the session just above.
        if (reference.getExtractedFiles().isEmpty()) {
            localFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
        } else {
            localFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
        }
        if (logger.isDebugEnabled()) {
          logger.debug("starting stream on local file [%s]", new Object[]{localFile.getAbsoluteFile()});
        }
        // Without a readable file reader stays null, so nextEvent fails on it and reports a
        // RemoteStreamException.
        if (localFile.exists() && localFile.canRead()) {
            try {
                reader = new BufferedLineReader(localFile);

                if (skipChars > 0) {
                    reader.skip(skipChars);
                }

                // The offset and started marker are saved right after the skip, matching where
                // reading begins.
                session.setStateAttribute(IQRadarEventExportAttributeKeys.STATE_ATTRIB_SKIP_CHARS, String.valueOf(skipChars));
                session.setStateAttribute("stream", "started");
                session.setStateAttribute("localFile", reference.getLocalFile());
                session.saveState();
            } catch (FileNotFoundException fnfe) {
                reader = null;
            } catch (IOException ioe) {
                stopStream(reference);
            }
        }
    }

    @Override
    public void stopStream(RemoteStreamReference reference) {
        // The stopped marker is saved before closing, and reader is cleared even if close fails,
        // so startStream can reopen the file.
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

    /**
     * Every line read, including the one holding the tag, adds to skipChars; for the line
     * <payloadAsBase64>QUJD it returns QUJD, and at end of input null.
     */
    private String proceedUntilStartTag() throws Exception {
        String line = null;
        while ((line = reader.readLine()) != null) {
            this.skipChars += reader.getLastLineCharLength();
            int startTagIndex = line.indexOf(START_TAG);
            if (startTagIndex != -1) {
                return line.substring(startTagIndex + START_TAG.length());
            }
        }
        return null;
    }

    /**
     * Appends whole lines until one holds the end tag, then only the text before it; a first line
     * QUJD</payloadAsBase64> adds just QUJD. The first line was already counted by
     * proceedUntilStartTag, so only lines read here add to skipChars.
     */
    private void appendUntilEndTag(String line, StringBuilder sb) throws Exception {
        while (line != null) {
            int endTagIndex = line.indexOf(END_TAG);
            if (endTagIndex != -1) {
                sb.append(line.substring(0, endTagIndex));
                return;
            }
            sb.append(line);
            line = reader.readLine();
            this.skipChars += reader.getLastLineCharLength();
        }
    }

    /**
     * At end of file, as the other generators do: moves on to the next extracted file, else counts
     * the remote file as done; deletes the finished file and saves the state.
     * @return the text after the first start tag of the next extracted file, or null
     */
    private String nextEventFromNextFile(RemoteStreamReference reference) throws Exception {
        reader.close();
        String line = null;
        skipChars = 0;
        // i - 1 is the finished extracted file; with no extracted files the finished file is the
        // local file instead.
        int i = reference.getCurrentExtractedFile() + 1;
        File oldFile = new File(config.getLocalDir() + "/" + (reference.getExtractedFiles().isEmpty()
                ? reference.getLocalFile() : reference.getExtractedFiles().get(i - 1)));
        if (i < reference.getExtractedFiles().size()) {
            reader = new BufferedLineReader(new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(i)));
            reference.setCurrentExtractedFile(i);
            // Only one file ahead is tried: if it holds no start tag, null is returned and that
            // file stays current.
            line = proceedUntilStartTag();
        } else {
            int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ? 0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
            session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
        }
        // The index and a zero offset are stored only for an extracted list; the local-file case
        // only advances remoteFileIndex.
        if (!reference.getExtractedFiles().isEmpty()) {
            session.setStateAttribute(IQRadarEventExportAttributeKeys.STATE_ATTRIB_SKIP_CHARS, "0");
            session.setStateAttribute("currentExtractedFile", String.valueOf(i));
        }
        // The finished file is deleted before the state is saved with the new index.
        if (oldFile.exists()) {
            oldFile.delete();
        }
        session.saveState();
        return line;
    }

    @Override
    public byte[] nextEvent(RemoteStreamReference reference) throws RemoteStreamException {
        try {
            String completedEvent = null;
            StringBuilder s = new StringBuilder();

            // The current file is tried first; only when it holds no further start tag does the
            // scan move to the next file.
            String line = proceedUntilStartTag();
            if (line == null) {
                line = nextEventFromNextFile(reference);
            }

            if (line != null) {
                appendUntilEndTag(line, s);
                completedEvent = s.toString();

            }

            if (completedEvent == null) {
                return null; //no start tag found before the reader ran out of lines
            }

            return finalizeString(completedEvent);

        } catch (Exception e) {
            throw new RemoteStreamException("reading failed", e);
        }
    }

    /**
     * Decodes the gathered text, then paces state writes: skipChars, already past this event's end
     * tag, is stored every 100 events, and the state is saved every 10000, after which the count
     * restarts.
     */
    protected byte[] finalizeString(String s) throws Exception {
     if (logger.isDebugEnabled()) {
       logger.debug("extracted base64 event: [%s]", new Object[]{s});
     }
        byte[] result = convertToBase64(s);
        this.numEvents++;

        if (this.numEvents % 100 == 0) {
            session.setStateAttribute(IQRadarEventExportAttributeKeys.STATE_ATTRIB_SKIP_CHARS, String.valueOf(skipChars));
        }

        if (this.numEvents % 10000 == 0) {
            session.saveState();
            numEvents = 0;
        }
     if (logger.isDebugEnabled()) {
       logger.debug("generated event: [%s]", new Object[]{new String(result)});
     }
       return result;
    }

    protected byte[] convertToBase64(String base64String) {
        // getBytes uses the platform default charset; the Base64 alphabet itself is plain ASCII.
        return base64.decode(base64String.getBytes());
    }

    /**
     * Updates the given status item of the provider system status.
     *
     * @param item the item to update.
     * @param newType the {@link StatusType} of the provider.
     * @param newMessage the new message corresponding to this {@link StatusType}.
     */
    protected void updateRuntimeProgress(ProviderSystemStatusLineItem item, StatusType newType, String newMessage) {
        systemStatusProxy.updateStatusItem(item, newType, newMessage);
    }
}
