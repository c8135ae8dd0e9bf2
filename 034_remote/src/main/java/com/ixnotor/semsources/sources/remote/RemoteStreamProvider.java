package com.ixnotor.semsources.sources.remote;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.IHeartbeatGenerator;
import com.ixnotor.semsources.sources.base.ISourceEventSink;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.eventgenerator.EventGeneratorType;
import com.ixnotor.semsources.sources.remote.preprocessor.PreprocessorType;
import com.ixnotor.semsources.sources.remote.transferprotocol.AvailableProtocols;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Base for providers that pull files from a remote host and post their contents as events. Each
 * run lists stream references, downloads and preprocesses each one, then streams it through the
 * handler.
 */
public abstract class RemoteStreamProvider extends SourceProvider {

    private IRemoteStreamHandler handler = null;
    private RemoteStreamConfig config = null;
    private IRemoteStreamSession session = null;
    private Iterator<RemoteStreamReference> references = null;
    private RemoteStreamReference streamReference = null;
    private RemoteStreamProviderSystemStatus systemStatusProxy = new RemoteStreamProviderSystemStatus();

    /**
     * The time of the last broadcast
     */
    long lastPostTime = 0;
    /**
     * The count of posts since the last throttle check
     */
    int postCount = 0;
    /**
     * The desired throttle value
     */
    int postThrottle = 100;


    // Events longer than maxBytes are truncated to sampleSize bytes before posting.
    /**
     * The MAX length that can be read off the stream, prior to truncating (bytes)
     */
    private final int maxBytes = 32000;
    /**
     * The length an oversized event is truncated to (bytes)
     */
    private final int sampleSize = 8196;
    
    
    /**
     * Children must implement this method to provide the protocol (SCP, FTP, etc.) to use to
     * initiate a downloading session.
     * 
     * @return
     *  The protocol via which downloading should proceed
     */
    protected abstract AvailableProtocols getServiceProtocol();

    /**
     * Children must implement this method to provide an IStreamHandler for downloading and processing
     * files received via a network transfer
     * 
     * @return
     *  The stream handler for processing the file
     */
    protected abstract IRemoteStreamHandler createHandler();

    /**
     * Children may override this method to provide an overriding RemoteStreamConfig implementation
     * 
     * @return
     *  An instance of RemoteStreamCOnfig or an overridden version
     */
    protected RemoteStreamConfig createConfig() {
        return new RemoteStreamConfig();
    }

    public RemoteStreamProvider() {
    }
    
    /**
     * 
     * Called on initialization to attempt to initialize provider's configuration from
     * the settings provided in the UI.  Children should override this method to perform any 
     * necessary validation and population of fields in the provided RemoteStreamConfig, see 
     * {@link com.ixnotor.semsources.sources.remote.RemoteStreamConfig}
     * 
     * @param newConfig
     *  The RemoteStreamConfig to initialize
     *  
     * @throws Exception
     */
    protected void initializeConfig(RemoteStreamConfig newConfig) throws Exception {
        newConfig.setLocalDir(getParameter("localDir"));
        newConfig.setServiceProtocol(getServiceProtocol());
        // Resolves the host during init. A name that cannot be resolved throws
        // UnknownHostException and fails initialization.
        newConfig.setRemoteHost(InetAddress.getByName(getParameter("remoteHost")));
        int portNumber = getServiceProtocol().defaultPort;
        try {
            // A missing or non-numeric remotePort keeps the protocol's default port.
            portNumber = Integer.parseInt(getParameter("remotePort"));
        } catch (Exception e) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("unable to parse port", e);
            }
        }
        newConfig.setRemotePort(portNumber);
        newConfig.setRemoteUser(getParameter("remoteUser"));
        newConfig.setRemotePass(getParameter("remotePass"));
        newConfig.setStartTime(getParameter("startTime"));
        newConfig.setRecurrence(getParameter("recurrence"));
        newConfig.setFolderSeparator(getParameter("folderSeparator"));
        boolean runOnSave = true;
        String runOnSaveString = getParameter("runOnSave");
        try {
            runOnSave = Boolean.parseBoolean(runOnSaveString);
        } catch (Exception e) {
            getLogger().warn("unable to parse boolean from [%s] value: [%s] Defaulting to true", new Object[]{"runOnSave", runOnSaveString});
        }
        newConfig.setRunOnSave(runOnSave);
        boolean runOnSaveHelper = true;
        String runOnSaveHelperString = getParameter("runOnSaveHelper");
        try {
            runOnSaveHelper = Boolean.parseBoolean(runOnSaveHelperString);
        } catch (Exception e) {
            getLogger().warn("unable to parse boolean from [%s] value: [%s] Defaulting to true", new Object[]{"runOnSaveHelper", runOnSaveHelperString});
        }
        newConfig.setRunOnSaveHelper(runOnSaveHelper);
        String remoteDir = getParameter("remoteDir");
        // ensure the remote dir ends with the folder separator
        String folderSeparator = getParameter("folderSeparator");
        // remoteDir and folderSeparator must both be present, because a null in either throws
        // here. Example: "/var/log" with "/" becomes "/var/log/".
        if (!remoteDir.endsWith(folderSeparator)) {
            remoteDir += folderSeparator;
        }
        newConfig.setRemoteDir(remoteDir);
        newConfig.setProtocol(DeviceProtocol.getByName("LogFileProtocol"));
        String protString = getParameter("protocolOverride");
        if (protString != null) {
            try {
                // A non-numeric id, or an id that getById rejects, leaves the LogFileProtocol set
                // above.
                int id = Integer.parseInt(protString);
                DeviceProtocol dp = DeviceProtocol.getById(id);
                newConfig.setProtocol(dp);
            } catch (Exception e) {
                String msg = "unable to determine configured protocol from id: [" + protString + "]... defaulting to 'LogFileProtocol'";
                getLogger().warn(msg);
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug(msg, e);
                }
            }
        }
        newConfig.setLogSourceIdentifier(getParameter("address"));
        
        // determine if a recursive pull is desired
        boolean recursive = false;
        String recursiveString = getParameter("recursive");
        try {
            recursive = Boolean.parseBoolean(recursiveString);
        } catch (Exception e) {
            getLogger().warn("unable to parse boolean from [%s] value: [%s] Defaulting to false", new Object[]{"recursive", recursiveString});
        }
        newConfig.setRecursive(recursive);
        
        String preprocessor = getParameter("processor");
        if (preprocessor != null) {
            for (PreprocessorType proc : PreprocessorType.values()) {
                // Exact, case-sensitive match on the enum name. If nothing matches, the
                // preprocessor set by createConfig is kept.
                if (proc.name().equals(preprocessor)) {
                    newConfig.setPreProcessor(proc);
                    break;
                }
            }
        }
        // get throttle value from config if it exists, otherwise use 100 eps
        String throttleVal = getParameter("epsThrottle");
        if (throttleVal != null) {
            try {
                // postThrottle is a field, so an unparsable value keeps the value in effect before
                // this init, which is 100 the first time.
                this.postThrottle = Integer.parseInt(throttleVal);
            } catch (Exception e) {
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("unable to parse throttle value, will use 100 eps");
                }
            }
        }
        
        String generatorName = getParameter("eventGenerator");
        EventGeneratorType generator = null;
        if (generatorName != null && generatorName.length() > 0) {
            generator = EventGeneratorType.getByName(generatorName);
        }
        // Both an empty name and a name getByName does not resolve fall back to LINEBYLINE.
        if (generator == null) {
            getLogger().warn("no event generator configured... defaulting to: " + EventGeneratorType.LINEBYLINE.toString());
            generator = EventGeneratorType.LINEBYLINE;
        }
        newConfig.setEventGenerator(generator);
        // Every protocol other than SCP reads its filter from the FTP setting.
        if (this.getServiceProtocol().equals(AvailableProtocols.SCP)) {
            // If SCP is being used, get the file pattern from the SCP Config
            newConfig.setFileFilter(getParameter("scpRemoteFile"));
        } else {
            // Otherwise get the filter from the FTP config.
            newConfig.setFileFilter(getParameter("ftpFilePattern"));
        }
    }

    /** 
     * DO NOT override this unless you know what you are doing
     * 
     * {@link com.ixnotor.semsources.sources.base.SourceProvider#preExecuteConfigure()}
     */
    @Override
    protected void preExecuteConfigure() throws Exception {
        try {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("pre-exec");
            }
            this.getSystemStatus().addStatus(StatusType.INFO, "Initializing");
            // A DatabaseId that is not a String throws ClassCastException here. That is reported
            // as an initialization error.
            String configId = (String) getParameters().get("DatabaseId");
            this.handler = createHandler();
            // The session is created before the config is read, so the handler receives a live
            // session in initialize.
            this.session = RemoteStreamSessionSQLite.createSession(this.getSensorProtocolConfigId(), this, configId);
            RemoteStreamConfig currentConfig = createConfig();
            try {
                this.initializeConfig(currentConfig);
            } catch (Exception e) {
                getLogger().error("There was a problem initializing the configuration for this provider: %s", new Object[] { e.getLocalizedMessage() });
                throw e;
            }
            // A fresh status table on every init, so rows from an earlier run are not carried
            // over.
            this.systemStatusProxy = new RemoteStreamProviderSystemStatus();
            // config is assigned only after initializeConfig succeeds. Without it, execute's null
            // check skips the run.
            this.config = currentConfig;
            this.handler.initialize(currentConfig, this.session, this.systemStatusProxy);
        } catch (Exception e) {
            this.getSystemStatus().addStatus(StatusType.ERROR, 
                "An error occurred during initialization: " + e.getLocalizedMessage());
            throw e;
        }
        this.getSystemStatus().addStatus(StatusType.INFO, "Initialization complete");
    }

    /**
     * Streams the content of the supplied RemoteStreamReference, responsible for posting events to the 
     * event sink to be forwarded to QRadar.  For a list of methods available for use to the child provider
     * see {@link com.ixnotor.semsources.sources.remote.RemoteStreamProvider}
     * 
     * @param streamReference
     *  The stream reference to stream which should be post-pre-processed with the IRemoteStreamHandler
     * @throws Exception
     */
    protected void processStreamReference(RemoteStreamReference streamReference) throws Exception {
        byte[] event = null;
        boolean gotAtLeastOneEvent = false;
        // read the new stream until we are told to stop or the stream blocks
        while (!this.shouldStop() && (event = this.handler.nextEvent(streamReference)) != null) {
            gotAtLeastOneEvent = true;
            // calculate length of time since last broadcast
            long now = System.currentTimeMillis();
            // One-second throttle window. For example, with postThrottle 100, lastPostTime 5000
            // and now 5400, once postCount passes 100 the loop sleeps 600 ms. The next event at
            // 6000 or later opens a new window and resets the count.
            if (lastPostTime + 1000 <= now) {
                // lastPostTime is only 0 before the provider's first window, so this status is
                // added once per provider, not once per file.
                if (lastPostTime == 0) {
                    this.getSystemStatus().addStatus(StatusType.INFO, "Collecting events");
                }
                postCount = 0;
                lastPostTime = now;
            } else if (lastPostTime + 1000 > now) {
                if (postCount > postThrottle) {
                    // sleep for the number of millis until we can resume broadcast
                    Thread.sleep(lastPostTime + 1000 - now);
                }
            }
            // Determine the actual lenth of the string/byte[]
            // and correct as allowed
            if (event.length > maxBytes) {
                try{
                    String newPayload="";
                    try {
                        // Only the first sampleSize bytes are decoded. A multi-byte character cut
                        // at that boundary does not decode cleanly, so the posted length can differ
                        // from 8196.
                        newPayload = new String(event, 0, sampleSize, "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex) {
                        //Well, trying utf-8 didn't work so we'll try ASCII now
                        newPayload = new String(event, 0, sampleSize, "US-ASCII");
                    }
                    if (this.getLogger().isDebugEnabled()) {
                        this.getLogger().debug("Provider %s returned a payload longer than %d bytes (actual length is %d). Truncating to %d bytes. (Offending payload sample: [%s])", new Object[]{this.getProviderName(), maxBytes, event.length, sampleSize, newPayload});
                    }
                    this.getLogger().warn("Provider %s returned a payload longer than %d bytes. Truncating to %d bytes.", new Object[]{this.getProviderName(), maxBytes, sampleSize});
                    //Post the newly truncated event
                    this.postEvent(newPayload.getBytes("UTF-8"));
                }
                catch(Throwable t)
                {
                    // the oversized event is dropped
                }
                
            }
            else
            {
                this.postEvent(event);
            }
            // Also counts oversized events that were truncated or dropped, so they use up throttle
            // budget too.
            postCount++;
        }
        // ensure the stream is stopped
        this.handler.stopStream(streamReference);
        // run any post-process steps and update reference
        streamReference = this.handler.postProcess(streamReference);
        // A file that yields no events counts as a failed process in execute, which also removes
        // it from the stored remoteFileList. A stop request exempts it.
        if (!gotAtLeastOneEvent && !shouldStop()) {
            throw new RemoteStreamException("File reference processed but no events produced");
        }
    }
    
    /** 
     * DO NOT override this method
     * 
     * Wraps a supplied set of bytes into a SourcePayloadBase event and broadcasts if to the event sink
     * 
     * @param bytes
     *  The bytes which make up the event to broadcast
     */
    protected void postEvent(byte[] bytes) {
        SourcePayloadBase payload = new SourcePayloadBase(bytes, config.getProtocol(), config.getRemoteHost());
        payload.setSourceName(config.getLogSourceIdentifier());
        super.postEvent(payload);
        if (this.getLogger().isDebugEnabled()) {
            this.getLogger().debug("POSTED: " + new String(bytes));
        }
    }

    /**
     * {@link com.ixnotor.semsources.sources.base.SourceProvider#execute()}
     * 
     * This method orchestrates the basic framework for acquiring a file from a remote site,
     * traveling through a series of parsers and handlers, ending in the streaming of data to
     * the event collector.
     * 
     * Population of this method is primarily performed by the abstract methods createHandler,
     * handler.initialize, handler.download, handler.preProcess, handler.startStream, handler.nextEvent,
     * handler.stopStream and handler.postProcess.
     * 
     */
    @Override
    protected void execute() throws Exception {
        // track some basic stats
        int downloadAttemptCount = 0;
        int downloadFailCount = 0;
        int processAttemptCount = 0;
        int processFailCount = 0;
        
        try {
            // All three are set only when preExecuteConfigure completed. In that case the status
            // table is not pushed this run.
            if (handler == null || session == null || config == null) {
                // If initialization failed, the only indication left to the user is this log message.
                this.getLogger().warn("exec called without a successful init");
                return;
            }
            // These success texts are written optimistically. The failure summary after the loop
            // overwrites them.
            this.updateRuntimeProgress(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.INFO, "File(s) transferred successfully");
            this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.INFO, "Collecting events");
            
            // The iterator survives between runs. References left over from a stopped run are
            // processed before the list is fetched again.
            if (references == null || !references.hasNext()) {
                references = handler.getStreamList().iterator();
            }
            if (!references.hasNext() && !shouldStop()) {
                // Throws NumberFormatException if remoteFileIndex is missing or not numeric, which
                // ends the run through the outer catch with error status. 0 means no remote file
                // has ever matched.
                if (Integer.parseInt(session.getStateAttributes("remoteFileIndex")) == 0) {
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.WARN, "No remote files matched FTP File Pattern, no files to transfer");
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.WARN, "No remote files matched FTP File Pattern, no events to process");
                } else {
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.INFO, "No new files to transfer");
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.INFO, "No new events to process");
                }
            }
            
            RemoteStreamReference currentStreamReference = null;
            while (!this.shouldStop() && references.hasNext()) {
                downloadAttemptCount++;
                try {
                    // Download remote file and setup the local reference
                    streamReference = currentStreamReference = references.next();
                    // download/unzip any needed components
                    try {
                        // The second argument tells the handler whether more references follow
                        // this one.
                        currentStreamReference = handler.download(currentStreamReference, references.hasNext());
                    } catch (Exception e) {
                        downloadFailCount++;
                        getLogger().error("download failure for (" + currentStreamReference.getRemoteFile() + "), reason: " + e.getLocalizedMessage(), e);
                        cleanRemoteFileList(currentStreamReference.getRemoteFile());
                        currentStreamReference = null;
                        streamReference = null;
                        continue;
                    }

                    // preprocess
                    processAttemptCount++;
                    currentStreamReference = handler.preProcess(currentStreamReference);
                    // start stream
                    handler.startStream(currentStreamReference);
                    try {
                        processStreamReference(currentStreamReference);
                    } catch (Exception e) {
                        // ensure the started stream is stopped before moving on
                        handler.stopStream(currentStreamReference);
                        throw e;
                    }
                } catch (Exception e) {
                    processFailCount++;
                    cleanRemoteFileList(streamReference.getRemoteFile());
                    String msg = "unable to process remote stream reference: " + e.getMessage();
                    getLogger().error(msg);
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug(msg, e);
                    }
                }
            }
        } catch (Exception e) {
            this.updateRuntimeProgress(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.ERROR, "Could not transfer file(s)");
            this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "Problem gathering/parsing events");
            this.systemStatusProxy.updateStatusObject(this.getSystemStatus());
            throw e;
        }
        if (downloadFailCount > 0) {
            // Example: 1 failure in 3 attempts gives the partial message, while 3 of 3 gives
            // "Could not transfer file(s)".
            if (downloadFailCount < downloadAttemptCount) {
                this.updateRuntimeProgress(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.ERROR, "One or more files could not be transferred. See error log for more details");
                if (processFailCount > 0 && processFailCount < processAttemptCount) {
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "One or more files could not be processed, some desired events will not be collected");
                } else if (processFailCount > 0) {
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "Problem gathering/parsing events");
                }
            } else {
                this.updateRuntimeProgress(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.ERROR, "Could not transfer file(s)");
                this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "Problem gathering/parsing events");
            }
        } else if (processFailCount > 0) {
                if (processFailCount < processAttemptCount) {
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "One or more files could not be processed, some desired events will not be collected");
                } else {
                    this.updateRuntimeProgress(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "Problem gathering/parsing events");
                }
        }
        // At this point we should be running. If there are no new files to process and no files have been processed before,
        // the user will be left with no indication that the provider is okay. Without doing this here you would have to
        // have events broadcasting to be considered "active".
        if (this.getStatus().equals(ISourceEventSink.ProviderStatus.RUNNING)) {
            updateStatus(ISourceEventSink.ProviderStatus.HEARTBEAT);
        }
        // Pushes the table to the system status only if a row changed or the status is empty.
        this.systemStatusProxy.updateStatusObject(this.getSystemStatus());
    }

    @Override
    /**
     * DO NOT override this method, use IRemoteStreamHandler to provide custom teardown functionality
     * 
     * This method calls IRemoteStreamHandler.stopStream to ensure the stream is terminated and then 
     * IRemoteStreamHandler.teardown which allows the handler to perform any necessary cleanup and
     * termination functions prior to goin offline
     * 
     * {@link com.ixnotor.semsources.sources.base.SourceProvider#postExecuteCleanup()}
     */
    protected void postExecuteCleanup() throws Exception {
        if (this.getLogger().isDebugEnabled()) {
            this.getLogger().debug("post-exec");
        }
        if (handler != null) {
            // Set to the last reference execute picked up. It is null when no run started or the
            // last download failed.
            if (streamReference != null) { // jic shut down before exec runs followed by handler init'd
                handler.stopStream(streamReference); // jic shut down
            }
            handler.teardown();                // jic interruption
        } else {
            getLogger().info("premature shutdown of event source");
        }
        if (session != null) {
            session.tearDown();
        }
    }
    
    /**
     * Removes one file from the session's remoteFileList and saves the session state. Needs a live
     * session, which execute guarantees before calling it.
     */
    protected void cleanRemoteFileList(String unattainableFile) {
        if (this.getLogger().isDebugEnabled()) {
            this.getLogger().debug("File [%s] could not be downloaded, it will be removed from remoteFileList", new Object[]{unattainableFile});
        }
        String remoteFiles = session.getStateAttributes("remoteFileList");
        List<String> remoteFileList = new ArrayList<String>();
        // The stored value is in List.toString form, such as "[/logs/a.log, /logs/b.log]". A
        // length of 2 or less is "[]" or empty.
        if (remoteFiles != null && remoteFiles.length() > 2) {
            // Remove the indexing brackets from the string
            remoteFiles = remoteFiles.substring(1,remoteFiles.length() - 1);
            // Build the list of files
            remoteFileList.addAll(Arrays.asList(remoteFiles.split(", "))); 
        }
        Iterator<String> it = remoteFileList.iterator();
        while (it.hasNext()) {
            String remoteFile = it.next();
            if (unattainableFile.equals(remoteFile)) {
                it.remove();
                // Only the first exact match is removed.
                break; // Really assuming that the user specified path is matched exactly here.
            }
        }
        // Written back in the same bracketed form, so an emptied list is stored as "[]".
        session.setStateAttribute("remoteFileList", remoteFileList.toString());
        session.saveState();
    }
    /**
     * Updates a line of the status table that is broadcast to the server.
     * 
     * @param item
     *  A ProviderSystemStatusLineItem representing the item which should be updated
     * @param newType
     *  The type of the status message to set
     * @param newMessage
     *  The message indicating the status
     */
    protected void updateRuntimeProgress(ProviderSystemStatusLineItem item, StatusType newType, String newMessage) {
        this.systemStatusProxy.updateStatusItem(item, newType, newMessage);
    }
    
    /** 
     * DO NOT CALL THIS METHOD - it exists to allow the IRemoteStreamHandler to see Thread.interrupt()
     * messages that propagate through to this class
     * 
     * {@link com.ixnotor.semsources.sources.base.SourceProvider#shouldStop()}
     */
    @Override
    protected boolean shouldStop() {
        return super.shouldStop();
    }

    /**
     * Obtain a reference to the IRemoteStreamHandler
     * 
     * @return
     *  Reference to the IRemoteStreamHandler
     */
    public IRemoteStreamHandler getHandler() {
        return handler;
    }

    /**
     * Obtain a reference to the RemoteStreamConfig
     * 
     * @return
     *  A reference to the RemoteStreamConfig
     */
    public RemoteStreamConfig getConfig() {
        return config;
    }

    /**
     * Obtain a reference to the IRemoteStreamSession
     * 
     * @return
     *  A reference to the IRemoteStreamSession
     */
    public IRemoteStreamSession getSession() {
        return session;
    }

    /**
     * Obtain a reference to the Iterator<RemoteStreamReference>
     * 
     * @return
     *  A reference to the Iterator<RemoteStreamReference>
     */
    public Iterator<RemoteStreamReference> getReferences() {
        return references;
    }

    /**
     * Obtain a reference to the current stream reference being processed
     * 
     * @return
     *  A reference to the current stream reference being processed
     */
    public RemoteStreamReference getStreamReference() {
        return streamReference;
    }

    /**
     * Obtain the time of the last post of events to the event collector
     * 
     * @return
     *  The time of the last post of events to the event collector
     */
    public long getLastPostTime() {
        return lastPostTime;
    }

    /**
     * Obtain the current count of posted events (reset to zero per broadcast throt desired)
     * 
     * @return
     *  The current count of posted events since initiation or last reset
     */
    public int getPostCount() {
        return postCount;
    }

    /**
     * Obtain the post throttle setting for this run
     * 
     * @return
     *  Post throttle setting in effec
     */
    public int getPostThrottle() {
        return postThrottle;
    }

    /**
     * {@link com.ixnotor.semsources.sources.base.SourceProvider#createHeartbeatGenerator()}
     */
    @Override
    protected IHeartbeatGenerator createHeartbeatGenerator() {
        return new RemoteStreamHeartbeatGenerator();
    }

}
