/*
 * Base handler for a remote stream that wires a preprocessor, an event generator and a
 * JobScheduler from a RemoteStreamConfig. initialize must run first, since every other method uses
 * the config, session and components it sets. For each downloaded file, preProcess extracts its
 * contents and records them in the session state. startStream, nextEvent and stopStream are then
 * forwarded to the event generator, and postProcess deletes the downloaded file. waitForLaunchTime
 * blocks the caller, polling the session's stop flag and the scheduler until a run should begin.
 */
package com.ixnotor.semsources.sources.remote;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.remote.eventgenerator.IEventGenerator;
import com.ixnotor.semsources.sources.remote.preprocessor.IPreprocessor;

import java.io.File;
import java.util.List;

public abstract class RemoteStreamHandler implements IRemoteStreamHandler {
    private static final ILogger logger = FrameworksContext.getInstance()
            .getLogger(RemoteStreamHandler.class);

    private RemoteStreamConfig config;
    private IRemoteStreamSession session;
    private IPreprocessor preProcessor = null;
    private JobScheduler scheduler = null;
    private IRemoteStreamProviderSystemStatus systemStatusProxy;
    private IEventGenerator eventGenerator = null;

    public RemoteStreamHandler() {
    }

    /**
     * Order matters here: the session restores its state before the event generator is initialized
     * with it, and the scheduler is built last from the restored session.
     */
    public void initialize(RemoteStreamConfig newConfig,
            IRemoteStreamSession newSession,
            IRemoteStreamProviderSystemStatus newSystemStatusProxy)
            throws RemoteStreamException {
        this.config = newConfig;
        this.systemStatusProxy = newSystemStatusProxy;
        try {
            // A failing createInstance is rethrown without its cause, so only the type name
            // reaches the caller.
            this.preProcessor = this.config.getPreProcessor().createInstance();
        } catch (Exception e) {
            throw new RemoteStreamException("Unknown preprocessor type: "
                    + this.config.getPreProcessor().toString());
        }
        this.session = newSession;

        // recover state
        this.session.restoreState();

        // initialize the event generator
        try {
            this.eventGenerator = this.config.getEventGenerator()
                    .createInstance();
            this.eventGenerator.initialize(newConfig, newSession,
                    newSystemStatusProxy);
        } catch (Exception e) {
            throw new RemoteStreamException("Unknown event generator type: "
                    + this.config.getEventGenerator().toString());
        }

        // setup the scheduler
        this.scheduler = new JobScheduler(newConfig, newSession);
    }

    @Override
    public RemoteStreamReference preProcess(RemoteStreamReference reference)
            throws RemoteStreamException {
        try {
            File compressedFile = null;
            // The full path is the local directory, a "/" and the reference's local file name; if
            // that file is missing or unreadable the reference is returned unchanged.
            compressedFile = new File(this.config.getLocalDir() + "/"
                    + reference.getLocalFile());
            if (compressedFile.exists() && compressedFile.canRead()) {

                List<String> relativePaths = null;
                relativePaths = this.preProcessor.extractFiles(this.config
                        .getLocalDir(), reference.getLocalFile());
                // An empty extraction leaves both the reference and the session state untouched.
                if (!relativePaths.isEmpty()) {
                    reference.getExtractedFiles().addAll(relativePaths);
                    // The list is stored as its toString form, for example "[a.log, b.log]",
                    // alongside the index 0, and saveState persists both together.
                    this.session.setStateAttribute("extractedFiles",
                            relativePaths.toString());
                    reference.setCurrentExtractedFile(0);
                    this.session
                            .setStateAttribute("currentExtractedFile", String
                                    .valueOf(reference
                                            .getCurrentExtractedFile()));
                    this.session.saveState();
                }
            }

            return reference;
        } catch (Exception e) {
            // Any failure, including from the preprocessor or session, is wrapped with its cause.
            throw new RemoteStreamException(
                    "file pre-processing failed", e);
        }
    }

    @Override
    public RemoteStreamReference postProcess(RemoteStreamReference reference) {
        // Only the downloaded file is deleted; extracted files are left in place, and the result
        // of delete is not checked.
        File oldFile = new File(this.config.getLocalDir() + "/"
                + reference.getLocalFile());
        if (oldFile.exists()) {
            oldFile.delete();
        }
        return reference;
    }

    @Override
    public void teardown() {

    }

    /**
     * Returns true when a run should start and false when the session asks to stop.
     */
    protected boolean waitForLaunchTime() {

        if (this.config.getStartTime() != null) {

            try {
                // Each pass checks the stop flag, then run-on-save, then the initial schedule,
                // then recurrence, and sleeps 20 seconds when none of them fires.
                while (true) {

                    // first check and see if daemon is shutting down
                    // or if this run instance is supposed to end
                    if (this.session.shouldStop()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("shouldstop hit.... stopping");
                        }
                        return false;
                    }

                    // manage launch based on run on save
                    if (this.config.isRunOnSave()
                            && (this.scheduler
                                    .runOnSaveHelperChanged(this.config
                                            .isRunOnSaveHelper()) || !this.scheduler
                                    .hasDoneInitialJob())) {

                        // Marking the first fire here records the run-on-save launch with the
                        // scheduler before returning.
                        this.scheduler.markFirstFire();
                        if (logger.isDebugEnabled()) {
                            logger
                                    .debug("runOnSave=true "
                                            + "and this is first time firing --> LAUNCHTIME!");
                        }
                        return true;
                    }

                    if (this.scheduler.shouldDoInitialJob()) {

                        if (logger.isDebugEnabled()) {
                            logger.debug("this is first time firing "
                                    + "and schedule hit --> LAUNCHTIME!");
                        }

                        return true;
                    }

                    if (this.scheduler.shouldDoRecurringJob()) {

                        if (logger.isDebugEnabled()) {
                            logger.debug("this is recurrence firing "
                                    + "and schedule hit --> LAUNCHTIME!");
                        }

                        return true;
                    }

                    try {
                        Thread.sleep(20000);
                    } catch (Exception e) {
                    }

                }

            } catch (Exception e) {
                // An unexpected error ends the loop, and control falls through to the 30-second
                // sleep below, so the method can still return true.
                logger.error("unexpected error in scheduling",
                        e);
            }
        }

        try {
            // This 30-second wait also runs when no start time is set, and the final result
            // depends only on the stop flag.
            Thread.sleep(30000);
        } catch (Exception e) {
        }

        return !this.session.shouldStop();

    }

    /**
     * Requires initialize to have run; otherwise the event generator is still null.
     */
    public void startStream(RemoteStreamReference reference)
            throws RemoteStreamException {

        // delegate to the event generator.
        this.eventGenerator.startStream(reference);

    }

    public void stopStream(RemoteStreamReference reference) {

        // delegate to the event generator.
        this.eventGenerator.stopStream(reference);

    }

    public byte[] nextEvent(RemoteStreamReference reference)
            throws RemoteStreamException {

        // delegate to the event generator.
        return this.eventGenerator.nextEvent(reference);

    }

    public RemoteStreamConfig getConfig() {
        return this.config;
    }

    public IRemoteStreamSession getSession() {
        return this.session;
    }

    public IRemoteStreamProviderSystemStatus getStatusProxy() {
        return this.systemStatusProxy;
    }

}
