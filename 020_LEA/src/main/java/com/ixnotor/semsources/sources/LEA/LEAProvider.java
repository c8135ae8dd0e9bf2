package com.ixnotor.semsources.sources.LEA;

import com.ixnotor.core.shared.jsonrpc.RPC;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.NotificationMessages;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Protocol source provider that collects OPSEC LEA events by running the leapipe2syslog executable and receiving its output
 * through a shared syslog listener.
 */
public class LEAProvider extends SourceProvider implements LEAProviderMBean, ILeaConfigKeys
{

    public static final String CERTIFICATE_LOCATION = "/opt/qradar/conf/trusted_certificates/lea/"; //This is the default cert location

    /**
     * Same path as CERTIFICATE_LOCATION. preExecuteConfigure creates this directory while
     * pullCertificate checks the other one, so both must stay equal.
     */
    public static final String CERTIFICATE_DIRECTORY = "/opt/qradar/conf/trusted_certificates/lea/";
     /**
     * Location of the prop file to store the leapipe pids to be killed on
     * startup.
     */
    private static final String PROPERTIES_FILE_LOCATION = "/store/ec/leapipe/";

    /**
     * Name of the prop file where we store pids to be killed on startup.
     */
    private static final String PROPERTIES_FILE_NAME = "leapipe.properties";

    /** Maps listen ports to the syslog listeners shared by the providers using them. */
    private static Map<Integer, SyslogAddressListener> mapPortToSyslogListener = new ConcurrentHashMap<>();

    /** Guards the listener map so that only one listener is created per port. */
    private static ReentrantLock lkSyslogListeners = new ReentrantLock();

    /** Properties file manager for leapipe2syslog PIDs */
    private static LEAPropertiesFile properties = new LEAPropertiesFile(PROPERTIES_FILE_NAME, PROPERTIES_FILE_LOCATION);

    /**
     * The descriptive name of this protocol source.
     */
    private static final String DISPLAY_TEXT = "OPSEC LEA";

    /**
     * Class name of the internal Java class used to implement Process on UNIX machines, whose process ID is stored so that an
     * abandoned process can be killed later.
     */
    private static final String UNIX_PROCESS_CLASSNAME = "java.lang.ProcessImpl";

    /**
     * Date formatter used to format dates within data payloads.
     */
    protected static final SimpleDateFormat payloadTimestampFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    /**
     * Full command line for the process listing on Linux. {@code ps -ef | grep leapipe}
     */
    private final String PROCESS_LISTING_COMMAND = "ps -ef | grep leapipe";

    /**
     * Partial regular expression used to match a leapipe2syslog process. Meant to simplify regex creation.
     */
    private final String PROCESS_STRING = "^.*?\\s+(\\d+)\\s+.*?" + "leapipe2syslog" + ".*?";

    /**
     * Regular expression used to identify a leapipe2syslog process. Capture group 1 will be the PID of the process. Note: this is specific to each
     * device.
     */
    private final Pattern PROCESS_PATTERN = Pattern.compile(PROCESS_STRING + getId());

    /**
     * Regular expression used to identify a leapipe2syslog process. Capture group 1 will be the PID of the process. Note: not specific to each
     * device.
     */
    private final Pattern PROCESS_KILL_PATTERN = Pattern.compile(PROCESS_STRING);

    private OPSECConfigFile OPSECconfig = new OPSECConfigFile();

    /** Destination port for leapipe2syslog data */
    private int nPort = 18184;

    /** The OS process under which the leapipe2syslog executable is running */
    private Process procLeapipe2syslog = null;

    /** Name of config file used to pass configuration info to the leapipe2syslog utility */
    private String strConfigFile = null;

    /**
     * Standard output of leapipe2syslog, drained by execute; null while no process is running.
     */
    private BufferedInputStream stmProcessIn = null;

    /**
     * Error output of leapipe2syslog, drained by execute and logged as errors; null while no
     * process is running.
     */
    private BufferedInputStream stmProcessErr = null;

    /**
     * Amount of times this LEA connection has failed since the beginning of time. Used for metrics
     */
    private volatile long totalConnectionRetries = 0;

    /**
     * Reset to 0 when a launch survives the start-up check, and incremented on each failed or
     * exited run.
     */
    private volatile long consecutiveConnectionRetries = 0;

    /** Timestamp of the last time we attempted to connect via leapipe2syslog. This is the timestamp at which the leapipe executable was launched */
    private volatile long lastConnectionAttempt = 0;

    /**
     * Timestamp of the last time a connection to leapipe2syslog was successful. This is the timestamp at which the leapipe executable was launched
     * and remained alive.
     */
    private volatile long lastConnectionSuccess = 0;

    /**
     * PID of the leapipe process currently executing.
     */
    private int nLeapipe2syslogPID = 0;

    /**
     * Explicit object used for synchronization when accessing the leapipe2syslog process. Using explicit synchronization gives us greater
     * granularity/control than using synchronized methods.
     */
    private final Object leapipeLock = new Object();

    private ILogger logger = getLogger();

    /**
     * 30000 ms, i.e. 30 s. This is how recently a replaced certificate must have been modified for
     * a failed pull to restore it.
     */
    private final long CERT_ROLLBACK_ALLOWANCE_MSEC = 30000;

    public String getDisplayText()
    {
        return DISPLAY_TEXT;
    }

    /**
     * Gets the name meant to uniquely identify this provider. Uniqueness is determined by the user of this method (i.e., the protocol source). We
     * also do not guarantee the uniqueness of the name (the DSM parameters fetched by this method are user-selectable).
     *
     * @return String The provider name.
     */
    @Override
    public String getProviderName()
    {
        String strName = getParameter("name");
        // Only null falls through to the next parameter; an empty string is returned as it is. The
        // order is name, serverIp, DatabaseId, then getName().
        if (strName != null)
        {
            return strName;
        }

        strName = getParameter("serverIp");
        if (strName != null)
        {
            return "LEA Provider " + strName;
        }

        strName = getParameter("DatabaseId");
        if (strName != null)
        {
            return "LEA Provider " + strName;
        }

        return getName();
    }

    /**
     * Checks whether the certificate has to be pulled. For SSL authentication this is the case when a pull password is configured or
     * when the certificate file does not exist.
     *
     * @param _strCertFilename The full path and filename of the certificate to check for.
     * @return boolean True if we need to pull the certificate, false otherwise.
     */
    public boolean needToPullCertificate(String _strCertFilename)
    {
        String strAuthType = getParameter("authType");
        String strPullCertPassword = getParameter("pullCertPassword");

        File fCert = new File(_strCertFilename);
        boolean bCertFileExists = fCert.exists();

        // This is a substring test, so any authType containing "ssl" applies; other types never
        // pull. A non-empty pull password forces a pull even when the file exists.
        if (strAuthType != null && strAuthType.contains("ssl"))
        {
            if (strPullCertPassword != null && strPullCertPassword.length() > 0)
            {
                logger.info("needToPullCertificate is returning true because the pull cert password has changed in the database.");
                return true;
            }
            else if (!bCertFileExists)
            {
                logger.info("needToPullCertificate is returning true because the certificate file does not exist.");
            }
            return !bCertFileExists;
        }
        return false;
    }

    private void launchLEAExecutable() throws Exception
    {
        String strAddress = getParameter("serverIp");
        String strPort = getParameter("port");
        String strOPSECVerbose = getParameter("opsec_verbose");
        String strCommandLine = "/opt/qradar/bin/leapipe2syslog";
        String pid = null;
        String input = null;

        try
        {
            // Streams and process are cleared first so that a failed launch keeps nothing of the
            // previous process; execute relaunches whenever procLeapipe2syslog is null.
            Utils.closeQuietly(stmProcessIn);
            stmProcessIn = null;
            Utils.closeQuietly(stmProcessErr);
            stmProcessErr = null;
            procLeapipe2syslog = null;

            Class clazz = null;
            getSystemStatus().addStatus(StatusType.INFO, "Generating configuration for LEA launch");
            strConfigFile = generateConfigFile();
            if (strConfigFile == null || strConfigFile.length() < 1)
            {
                getSystemStatus().addStatus(StatusType.ERROR, "An error occurred when attempting to generate the configuration file. No config file was generated");
                logger.error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                        "No config file was generated/specified for the LEA connection to the server %s.", strAddress);
                throw new LEAConfigurationException("No config file was generated/specified for a LEA connection.");
            }
            getSystemStatus().addStatus(StatusType.INFO, "Configuration successfully generated");

            strCommandLine += " -s " + strConfigFile + " ";
            // A missing or non-numeric port throws NumberFormatException, which the
            // LEAConfigurationException handler below does not catch.
            nPort = Integer.parseInt(strPort);

            if (strOPSECVerbose != null && strOPSECVerbose.equals("true"))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Setting OPSEC verbose mode. All OPSEC output will appear in debug logs.");
                }
                strCommandLine += " -V "; // set verbose mode. Log output goes
                // to stderr.
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("LEA connection to server %s:%s on QRadar port %d being formed. Using opsec config file %s.", strAddress,
                        OPSECconfig.getPort(), nPort, strConfigFile);
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("LEA connection command line: %s", strCommandLine);
            }

            getSystemStatus().addStatus(StatusType.INFO, "Starting event collection");
            // The start and the 2-second liveness check run under leapipeLock, which shouldStop
            // also takes before destroy(), so a stop waits until this check has finished.
            synchronized (leapipeLock)
            {
                if (procLeapipe2syslog == null)
                {
                    lastConnectionAttempt = System.currentTimeMillis(); //Connecting now
                    // Runtime.exec(String) splits the command on whitespace without a shell, so
                    // the config path must not contain spaces.
                    procLeapipe2syslog = Runtime.getRuntime().exec(strCommandLine);
                    clazz = procLeapipe2syslog.getClass(); // grab the internal
                    // Process implementation class.
                    if (clazz.getName().equals(UNIX_PROCESS_CLASSNAME))
                    {
                        // On any other implementation pid stays null and no PID is stored, so
                        // preExecuteConfigure cannot later find and kill this process.
                        pid = Long.toString(procLeapipe2syslog.pid());
                    }
                    else
                    {
                        /*
                         * This shouldn't happen, but were it ever to, custom
                         * leapipe cleanup would no longer work. Alert the
                         * administrator so they can investigate/fix it sooner
                         * rather than later.
                         */
                        logger.error("Failed to access PID for leapipe2syslog process.");
                    }
                }

                // The key "<DatabaseId>_pid" is the one preExecuteConfigure reads to kill an
                // abandoned process and shouldStop removes on a regular stop.
                if (pid != null)
                {
                    // Store PID in the properties file.
                    properties.setProperty(getParameter("DatabaseId") + "_pid", pid);
                }

                sleep(2000);
                // We give leapipe 2 seconds after it has been started to let
                // itself exit in the case that there is incorrectly formed
                // configuration information. If it still exists we assume its
                // connected and up.
                try
                {
                    procLeapipe2syslog.exitValue();

                    // i.e. if exitValue() did not throw, then leapipe has
                    // stopped running. Exit with error.
                    getSystemStatus().addStatus(StatusType.ERROR,
                                                "Event collection failed; leapipe failed to execute with given configuration");
                    // This IOException escapes both catch blocks here. execute catches it and
                    // retries after retry_timeout_interval, while preExecuteConfigure lets it
                    // propagate.
                    throw new IOException("leapipe refused to continue executing. ");
                }
                catch (IllegalThreadStateException _e)
                {
                    // Swallow the expection -- an exception is thrown when the
                    // process is still running. This is what we expect to
                    // happen.
                    stmProcessIn = new BufferedInputStream(procLeapipe2syslog.getInputStream());
                    stmProcessErr = new BufferedInputStream(procLeapipe2syslog.getErrorStream());

                    consecutiveConnectionRetries = 0;
                    lastConnectionSuccess = System.currentTimeMillis(); //Connection successful!

                    getSystemStatus().addStatus(StatusType.INFO, "Event collection started");
                    // Registration uses nPort, so it must follow the assignment from the "port"
                    // parameter above.
                    setupSyslogListener();
                }
            }
        }
        catch (LEAConfigurationException _e)
        {
            getSystemStatus().addStatus(StatusType.ERROR, "A configuration error occurred");
            logger.error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                             "A configuration error occurred while trying to create the config file for the server %s.", strAddress);
            if (logger.isDebugEnabled())
            {
                logger.debug(_e);
            }

            shouldStop(true);
            // shouldStop(true) also removes this provider's PID entry before the exception is
            // passed on.
            throw (_e); // rethrow exception
        }
    }

    /**
     * Initial setup step: kills an abandoned leapipe2syslog process of this device, pulls the SSL certificate when needed and
     * launches leapipe2syslog.
     */
    protected void preExecuteConfigure() throws Exception
    {
        String strAddress = getParameter("serverIp");
        // When certificateFilename is empty or missing, this equals CERTIFICATE_LOCATION, and the
        // check below keeps the per-address default from the next line.
        String strConfigCertFilename = CERTIFICATE_LOCATION + (getParameter("certificateFilename") == null ? "" : getParameter("certificateFilename"));
        // Default name, e.g. ".../lea/opsec_cert_<serverIp>.p12".
        String strCertFilename = String.format(CERTIFICATE_LOCATION+"opsec_cert_%s.p12", strAddress);
        Process procKill = null;

        File resourceDir = new File(CERTIFICATE_DIRECTORY);
        try
        {
            if (!(resourceDir.exists() && resourceDir.isDirectory()))
            {
                // directory does NOT exist; create it.
                resourceDir.mkdirs();
                logger.info("LEA default certificate location directory does not exist, creating");
            }
        }
        catch (Exception ex)
        {
            //Should we abort or continue and let the cert pull itself back fail?
            logger.error("Cannot create LEA default certificate location directory");
        }

        //Create prop directory if none exist.
        properties.makePropDir();

        /*
         * Check for an abandoned leapipe process and kill it before continuing
         * with initialization. A PID is only left behind when a leapipe
         * process was not stopped through shouldStop.
         */
        if (properties.exists())
        {
            String temp = properties.getProperty(getParameter("DatabaseId") + "_pid");
            if (temp != null)
            {
                // The listing contains a pipe, so it has to run through a shell.
                Process procLeaPipeList = Runtime.getRuntime().exec(new String[]
                                {
                                "/bin/sh", "-c", PROCESS_LISTING_COMMAND
                            });
                BufferedReader reader = new BufferedReader(new InputStreamReader(procLeaPipeList.getInputStream()));
                String input = reader.readLine();
                while (input != null)
                {
                    // Group 1 is the first number that follows whitespace, which in ps -ef output
                    // is the PID column. The grep process's own line reads "grep leapipe" and
                    // lacks "leapipe2syslog", so it never matches.
                    Matcher m = PROCESS_KILL_PATTERN.matcher(input);
                    if (m.find())
                    {
                        // Performance on String.equals could probably be optimized
                        String pid = m.group(1);
                        // Only a PID that the listing shows as a running leapipe2syslog process is
                        // killed, so a stored PID that now belongs to another program is left
                        // alone. Only the first match is killed.
                        if (temp.equals(pid))
                        {
                            nLeapipe2syslogPID = Integer.parseInt(temp);
                            // kill -9 gives the process no chance to clean up. The 2-second sleep
                            // gives the signal time to take effect before leapipe2syslog is
                            // launched again.
                            procKill = Runtime.getRuntime().exec("kill -9 " + nLeapipe2syslogPID);
                            sleep(2000);
                            break;
                        }
                    }
                    input = reader.readLine();
                }
                reader.close();
                procLeaPipeList.getErrorStream().close();
                procLeaPipeList.getOutputStream().close();
                procLeaPipeList.destroy();
            }

            try
            {
                if (procKill != null)
                {
                    // exitValue throws while kill is still running, and then the result is not
                    // checked.
                    int result = procKill.exitValue();
                    if (result != 0 && logger.isDebugEnabled())
                    {
                        logger.debug("There was a problem shutting down an abandoned leapipe2syslog process with PID " + nLeapipe2syslogPID);
                    }
                }
            }
            catch (IllegalThreadStateException itse)
            {
                //The kill command has not finished yet
            }
        }

        /*
         * Use the configured certificate filename when one is set.
         */
        if ((strConfigCertFilename != null) && (strConfigCertFilename.length() > 0) && (!strConfigCertFilename.equals(CERTIFICATE_LOCATION)))
        {
            // override strCertFilename with the appended path of the configured
            // certFile name
            strCertFilename = strConfigCertFilename;
        }

        // The check uses the overridden filename, so an existing configured certificate is not
        // pulled again unless a pull password is set.
        if (needToPullCertificate(strCertFilename))
        {
            getSystemStatus().addStatus(StatusType.INFO, "Pulling SSL certificate for secure connection");
            // pullCertificate returns false whenever no non-empty certificate was written. The
            // file can still exist here, for instance when the earlier certificate was moved back
            // from its backup within the allowance.
            if (!pullCertificate(strCertFilename))
            {
                File fcert = new File(strCertFilename);
                if (!fcert.exists())
                {
                    getSystemStatus().addStatus(StatusType.ERROR, "Failed to pull SSL certificate");
                    logger.error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, "Failed to pull the certificate for the LEA server %s.",
                                 strAddress);
                    throw new LEAConfigurationException("Failed to pull the certificate for the LEA server " + strAddress);
                }
                else
                {
                    getSystemStatus().addStatus(StatusType.WARN, "Found a new SSL certificate downloaded in last "
                            + CERT_ROLLBACK_ALLOWANCE_MSEC / 1000 + " second(s).");

                    //use the cert that already exists on disk...
                    setParameter("certificateFilename", strCertFilename);
                }
            }
            else
            {
                getSystemStatus().addStatus(StatusType.INFO, "Successfully pulled SSL certificate");
                if (logger.isDebugEnabled())
                {
                    logger.debug("Certificate Pulled: [" + strCertFilename + "]");
                }
                // Persist only the filename, relative to the certificate location.
                setParameter("certificateFilename", strCertFilename.replaceAll(CERTIFICATE_LOCATION, ""));
                if (logger.isDebugEnabled())
                {
                    logger.debug("Persisted Certificate Filename: [" + getParameter("certificateFilename") + "]");
                }
            }
        }
        // The launch runs whether or not a pull was needed; a failed pull that left no file has
        // already thrown above.
        launchLEAExecutable();
    }

    /**
     * Polls the leapipe2syslog process: (re)starts it when needed, logs its output and schedules a restart when it exits unexpectedly.
     *
     * @throws Exception
     */
    @SuppressWarnings("resource")
    protected void execute() throws Exception
    {
        int nAvailableBytesOnStream = 0;
        int nExitCode = 0;
        String strAddress = getParameter("serverIp");
        boolean bRestarted = false;

        try
        {
            if (procLeapipe2syslog == null)
            {
                // The status is reset before each relaunch so that entries from the failed run are
                // dropped.
                getSystemStatus().reset();

                launchLEAExecutable();
                bRestarted = true;
            }
            else if (getSystemStatus().getEntries().size() == 0)
            {
                getSystemStatus().addStatus(StatusType.INFO, "Collecting events");
            }

            // Only the bytes available() reports are read, so the poll does not block. Draining
            // both streams keeps the child from stalling on a full pipe. With -V, the OPSEC
            // verbose output arrives on this stream and is logged as an error.
            nAvailableBytesOnStream = stmProcessErr.available();
            if (nAvailableBytesOnStream > 0)
            {
                byte[] arrStreamData = new byte[nAvailableBytesOnStream];
                stmProcessErr.read(arrStreamData);
                logger.error(new String(arrStreamData));
            }

            nAvailableBytesOnStream = stmProcessIn.available();
            if (nAvailableBytesOnStream > 0)
            {
                byte[] arrStreamData = new byte[nAvailableBytesOnStream];
                stmProcessIn.read(arrStreamData);
                if (logger.isDebugEnabled())
                {
                    logger.debug(new String(arrStreamData));
                }
            }

            try
            {
                nExitCode = procLeapipe2syslog.exitValue();
                // the execution process has terminated
                if (!shouldStop())
                {
                    /*
                     * If the process has exited and it hasn't been manually
                     * stopped, then it's possible there was an error. I.e. the
                     * device went offline.
                     */
                    getSystemStatus().addStatus(StatusType.ERROR, "Event collection has stopped unexpectedly. Retrying");
                    String strRetry = getParameter("retry_timeout_interval");
                    logger.warn("The LEA pipe executable connecting to server %s has exited with exit code %d. Will attempt to restart every %s msec...",
                                strAddress, nExitCode, strRetry);
                    // The IOException handler below clears the process, so the next execute call
                    // relaunches it.
                    throw new IOException("leapipe exited unexpectedly and is in the process of restarting...");
                }
                else
                {
                    // Anticipated shutdown.
                    logger.info("The LEA pipe executable connecting to server %s has exited with exit code %d.", strAddress, nExitCode);
                }
            }
            catch (IllegalThreadStateException _e)
            {
                // the execution thread was still running
                if (bRestarted) // if we had to restart, tell someone
                {
                    logger.info("The LEA pipe executable connecting to server %s has been (re)started.", strAddress);
                    getSystemStatus().addStatus(StatusType.INFO, "Event collection has been restarted");
                }

                // While the process runs, each poll waits the heartbeat generator's passive
                // interval.
                sleep(heartbeatGenerator.getPassiveWaitInterval());
            }
        }
        catch (IOException ioe)
        {
            // leapipe failed or exited; reset it and wait the retry interval
            // before the next launch attempt
            Utils.closeQuietly(stmProcessIn);
            stmProcessIn = null;
            Utils.closeQuietly(stmProcessErr);
            stmProcessErr = null;
            procLeapipe2syslog = null;
            totalConnectionRetries++;
            consecutiveConnectionRetries++;

            String strRetry = getParameter("retry_timeout_interval");
            // The interval is taken as milliseconds. A missing or non-numeric value throws
            // NumberFormatException out of execute, because the sibling catch below does not
            // handle exceptions thrown in this handler.
            sleep(Integer.parseInt(strRetry));
        }
        catch (Exception _e)
        {
            // this is a catastrophic error case -- halt the thread and alert
            // the user to the problem.

            getSystemStatus().addStatus(StatusType.ERROR, "Event collection has stopped unexpectedly with an unknown problem. Stopping");
            logger.error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, "A catastrophic error occurred during a LEA connection to the server %s. Reason: %s", strAddress, _e.getLocalizedMessage());

            if (logger.isDebugEnabled())
            {
                logger.debug(_e);
            }

            // Unlike an IOException, any other failure stops the provider instead of retrying.
            shouldStop(true);
        }
    }

    /** This is called whenever the LEA thread has been shut down. */
    protected void postExecuteCleanup() throws Exception
    {
        String strAddress = getParameter("serverIp");
        logger.info("LEA connection thread to the server %s exiting.", strAddress);
        // Only the streams are closed here; the process itself is destroyed in shouldStop(true).
        Utils.closeQuietly(stmProcessIn);
        Utils.closeQuietly(stmProcessErr);
        // Detaches this provider from the syslog listener of its port.
        tearDownSyslogListener();
    }

    /**
     * Moves an existing certificate to a backup name and pulls a new one with opsec_pull_cert.
     * Returns true when a non-empty file exists afterwards, even if the database update fails.
     * Otherwise returns false, possibly after restoring the backup.
     */
    public boolean pullCertificate(String _strCertFilename)
    {
        boolean bSuccess = false;
        File fCertBak = null;
        long prevCertlastModified = 0;

        String strAddress = getParameter("serverIp");
        String strCertAuthAddress = getParameter("certificateAuthorityIp");
        // A null or empty certificate authority address falls back to serverIp.
        if (strCertAuthAddress == null || strCertAuthAddress.equals(""))
        {
            strCertAuthAddress = strAddress;
        }
        String strOPSECApplicationName = getParameter("opsecApplicationName");
        String strPullCertPassword = getParameter("pullCertPassword");
        if (strOPSECApplicationName == null || strPullCertPassword == null)
        {
            logger.error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                         "The OPSEC application name or pull certificate password is missing for the OPSEC LEA server %s.", strAddress);
            return false;
        }

        Process procPullCert = null;
        String strCertLog = String.format("/store/tmp/opsec_cert_%s.log", strAddress);
        File fCertLog = new File(strCertLog);

        int nTempLen = 0;
        boolean bInvalidCharsWarning = false;

        nTempLen = strCertAuthAddress.length();
        // Single quotes are stripped from all three values, and one warning is logged if any were
        // present.
        strCertAuthAddress = strCertAuthAddress.replace("'", "");
        bInvalidCharsWarning |= strCertAuthAddress.length() != nTempLen;

        nTempLen = strOPSECApplicationName.length();
        strOPSECApplicationName = strOPSECApplicationName.replace("'", "");
        bInvalidCharsWarning |= strOPSECApplicationName.length() != nTempLen;

        nTempLen = strPullCertPassword.length();
        strPullCertPassword = strPullCertPassword.replace("'", "");
        bInvalidCharsWarning |= strPullCertPassword.length() != nTempLen;

        if (bInvalidCharsWarning)
        {
            logger.warn(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                        "In trying to pull certificate for OPSEC LEA server %s, one or more parameters contain invalid characters (single quotes). Pulling the certificate could fail as a result.",
                        strAddress);
        }

        /*
         * Certificate executable takes the following parameters: -h: address
         * of the certificate authority -n: name of the opsec application -p:
         * password used to authenticate with the server and get the
         * certificate -o: output file for the certificate. Its output goes to
         * the certificate log file.
         */

        try
        {
            /*
             * Ensure if there is no preexisting cert that the cert path
             * exists... Creates it if it does not exist...
             */
            File fDir = new File(CERTIFICATE_LOCATION);
            if (!fDir.exists())
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Certificate Directory [" + fDir.getAbsolutePath() + "] does not exist - creating directory");
                }

                if (!fDir.mkdirs())
                {
                    logger.error("Failed to create missing Certificate Directory [" + fDir.getAbsolutePath() + "]");
                }
            }
            else if (!fDir.isDirectory())
            {
                logger.error("Certificate Directory [" + fDir.getAbsolutePath() + "] exists but is a file instead of a directory");
            }

            // move the existing old certificate out of the way and (try to)
            // pull the
            // new certificate;
            File fCert = new File(_strCertFilename);
            if (fCert.exists())
            {
                String strBackupFilename = _strCertFilename + ".bak";
                fCertBak = new File(strBackupFilename);

                /*
                 * Increase the numeric suffix by one until no such file
                 * exists, e.g. "myCert.p12.bak", "myCert.p12.bak1", ...
                 */
                Integer nIndex = 0;
                while (fCertBak.exists())
                {
                    fCertBak = new File(strBackupFilename + (++nIndex).toString());
                }

                // The old modification time is read before the rename, because it later decides
                // whether the backup may be restored.
                prevCertlastModified = fCert.lastModified();
                fCert.renameTo(fCertBak);

                logger.info("Moving existing old certificate out of the way (old cert file %s is now %s).", _strCertFilename, fCertBak.getAbsoluteFile());
            }

            fCertLog.delete();
            // Each value is a separate argument with no shell. Error output is merged into the log
            // file, which was just deleted so it holds only this run's output. The waitFor below
            // has no timeout.
            procPullCert = new ProcessBuilder("/opt/qradar/bin/opsec_pull_cert", "-h", strCertAuthAddress, "-n", strOPSECApplicationName,
                                              "-p", strPullCertPassword, "-o", _strCertFilename)
                    .redirectErrorStream(true)
                    .redirectOutput(fCertLog)
                    .start();
            // we don't use any information returned by the command; just wait
            // for it to finish.
            procPullCert.waitFor();
        }
        catch (IOException e)
        {
            // The outcome is checked below through the certificate file.
        }
        catch (InterruptedException e)
        {
            // The pull did not finish, so its output is discarded and the outcome is checked
            // below through the certificate file.
            procPullCert.destroy();
            new File(_strCertFilename).delete();
            Thread.currentThread().interrupt();
        }

        File fCert = new File(_strCertFilename);
        // Success is judged only by a non-empty file at the target path; a failure to start the
        // pull is ignored above, and an interrupted wait has removed the file.
        if (fCert.exists() && fCert.length() > 0)
        {
            // if it exists and has a 'real' size (> 0 bytes)
            logger.info("Certificate now exists for OPSEC LEA server %s.", strAddress);

            logger.info("Updating the database with certificate info for OPSEC LEA server %s...", strAddress);

            try
            {
                RPC rpcSupport = RPC.getInstance();
                // Only the base name is stored, e.g. "opsec_cert_<serverIp>.p12".
                String strCertFilenameDB = _strCertFilename.substring(_strCertFilename.lastIndexOf("/") + 1);
                rpcSupport.executeMethod("System.updateSensorProtocolConfigParameters",
                                         new Object[]
                                         {
                                             strCertFilenameDB, Long.parseLong(getParameter("DatabaseId")),
                                                                    "certificateFilename", "pullCertPassword"
                                         });
                bSuccess = true;
            }
            catch (Exception e)
            {
                // The certificate is on disk, so the pull counts as successful even when the
                // database update or the DatabaseId parse fails.
                bSuccess = true;
                logger.error("Failed to update device config with certificate info in the DB, even though the cert appears to have been pulled successfully.", e);
            }
        }
        else if (fCertBak != null)
        {
            // The backup is restored only when the replaced certificate was last modified at most
            // 30000 ms before now. One written 20 s ago is moved back. One written 5 min ago stays
            // as the .bak file, and no certificate remains at the original path.
            long iMsecDiff = System.currentTimeMillis() - prevCertlastModified;

            if (iMsecDiff <= CERT_ROLLBACK_ALLOWANCE_MSEC)
            {
                // If the file could not be downloaded AND the earlier
                // certificate was modified within the allowance, roll back
                // to the earlier certificate
                fCertBak.renameTo(new File(_strCertFilename));
                logger.error("Download failed, reverting to the earlier certificate. " + fCertBak.getName() + "-->" + _strCertFilename);
            }
        }

        // Log the messages regardless of success.
        // It's also ok to put the logging inside one of these two code blocks
        // since we don't care about persisting the log file after the certfetch
        // occurs.
        if (fCertLog.exists())
        {
            BufferedReader br = null;
            FileReader fr = null;

            String strDataLine = "";

            try
            {
                fr = new FileReader(fCertLog);
                br = new BufferedReader(fr, 10000);
                if (bSuccess)
                {
                    // log file data as INFO.
                    while ((strDataLine = br.readLine()) != null)
                    {
                        logger.info(strDataLine);
                    }
                    logger.info("Certificate successfully pulled for OPSEC LEA server %s.", strAddress);
                }
                else
                {
                    // log file data as ERROR.
                    while ((strDataLine = br.readLine()) != null)
                    {
                        logger.error(strDataLine);
                    }
                }
                br.close();
            }
            catch (Exception e)
            {}
        }

        return bSuccess;
    }

    /**
     * Override that allows us to tell leapipe2syslog to quit.
     *
     * @param wantStop Boolean that indicates if the stop method was called or not.
     */
    @Override
    protected void shouldStop(boolean wantStop)
    {
        super.shouldStop(wantStop);

        if (wantStop)
        {
            logger.info("Stopping LEA connection to server %s now.", getParameter("serverIp"));
            // Streams are closed and nulled before the process is destroyed.
            Utils.closeQuietly(stmProcessIn);
            stmProcessIn = null;
            Utils.closeQuietly(stmProcessErr);
            stmProcessErr = null;

            try
            {
                /*
                 * Give leapipe2syslog a short moment before it is destroyed.
                 */
                sleep(400);
            }
            catch (InterruptedException ie)
            {
                // Ignore, exit immediately
            }

            // destroy() takes leapipeLock, so it waits for a launch that is still in its 2-second
            // check.
            synchronized (leapipeLock)
            {
                if (procLeapipe2syslog != null)
                {
                    procLeapipe2syslog.destroy();
                    procLeapipe2syslog = null;
                }
            }

            if (properties.exists())
            {
                try
                {
                    // Removing the PID entry keeps the next preExecuteConfigure from killing a
                    // process by this PID.
                    properties.remove(getParameter("DatabaseId") + "_pid");
                }
                catch (IOException ioe)
                {
                    logger.error("There was a problem attempting to write to the properties file for LEA Provider", ioe);
                }
            }
        }
    }

    /**
     * Generates the configuration file used by the leapipe2syslog utility using the parameters as they were passed into this provider.
     *
     * @return {@code String} The full path and filename of the generated config file, or {@code null} if an error occurred when it was generated.
     */
    private String generateConfigFile()
    {
        // The path depends only on getId(), so every launch of this provider uses the same file.
        String strConfigFilename = "/store/tmp/leapipe_config_" + getId() + ".conf";
        // Load the OPSEC configuration from this provider's parameters.
        OPSECconfig.loadFromParameters(getParameters());

        try
        {
            logger.debug("Generating LEA configuration file %s for LEA connection %s.", strConfigFilename, getProviderName());
            // try to write it to the file location
            OPSECconfig.writeToFile(strConfigFilename);
        }
        catch (LEAConfigurationException e)
        {
            logger.error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                             "A configuration error occurred when attempting to create a LEA configuration file.");
            if (logger.isDebugEnabled())
            {
                logger.debug(e);
            }
            // null signals failure, and launchLEAExecutable turns it into a
            // LEAConfigurationException.
            strConfigFilename = null;
        }
        catch (IOException e)
        {
            logger.error("An I/O error occurred when attempting to create a LEA configuration file.");
            if (logger.isDebugEnabled())
            {
                logger.debug(e);
            }
            strConfigFilename = null;
        }

        // if config file is NULL, error occurred trying to create the file
        return strConfigFilename;
    }

    public void setupSyslogListener() throws LEAConfigurationException
    {
        SyslogAddressListener listener = null;
        /*
         * This is to be able to access the class field collection in a
         * thread-safe fashion.
         */
        try
        {
            // The lock covers lookup, creation, initialize and addProvider, so two providers on
            // one port share a single listener.
            lkSyslogListeners.lock();

            if (mapPortToSyslogListener.containsKey(nPort))
            {
                listener = mapPortToSyslogListener.get(nPort);
            }
            else
            {
                listener = new SyslogAddressListener(nPort);
                if (!listener.initialize())
                {
                    throw new LEAConfigurationException("The syslog listener for port " + nPort + " could not be started.");
                }
                mapPortToSyslogListener.put(nPort, listener);
            }

            listener.addProvider(this);
        }
        catch (Exception e)
        {
            // On failure this provider is not registered, and the launch is marked as failed.
            logger.error("LEA Source could not be constructed.", e);
            throw new LEAConfigurationException(e);
        }
        finally
        {
            lkSyslogListeners.unlock();
        }
    }

    public void tearDownSyslogListener()
    {
        SyslogAddressListener listener = null;

        /*
         * This is to be able to access the class field collection in a
         * thread-safe fashion.
         */
        lkSyslogListeners.lock();

        try
        {
            // Lookup uses the current nPort, so a registration made under another port is not
            // removed here.
            if (mapPortToSyslogListener.containsKey(nPort))
            {
                listener = mapPortToSyslogListener.get(nPort);
                if (listener.removeProvider(this) == 0)
                {
                    // The listener stays open even when no provider uses it.
                }
            }
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
            lkSyslogListeners.unlock();
        }
    }

    @Override
    protected void postEvent(byte[] _data, InetAddress _addr)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("postEvent-" + _addr.getHostAddress() + "-" + (System.currentTimeMillis()) + " [" + new String(_data) + "]");
        }

        super.postEvent(_data, _addr);
    }

    @Override
    public int getListenPortNumber()
    {
        return nPort;
    }

    @Override
    public long getConsecutiveConnectionRetries()
    {
        return consecutiveConnectionRetries;
    }

    @Override
    public long getTotalConnectionRetries()
    {
        return totalConnectionRetries;
    }

    @Override
    public String getLastConnectionAttemptTimestamp()
    {
        // Before any attempt the value is 0, which formats as the epoch start in the local time
        // zone.
        synchronized (payloadTimestampFormat)
        {
            return payloadTimestampFormat.format(lastConnectionAttempt);
        }
    }

    @Override
    public String getLastConnectionSuccessTimestamp()
    {
        synchronized (payloadTimestampFormat)
        {
            return payloadTimestampFormat.format(lastConnectionSuccess);
        }
    }
}
