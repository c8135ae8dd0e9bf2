/*
 * Connects to a remote SMB share with NTLM credentials, follows the files in one folder that match
 * a pattern, and turns each text line into a throttled event payload. preExecuteConfigure reads
 * and checks the parameters through doConfigure and the subclass hook, builds tailer configs,
 * starts one BasicFileTailer per config, and only then opens the throttle. Folder errors reach a
 * TailFailHandler per tailer. It skips inaccessible items, stops the provider on authentication
 * failures, or backs off and starts a ReconnectThread that restarts the tailer. These share
 * lastError, loggedStatusAtLeastOnce and a recorded tail status, which is written into the system
 * status on start-up failures and before each execute.
 */
package com.ixnotor.semsources.sources.smbtail;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.smbtail.core.BasicFileTailer;
import com.ixnotor.semsources.sources.smbtail.core.EventResponse;
import com.ixnotor.semsources.sources.smbtail.core.FileTailerConfig;
import com.ixnotor.semsources.sources.smbtail.core.IFileTailerExceptionHandler;
import com.ixnotor.semsources.sources.smbtail.core.ITextFileLineProcessor;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.DefaultFileSelector;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.FolderEvent;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFileSelector;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFolder;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.jcifs.SmbRemoteFolder;
import com.ixnotor.semsources.sources.smbtail.lineproc.DefaultLineProcessor;
import com.ixnotor.semsources.sources.smbtail.lineproc.IPostable;
import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * Tails files in a remote SMB folder and posts each line as an event.
 * Subclasses can override the configuration, folder, file selector and
 * line processor hooks to provide specific behaviour.
 */
public class SmbTailProvider extends SourceProvider implements IPostable {

  private final static ILogger log = FrameworksContext.getInstance().getLogger(SmbTailProvider.class);

  private final static String DISPLAY_TEXT = "SmbTailProvider";
  /**
   * Used by ReconnectThread both as the minimum gap in milliseconds between restart attempts and
   * as the sleep between its loop passes.
   */
  private final static long RECONNECT_INTERVAL = 5000;
  private final static String PROTOCOL_NAME = "SMB Tail";

  /**
   * Set by ReconnectThread when it reports a disconnected status and cleared by onRoutine;
   * onRoutine uses it to decide whether to log a successful reconnect.
   */
  private boolean loggedStatusAtLeastOnce = false;
  /**
   * Last recorded status, where null means none is recorded; written by updateTailStatus, cleared
   * by resetStatus and published by doStatusUpdate.
   */
  private TailStatus tempLastStatus;

  /**
   * Parsed from the DatabaseId parameter and used as the name of the tailer config.
   */
  protected long configId;

  private String username;
  private String password;
  private String domain;
  private String serverIp;
  private InetAddress serverAddress;
  private String driveName;
  private String folderPath;
  private String filePattern;
  private int refreshSeconds;
  private boolean recursive;
  /**
   * Stays true when the FORCE_FILE_READ parameter is absent or the property is deactivated.
   */
  private boolean forceFileRead = true;
  /**
   * Built in doConfigure, opened only at the end of a successful preExecuteConfigure, and checked
   * once for each posted event.
   */
  private Throttle throttle;

  private DeviceProtocol deviceProtocol;

  /**
   * Taken from the "address" parameter; it is passed into the tailer config and set as the source
   * name on every payload.
   */
  protected String logSourceIdentifier;

  /**
   * Holds only tailers whose start call returned normally; postExecuteCleanup empties it.
   */
  private List<BasicFileTailer> tailers = new ArrayList<BasicFileTailer>();
  /**
   * Parameter keys such as "USERNAME" that doConfigure must skip, leaving the matching field at
   * its default.
   */
  private Set<String> deactivatedProps = new HashSet<String>();
  
  /**
   * Affects only tailers already started; an exception from one tailer is swallowed so the
   * remaining tailers still get the flag.
   */
  public void setPurgeOnLoad() {
      Iterator<BasicFileTailer> iterator = tailers.iterator();
      while(iterator.hasNext()) {
          try {
              iterator.next().setPurgeOnLoad(true);
          } catch(Exception e) {
              // Do Nothing
          }
      }
  }

  /**
   * Takes effect only if called before doConfigure runs, because each key is checked once there.
   */
  protected void deactivateProperty(String prop) {
    deactivatedProps.add(prop);
  }

  protected boolean isActiveProperty(String key) {
    return !deactivatedProps.contains(key);
  }

  /**
   * Logs the value a property has been set to.
   * 
   * @param name
   * @param value
   */
  protected void logParameter(String name, String value) {
    log.info("Setting property... %s = [%s]", name, value);
  }

  public String getDisplayText() {
    return DISPLAY_TEXT;
  }
  
  /**
   * This method will handle all the fixed property defined by this Source
   * 
   * @throws Exception
   */
  protected void doConfigure() throws Exception {
    
    try {
      // A missing or non-numeric DatabaseId makes Long.parseLong throw, which is rethrown as a
      // configuration failure.
      configId = Long.parseLong(this.getParameter("DatabaseId"));
    } catch (Exception e1) {
      if (log.isDebugEnabled())
        log.debug("SmbTailProvider.preExecuteConfigure Error: " + e1.getLocalizedMessage(), e1);
      throw new Exception("unable to read configuration id from config", e1);
    }

    if (isActiveProperty("USERNAME")) {
      username = getParameter("USERNAME");
      if (username == null || username.equals("")) {
        if (log.isDebugEnabled())
          log.debug("SmbTailProvider.preExecuteConfigure Error: username required");
        throw new Exception("username required");
      }
      logParameter("username", username);
    }

    if (isActiveProperty("PASSWORD")) {
      password = getParameter("PASSWORD");
      if (password == null || password.equals("")) {
        if (log.isDebugEnabled())
          log.debug("SmbTailProvider.preExecuteConfigure Error: password required");
        throw new Exception("password required");
      }
      // Only a masked form is logged: each character of the password becomes an asterisk.
      logParameter("password", password.replaceAll(".", "*"));
    }

    if (isActiveProperty("DOMAIN")) {
      // Domain is optional; a null value is passed on unchanged to NtlmPasswordAuthentication in
      // addTailerConfigs.
      domain = getParameter("DOMAIN");
      if (domain != null)
        logParameter("domain", domain);
    }

    if (isActiveProperty("SERVER_ADDRESS")) {
      serverIp = getParameter("SERVER_ADDRESS");
      if (serverIp == null || serverIp.equals("")) {
        if (log.isDebugEnabled())
          log.debug("SmbTailProvider.preExecuteConfigure Error: server address required");
        throw new Exception("server address required");
      }
      try {
        // The name is resolved during configuration, so a host that cannot be resolved fails
        // start-up. The resolved address becomes the source address on payloads, while the raw
        // string is what goes into the SMB URL.
        serverAddress = InetAddress.getByName(serverIp);
      } catch (Exception e) {
        if (log.isDebugEnabled())
          log.debug("Exception invalid server address(" + serverIp + ") " + e.getLocalizedMessage(), e);
        throw new Exception("invalid server address: " + serverIp, e);
      }
      logParameter("server address", serverIp);
    }

    if (isActiveProperty("FOLDER_PATH")) {
      folderPath = getParameter("FOLDER_PATH");
      if (folderPath == null || folderPath.trim().equals("")) {
        if (log.isDebugEnabled())
          log.debug("SmbTailProvider.preExecuteConfigure Error: folder path required");
        throw new Exception("folder path required");
      }
      if (isActiveProperty("DRIVE_NAME")) {
        // A drive name turns the path into an administrative share path: drive "C" with folder
        // "logs" gives "C$/logs", and then "C$/logs/" below.
        driveName = getParameter("DRIVE_NAME");
        if (!(driveName == null || driveName.equals("")))
          folderPath = String.format("%s$/%s", driveName, folderPath);
      }
      // The trailing slash is appended so that the SMB URL built in addTailerConfigs points at a
      // folder.
      if (!folderPath.endsWith("/"))
        folderPath += "/";
      logParameter("folder path", folderPath);
    }

    if (isActiveProperty("FILE_PATTERN")) {
      filePattern = getParameter("FILE_PATTERN");
      if (filePattern == null || filePattern.equals("")) {
        if (log.isDebugEnabled())
          log.debug("SmbTailProvider.preExecuteConfigure Error: folder path required");
        throw new Exception("file pattern required");
      }
      logParameter("file pattern", filePattern);
    }

    if (isActiveProperty("RECURSIVE")) {
      String recurseString = getParameter("RECURSIVE");
      if (recurseString == null || recurseString.equals("")) {
        if (log.isDebugEnabled())
          log.debug("SmbTailProvider.preExecuteConfigure Error: recursive required");
        throw new Exception("recursive required");
      }
      try {
        // Boolean.parseBoolean does not throw. Any value other than "true", in any letter case,
        // gives false.
        recursive = Boolean.parseBoolean(recurseString);
      } catch (Exception e) {
        if (log.isDebugEnabled())
          log.debug("SmbTailProvider.preExecuteConfigure Error: setting recursive for(" + recurseString + ") ");
        throw new Exception("invalid value for recursive: " + recurseString);
      }
      logParameter("recursive", recurseString);
    }

    if (isActiveProperty("REFRESH_SECONDS")) {
      String refreshSecondsString = getParameter("REFRESH_SECONDS");
      // A missing or empty value falls back to 10 rather than failing, but a non-numeric value
      // still fails configuration.
      if (refreshSecondsString == null || refreshSecondsString.equals("")) {
        if (log.isDebugEnabled())
          log.debug("refresh seconds value not found - defaulting to 10s");
        log.warn("refresh seconds value not found - defaulting to 10s");
        refreshSecondsString = "10";
      }
      try {
        refreshSeconds = Integer.parseInt(refreshSecondsString);
      } catch (Exception e) {
        if (log.isDebugEnabled())
          log.debug("Exception setting refreshSeconds for(" + refreshSecondsString + ") " + e.getLocalizedMessage(),
              e);
        throw new Exception("invalid value for refresh seconds: " + refreshSecondsString);
      }
      logParameter("polling interval", refreshSecondsString);
    }

    if (isActiveProperty("FORCE_FILE_READ")) {
      String forceFileReadString = getParameter("FORCE_FILE_READ");
      // A null parameter keeps the default of true, while an empty string parses to false.
      if (forceFileReadString != null)
        forceFileRead = Boolean.parseBoolean(forceFileReadString);
      logParameter("forceFileRead", "" + forceFileRead);
    }

    // An invalid THROTTLE_EPS value only logs a warning and keeps this default. The throttle is
    // built even when the property is deactivated.
    int throttle_eps = ISmbTailConfigKeys.DEFAULT_EPS;
    if (isActiveProperty("THROTTLE_EPS")) {
      String throttleEpsString = getParameter("THROTTLE_EPS");
      if (throttleEpsString != null && !(throttleEpsString.equals("")))
        try {
          throttle_eps = Integer.parseInt(throttleEpsString);
        } catch (Exception e) {
          if (log.isDebugEnabled())
            log.debug("Exception setting throttle for(" + throttleEpsString + ") " + e.getLocalizedMessage(), e);
          log.warn("invalid value for throttle eps: " + throttleEpsString + "  .. using default");
        }
      logParameter("throttle eps", "" + throttle_eps);
    }
    throttle = new Throttle(throttle_eps);

    try {
      // Subclasses change the protocol by overriding getProtocolName; a name that DeviceProtocol
      // cannot resolve fails configuration.
      deviceProtocol = DeviceProtocol.getByName(getProtocolName());
    } catch (Exception e) {
      if (log.isDebugEnabled())
        log.debug("Exception setting protocol for(" + getProtocolName() + ") " + e.getLocalizedMessage(), e);
      throw new Exception("unable to set device protocol [" + getProtocolName() + "]");
    }
    // Read whether or not any property is deactivated, and with no check, so it may be null.
    logSourceIdentifier = getParameter("address");
    
  }
  
  /**
   * Loads the configuration and starts the tailers, setting a failure status if either step fails, then opens the throttle.
   * @throws Exception
   */
  @Override
  protected void preExecuteConfigure () throws Exception {
      try {
          // set timeout to 2 minutes
          jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "120000");
          jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "120000");

          doConfigure();
          doSubclassConfigure();
      } catch(Exception e) {
          if(log.isDebugEnabled())
              log.debug("Exception while loading configuration: " + e.getLocalizedMessage(),e);
          // On a configuration failure the failed status is recorded and pushed into the system
          // status at once, then the exception is rethrown so start-up aborts.
          updateTailStatus(TailStatus.INITIAL_CONNECTION_FAILED);
          doStatusUpdate();
          throw e;
      }
      try {
          setupMonitors();
          // Whether monitors start or fail, the finally block then clears the recorded status, so
          // this PENDING value is not left for execute to publish.
          updateTailStatus(TailStatus.PENDING);
      } catch(Exception e) {
          if(log.isDebugEnabled()) {
              log.debug("Exception setting up monitors or updating status: " + e.getLocalizedMessage(), e);
          }
          updateTailStatus(TailStatus.INITIAL_CONNECTION_FAILED);
          doStatusUpdate();
          throw e;
      }
      finally {
          resetStatus();
      }
      // Reached only when both phases succeed, so events can flow through postEvent only after the
      // tailers are running.
      throttle.openThrottle();
  }
  
  protected String getProtocolName() {
      return PROTOCOL_NAME;
  }
  
  protected void doSubclassConfigure() throws Exception {
      // do nothing in the default class, but allow for subclasses to populate
  }

  /**
   * Hook that subclasses can override to supply a different folder implementation for the given
   * URL and credentials.
   */
  protected IFolder getFolderToMonitor(String smbUrl, NtlmPasswordAuthentication auth) throws Exception {
    SmbFile smbFolder = new SmbFile(smbUrl, auth);
    return new SmbRemoteFolder(smbFolder);
  }

  /**
   * Creates and starts a tailer for each configured folder. Called from preExecuteConfigure.
   * @throws Exception
   */
  protected void setupMonitors() throws Exception {

    List<FileTailerConfig> configs = new ArrayList<FileTailerConfig>();
    addTailerConfigs(configs);
    // No configs is not an error: the method warns and returns, and start-up still succeeds with
    // no tailers.
    if (configs.isEmpty()) {
      if (log.isDebugEnabled())
        log.debug(getProtocolName() + " initialized, but no folders configured to be monitored.");
      log.warn(getProtocolName() + " initialized, but no folders configured to be monitored.");
      return;
    }
    for (FileTailerConfig ftc : configs) {
      try {
        String smbUrl = ftc.getUrl();
        if (log.isDebugEnabled())
          log.debug("initializing [%s] on [%s] [%s]", ftc.getName(), smbUrl, ftc.getFileSelector().getPattern());
        // A new handler per tailer keeps each tailer's reconnect backoff separate.
        IFileTailerExceptionHandler handler = this.createExceptionHandler();
        BasicFileTailer tailer = new BasicFileTailer(ftc, handler, this);
        tailer.start();
        // The tailer is tracked only after start succeeds. If a later config fails, the tailers
        // already started stay in the list and are stopped by postExecuteCleanup.
        tailers.add(tailer);
        if (log.isDebugEnabled())
          log.debug("started [%s]", ftc.getName());
      } catch (Exception e) {
        log.error("Exception Unable to initialize FileMonitor; " + e.getLocalizedMessage(), e);
        throw new Exception("Unable to initialize FileMonitor; " + e.getLocalizedMessage(), e);
      }
    }

    log.info(getProtocolName() + " initialized");

  }

  protected void addTailerConfigs(List<FileTailerConfig> configs) throws Exception {
    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, username, password);
    String smbUrl = String.format("smb://%s/%s", serverIp, folderPath);
    if (log.isDebugEnabled())
      log.debug("Setting up SMB URL: " + smbUrl);
    IFolder folder = getFolderToMonitor(smbUrl, auth);
    ITextFileLineProcessor lineProcessor = createLineProcessor();
    IFileSelector selector = createFileSelector();
    // The config name is the numeric configId turned into a string.
    configs.add(new FileTailerConfig("" + configId, logSourceIdentifier, smbUrl, lineProcessor, folder, refreshSeconds,
        selector, recursive, forceFileRead));
  }

  protected IFileSelector createFileSelector() throws Exception {
    return new DefaultFileSelector(filePattern);
  }

  protected IFileTailerExceptionHandler createExceptionHandler() throws Exception {
    return new TailFailHandler();
  }

  protected ITextFileLineProcessor createLineProcessor() throws Exception {
    try {
      return new DefaultLineProcessor(this);
    } catch (Exception e) {
      if(log.isDebugEnabled())
        log.debug("Exception unable to construct line processor; " + e.getLocalizedMessage(), e);
      throw new Exception("unable to construct line processor", e);
    }
  }

  @Override
  public void postEvent(String event) {
    // A null event is not posted or throttled, but it is still written to the debug log below.
    if (event != null) {
      // The throttle is consulted before each payload is built, so the EPS limit covers every
      // posted line.
      throttle.check();
      // String.getBytes() with no argument encodes with the platform default charset.
      SourcePayloadBase payload = new SourcePayloadBase(event.getBytes(), this.deviceProtocol,
          this.serverAddress);
      payload.setSourceName(this.logSourceIdentifier);
      this.postEvent(payload);
    }
    if (log.isDebugEnabled())
      log.debug("posted event: " + event);
  }

  protected void postExecuteCleanup() throws Exception {
    if (log.isDebugEnabled())
      log.debug("Stopping " + getProtocolName());
    // Clears the recorded status so that a later doStatusUpdate finds none.
    resetStatus();
    for (Iterator<BasicFileTailer> iter = tailers.iterator(); iter.hasNext();) {
      BasicFileTailer tailer = iter.next();
      try {
        if (tailer != null)
          tailer.stop();
      } catch (Exception e) {
        if (log.isDebugEnabled())
          log.debug("problem stopping tailer", e);
      }
      // Each tailer is removed even if stopping it threw, so the list is always empty afterwards.
      iter.remove();
    }
    log.info(getProtocolName() + " stopped");
  }

  /**
   * Exceptions from stop propagate, and the tailer is then left in the list; otherwise the result
   * tells whether it was tracked.
   */
  protected boolean stopAndRemoveTailer(BasicFileTailer tailer) {
    tailer.stop();
    return tailers.remove(tailer);
  }

  /**
   * Handles folder events for one tailer. Routine events reset the backoff, and monitoring
   * exceptions either skip the item, stop the provider, or sleep and start a ReconnectThread.
   */
  public class TailFailHandler implements IFileTailerExceptionHandler {

    private final static long RECONNECT_SLEEPTIME_INITIAL = 1000;
    /**
     * 900000 ms caps the backoff at fifteen minutes.
     */
    private final static long RECONNECT_SLEEPTIME_MAX = 900000;

    private BasicFileTailer tailer;

    /**
     * Zero means no failure since the last routine event.
     */
    private long msToSleepBeforeReconnect = 0;

    public long getMsToSleepBeforeReconnect() {
      return msToSleepBeforeReconnect;
    }

    public void resetMsToSleepBeforeReconnect() {
      msToSleepBeforeReconnect = 0;
    }

    /**
     * The sleep doubles from 1000 ms on each failure: 1000, 2000, 4000 and so on up to 512000,
     * after which 1024000 is capped to 900000.
     */
    public void incrementSleepTime() {

      if (msToSleepBeforeReconnect == 0) {
        msToSleepBeforeReconnect = RECONNECT_SLEEPTIME_INITIAL;
      } else {
        msToSleepBeforeReconnect *= 2;
      }

      if (msToSleepBeforeReconnect > RECONNECT_SLEEPTIME_MAX) {
        msToSleepBeforeReconnect = RECONNECT_SLEEPTIME_MAX;
      }

    }

    @Override
    public void setTailer(BasicFileTailer tailer) {
      this.tailer = tailer;
    }

    @Override
    public EventResponse handle(FolderEvent event) {
      // Only these two event types are expected; any other type throws IllegalStateException.
      if (event.getEventType().equals(FolderEvent.FolderEventType.MonitoringException)) {
        return onMonitoringException(event);
      } else if(event.getEventType().equals(FolderEvent.FolderEventType.Routine)) {
        return onRoutine(event);
      }
      throw new IllegalStateException("unexpected folder event of type: " + event.getEventType().toString());
    }

    private EventResponse onMonitoringException(FolderEvent event) {
      // The same exception as the last recorded one is logged only at debug level, which keeps
      // repeated failures out of the error log.
      if (lastError != null && lastError.equals(event.getException())) {
        if (log.isDebugEnabled())
          log.debug("TailingException: " + event.getException().getLocalizedMessage(), event.getException());
      } else {
        log.error("TailingException: " + event.getException().getLocalizedMessage(), event.getException());
      }

      // Without a tailer no reconnect can be started, so monitoring of this folder stops.
      if (tailer == null) {
        log.error("Exception handler has no access to the " + "BasicFileTailer so cannot do reconnect... stopping monitor");
        return EventResponse.Stop;
      }

      // If we get this error, there's something inaccessible in the folder that we're using; otherwise
      // every time we reconnect this error will keep happening and we'll never get data from the valid
      // areas of the folder
      if ((event.getException() instanceof IFilesystemObject.FilesystemObjectException || event
          .getException() instanceof ITextFileStream.FileStreamException)
          && event.getException().getMessage().contains("Access is denied")) {

        // If we encounter a subfolder which we're forbidden from accessing, logging a warning and continuing
        // allows us to gather other available log data. If we /didn't/ do this, the folder would not be traversed
        // and log files that are readable would not be logged.
        log.warn("Encountered a file or folder that " + "is inaccessible: " + event.getFileObject().getFullPath());
        // Access-denied items only mark the status as running with a warning, and traversal
        // continues. lastError is left unchanged, so this exception does not count as the latest
        // error.
        updateTailStatus(TailStatus.RUNNING_WITH_WARN);
        return EventResponse.Continue;
      } else {
        // lastError is a field of the provider, so it is shared by every handler and read by
        // ReconnectThread.
        lastError = event.getException();

        // When ErrorsToLog classifies the message as an authentication error, no reconnect is
        // tried. The provider is told to stop, which also ends any running ReconnectThread, and
        // the failed status is published.
        if (ErrorsToLog.authentication.equals(ErrorsToLog.get(lastError.getMessage()))) {
          log.error("Authentication failed");
          stopProvider();
          updateTailStatus(TailStatus.AUTHENTICATION_FAILED);
          doStatusUpdate();
        } else {
          // The backoff sleep runs on the thread that delivered the event, before the reconnect
          // thread is created.
          incrementSleepTime();
          try {
            if (log.isDebugEnabled())
              log.debug("Sleeping for %d ms before firing reconnect thread", msToSleepBeforeReconnect);
            Thread.sleep(msToSleepBeforeReconnect);
          } catch (InterruptedException e1) {
            // If the sleep is interrupted, monitoring stops without any reconnect.
            return EventResponse.Stop;
          }

          new Thread(new ReconnectThread(tailer), Thread.currentThread().getName() + " - Reconnect").start();
        }
        // Every path except access denied stops the current monitoring; only a started
        // ReconnectThread can bring the tailer back.
        return EventResponse.Stop;
      }
    }

    private EventResponse onRoutine(FolderEvent event) {

      // The reconnect is logged only when ReconnectThread has reported a disconnected status and
      // the tailer reports that its last connect did not succeed.
      if (loggedStatusAtLeastOnce && !tailer.isLastConnectSuccess()) {
        log.info("Successful reconnect");
      }

      // A routine event clears the backoff, so the next failure sleeps for 1000 ms again.
      resetMsToSleepBeforeReconnect();

      loggedStatusAtLeastOnce = false;
      lastError = null;
      
      return EventResponse.Continue;
    }

  }

  /**
   * The most recent non-access-denied monitoring exception, cleared by any routine event.
   */
  private Throwable lastError = null;

  /**
   * This runnable stops the given tailer and then repeatedly tries to restart it, waiting RECONNECT_INTERVAL between attempts, until it succeeds or the provider is stopped.
   */
  class ReconnectThread implements Runnable {

    /**
     * A status is reported when the attempt count is a multiple of this value, for example on
     * attempts 5, 10 and 15.
     */
    private final static int NUM_RECONNECT_ATTEMPTS_BEFORE_STATUS_UPDATE = 5;

    private BasicFileTailer tailer;

    public ReconnectThread(BasicFileTailer tailer) {
      this.tailer = tailer;
    }

    private boolean shouldReportStatus() {
      return (tailer.getNumReconnectsAttempted() % NUM_RECONNECT_ATTEMPTS_BEFORE_STATUS_UPDATE) == 0;
    }

    public void run() {

      // stop the tailer before attempting to restart it
      try {
        // The failed tailer must stop before it can be restarted; if stopping fails, this thread
        // gives up and no reconnect happens.
        tailer.stop();
      } catch (Exception e1) {
        if (log.isDebugEnabled())
          log.debug("Exception unable to stop tailer.... cannot attempt reconnect; " + e1.getLocalizedMessage(), e1);
        log.error("unable to stop tailer.... cannot attempt reconnect", e1);
        return;
      }

      // Because lastCheck starts at the current time, the first loop pass does not try a restart.
      long lastCheck = System.currentTimeMillis();

      while (true) {
        // Set through stopProvider, for example after an authentication failure, this ends the
        // loop before the next attempt.
        if (shouldStop()) {
          if (log.isDebugEnabled())
            log.debug("stopping reconnect thread");
          return;
        }

        // increment the number of reconnects attempted
        tailer.incrementNumAttempts();

        if (shouldReportStatus()) {
          StringBuilder toLog = new StringBuilder();
          toLog.append(String.format("Tailing exceptions encountered [%s], [%d] consecutive reconnect attempts have failed.  Continuing to attempt reconnect.", tailer.getName(), tailer.getNumReconnectsAttempted()));
          // The cause is appended only when ErrorsToLog recognises lastError's message.
          if(isLastErrorToBeLogged()) {
              toLog.append(String.format("Issue: %s", lastError.getMessage()));
          }
          log.warn(toLog.toString());

          updateTailStatus(TailStatus.DISCONNECTED_ATTEMPTING_RECONNECT);
          // This lets onRoutine log the reconnect once the tailer recovers.
          loggedStatusAtLeastOnce = true;
        }

        // only try to restart if at least RECONNECT_INTERVAL has passed since the last check
        long now = System.currentTimeMillis();
        // For example, the first pass at t=0 finds 0 ms elapsed and skips the restart, then sleeps
        // 5000 ms, so the pass at about t=5000 tries tailer.start. A successful start ends the
        // thread.
        if ((now - lastCheck) >= RECONNECT_INTERVAL) {
          try {
            tailer.start();
            if (loggedStatusAtLeastOnce && log.isDebugEnabled()) {
              log.debug("Restarted tailer");
            }
            return;
          } catch (Exception e) {
            log.error(String.format("reconnect attempt [%d] failed... ", tailer.getNumReconnectsAttempted()), e);
          }
        }
        // Updated on every pass, so the gap is measured from the previous pass and not from the
        // last failed restart.
        lastCheck = now;

        try {
          Thread.sleep(RECONNECT_INTERVAL);
        } catch (Exception e) {
          // An interrupted sleep ends the reconnect thread with no further attempts.
          return;
        }
      }
    }
  }
  
  /**
   * Returns true only when lastError has a message that ErrorsToLog maps to an entry.
   */
  public boolean isLastErrorToBeLogged() {
      if(lastError != null && lastError.getMessage() != null) {
          ErrorsToLog toLog = ErrorsToLog.get(lastError.getMessage());
          return toLog != null;
      }
      return false;
  }
  
  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getDomain() {
    return domain;
  }

  public String getServerIp() {
    return serverIp;
  }

  public InetAddress getServerAddress() {
    return serverAddress;
  }

  public String getFolderPath() {
    return folderPath;
  }

  public String getFilePattern() {
    return filePattern;
  }

  /**
   * Returns the value parsed from REFRESH_SECONDS as it is, with no conversion.
   */
  public int getRefreshMillis() {
    return refreshSeconds;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public boolean isForceFileRead() {
    return forceFileRead;
  }
  
  private void resetStatus() {
    tempLastStatus = null;
  }
  
  /**
   * Records the new status if it has changed; a null status sets UNKNOWN_STATUS when no status is recorded yet.
   * 
   * @param newStatus
   */
  public synchronized void updateTailStatus(TailStatus newStatus) {
      if(newStatus == null) {
          if(tempLastStatus == null) {
              tempLastStatus = TailStatus.UNKNOWN_STATUS;
          }
          return;
      } else {
          // only update if it has changed
          if(newStatus.equals(tempLastStatus)) {
              // Recording the same status again is a no-op, so repeated failures leave one status
              // value.
              return;
          } else {
              tempLastStatus = newStatus;
          }
      }
  }
  
  /**
   * Replaces the system status with the last recorded tail status, if one is set.
   */
  protected void doStatusUpdate() {
      if(tempLastStatus == null) {
          if(log.isDebugEnabled()) {
              log.debug("No 'lastStatus' set... will not do status update");
          }
      } else {
          // The system status is cleared first, so it then holds only the recorded tail status.
          getSystemStatus().reset();
          addSystemStatus(tempLastStatus.getType(), tempLastStatus.getStatus());
      }
  }

  @Override
  protected void execute() throws Exception {
      // Whatever status is recorded at this point is published before each run of the base class's
      // execute.
      doStatusUpdate();
    super.execute();
  }
  
  public void stopProvider() {
      // This flag is checked by ReconnectThread through shouldStop() on each pass.
      shouldStop(true);
  }

}
