/*
 * Runs an external leapipe2syslog process for one configured source and restarts it when it dies.
 * preExecuteConfigure comes first: it kills any process left behind under this source's
 * DatabaseId, using a PID saved in a properties file that all providers share. It then pulls an
 * SSL certificate if the auth type calls for one, and launches the process. Each execute call
 * relaunches the process when none is held, or logs its buffered output and checks whether it
 * exited. An unexpected exit or an IOException takes a retry path that clears the process handle
 * and sleeps. Providers that listen on the same port share one syslog listener through a static,
 * lock-guarded map, and postExecuteCleanup unregisters from it.
 */
package com.ixnotor.semsources.sources.LEA;

import com.ixnotor.core.shared.jsonrpc.RPC;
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
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static fields are shared by every provider in the JVM, while instance fields describe this
 * provider's own child process.
 */
public class LEAProvider
    extends SourceProvider
    implements LEAProviderMBean, ILeaConfigKeys
{
    private static final String PROPERTIES_FILE_LOCATION = "/store/ec/leapipe/";
    private static final String PROPERTIES_FILE_NAME = "leapipe.properties";
    /**
     * Keyed by listen port, so providers configured with the same port reuse one listener instead
     * of each binding the port.
     */
    private static Map<Integer, SyslogAddressListener> mapPortToSyslogListener = new ConcurrentHashMap<Integer, SyslogAddressListener>();
    /**
     * Held across the whole check-then-create and remove-when-unused sequence, because the
     * concurrent map alone cannot make those compound steps atomic.
     */
    private static ReentrantLock lkSyslogListeners = new ReentrantLock();
    /**
     * Holds entries named "<DatabaseId>_pid" for launched processes, so a later start can find and
     * kill a process this JVM no longer has a handle to.
     */
    private static LEAPropertiesFile properties = new LEAPropertiesFile(PROPERTIES_FILE_NAME, PROPERTIES_FILE_LOCATION);

    private static final String DISPLAY_TEXT = "OPSEC LEA";
    private static final String UNIX_PROCESS_CLASSNAME = "java.lang.UNIXProcess";

    /**
     * Used to find leftover leapipe2syslog processes in the process list, so that
     * an abandoned instance can be killed before a new one is launched.
     */
    private final String PROCESS_LISTING_COMMAND = "ps -ef | grep leapipe";

    /**
     * Group 1 captures the first whitespace-bounded run of digits, which is the PID column of a ps
     * -ef line; for "root 4321 1 0 ... leapipe2syslog -s x" it captures 4321.
     */
    private final String PROCESS_STRING = "^.*?\\s+(\\d+)\\s+.*?leapipe2syslog.*?";
    /**
     * Matches only lines where this provider's id appears after leapipe2syslog; getId() is read
     * once, while the field is initialised.
     */
    private final Pattern PROCESS_PATTERN = Pattern.compile(PROCESS_STRING + getId());

    // matches any leapipe2syslog process, with or without the source id on its command line
    private final Pattern PROCESS_KILL_PATTERN = Pattern.compile(PROCESS_STRING);

    // Access is synchronized on the formatter itself, since SimpleDateFormat is not thread-safe.
    protected static final SimpleDateFormat payloadTimestampFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    /**
     * Refilled from the current parameters on every config generation, so a relaunch picks up
     * changed settings.
     */
    private OPSECConfigFile OPSECconfig = new OPSECConfigFile();
    /**
     * Overwritten from the "port" parameter at each launch; teardown looks up the listener by the
     * current value, so it must still equal the port used at setup.
     */
    private int nPort = 18184;
    /**
     * Null means no live process is held, and the next execute call launches one.
     */
    private Process procLeapipe2syslog = null;
    private String strConfigFile = null;
    /**
     * Both stream wrappers are closed and nulled before each relaunch and after each failure, so
     * they always refer to the current process.
     */
    private BufferedInputStream stmProcessIn = null;
    private BufferedInputStream stmProcessErr = null;
    /**
     * These four are volatile because the MBean getters read them from other threads while execute
     * updates them.
     */
    private volatile long totalConnectionRetries = 0;
    private volatile long consecutiveConnectionRetries = 0;
    /**
     * Milliseconds since the epoch; both stay 0 until the first attempt or first survived launch.
     */
    private volatile long lastConnectionAttempt = 0;
    private volatile long lastConnectionSuccess = 0;
    /**
     * Only set when a leftover process is matched, so the debug message can name it if the kill
     * reports an error.
     */
    private int nLeapipe2syslogPID = 0;

    public String getDisplayText()
    {
        return DISPLAY_TEXT;
    }

    public String getProviderName()
    {
        // Precedence is name, then serverIp, then DatabaseId, then getName(); with no name and
        // serverIp "lea1" the result is "LEA Provider lea1".
        String strName = getParameter("name");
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

    public boolean needToPullCertificate(String _strCertFilename)
    {
        // Returns true only when authType contains "ssl" and either a non-empty pullCertPassword
        // is set or the certificate file is absent. For example, authType "ssl" with an empty
        // password and an existing file gives false.
        String strAuthType = getParameter("authType");
        String strPullCertPassword = getParameter("pullCertPassword");
        File fCert = new File(_strCertFilename);
        boolean bCertFileExists = fCert.exists();

        // if we're required to use a pull cert...
        if ((strAuthType != null) && (strAuthType.contains("ssl")))
        {
            // if a pull cert password has been set...
            if ((strPullCertPassword != null) && (strPullCertPassword.length() > 0))
            {
                // A non-empty password forces a pull even when a certificate file already exists.
                getLogger().info("needToPullCertificate is returning true because the pull cert password has changed in the database.");
                return true;
            }

            if (!bCertFileExists)
            {
                // requires certificate and none exists
                getLogger().info("needToPullCertificate is returning true because the certificate file does not exist.");
            }
            return !bCertFileExists;
        }
        else
        {
            // does not require a certificate
            return false;
        }
    }

    /**
     * Launches the LEA executable using the configured parameters.
     * <br>
     * <strong>Exceptions:</strong>
     * <br>
     * A LEAConfigurationException is thrown if the configuration cannot be generated,
     * an IOException if the executable exits right after being started.
     */
    private void launchLEAExecutable()
        throws Exception
    {
        // The base command line gets " -s <config>" and optionally " -V" appended before it is
        // executed.
        String strAddress = getParameter("serverIp");
        String strPort = getParameter("port");
        String strOPSECVerbose = getParameter("opsec_verbose");
        String strCommandLine = "/opt/qradar/bin/leapipe2syslog";
        String pid = null;
        String input = null;

        try
        {
            // Old pipes from a previous run are closed first so a relaunch does not keep them
            // open.
            Utils.closeQuietly(stmProcessIn);
            stmProcessIn = null;

            Utils.closeQuietly(stmProcessErr);
            stmProcessErr = null;

            // Cleared before any step that can throw, so a failed launch leaves execute seeing
            // null and relaunching on its next call.
            procLeapipe2syslog = null;

            Class clazz = null;
            Field pidField = null;

            getSystemStatus().addStatus(StatusType.INFO, "Generating configuration for LEA launch");
            // Returns null when writing the config fails for either configuration or I/O reasons,
            // which is handled as a configuration failure below.
            strConfigFile = generateConfigFile();

            if (strConfigFile == null || strConfigFile.length() < 1)
            {
                getSystemStatus().addStatus(StatusType.ERROR, "An error occurred when attempting to generate the configuration file. No config file was generated");
                getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                        "No config file was generated/specified for the LEA connection to the server %s.",
                        new Object[] { strAddress });

                // Caught by this method's own LEAConfigurationException handler, which reports the
                // error again, sets shouldStop and rethrows it.
                throw new LEAConfigurationException("No config file was generated/specified for a LEA connection.");
            }
            else
            {
                getSystemStatus().addStatus(StatusType.INFO, "Configuration successfully generated");
                // Runtime.exec(String) splits this string on whitespace, so each appended flag and
                // the config path become separate arguments.
                strCommandLine += " -s " + strConfigFile + " ";
            }

            // set this here, because launchLEAExecutable is also the point at which opsec config values change.
            nPort = Integer.parseInt(strPort);

            // Only the exact string "true" turns on verbose mode.
            if (strOPSECVerbose != null && strOPSECVerbose.equals("true"))
            {
                if (getLogger().isDebugEnabled())
                {
                    getLogger().debug("Setting OPSEC verbose mode. All OPSEC output will appear in debug logs.");

                }
                strCommandLine += " -V ";
            }

            if (getLogger().isDebugEnabled())
            {
                getLogger().debug("LEA connection to server %s:%s on QRadar port %d being formed. Using opsec config file %s.",
                        new Object[] { strAddress, OPSECconfig.getPort(), nPort, strConfigFile });
            }

            if (getLogger().isDebugEnabled())
            {
                getLogger().debug("LEA connection command line: %s", new Object[] { strCommandLine });
            }

            getSystemStatus().addStatus(StatusType.INFO, "Starting event collection");
            // Recorded before exec, so the attempt time updates even if the process then fails to
            // start or exits at once.
            lastConnectionAttempt = System.currentTimeMillis();
            // From here on procLeapipe2syslog is non-null, even if the survival check below later
            // fails.
            procLeapipe2syslog = Runtime.getRuntime().exec(strCommandLine);

             // get the pid of the process (this is dirty at the moment)
            clazz = procLeapipe2syslog.getClass();

             // Access the "pid" field of the leapipe2syslog process class.
            if (clazz.getName().equals(UNIX_PROCESS_CLASSNAME))
            {
                // Reads the private pid field of the UNIXProcess class by reflection; on any other
                // Process implementation pid stays null and nothing is stored.
                pidField = clazz.getDeclaredField("pid");
                pidField.setAccessible(true);
                pid = pidField.get(procLeapipe2syslog).toString();
            }
            else
            {
                getLogger().error("Failed to access PID for leapipe2syslog process.");
            }

            if (pid != null)
            {
                // Saved under "<DatabaseId>_pid" so preExecuteConfigure can kill this process if a
                // later start finds it orphaned, and disconnect removes the entry.
                properties.setProperty(getParameter("DatabaseId") + "_pid", pid);
            }

            // The two-second pause lets a process that rejects its configuration exit before the
            // liveness check below.
            sleep(2000);

            try
            {
                // use this to check if the process is running - will throw exception if it is
                procLeapipe2syslog.exitValue();

                 // if we get here, means the process has ended, and we have a problem
                getSystemStatus().addStatus(StatusType.ERROR, "Event collection failed; leapipe failed to execute with given configuration");
                // Not caught in this method; in execute it leads to the retry path that clears the
                // handle and waits before relaunching.
                throw new IOException("leapipe refused to continue executing. ");
            }
            catch (IllegalThreadStateException _e)
            {
                // if we get here, the process is running
                stmProcessIn = new BufferedInputStream(procLeapipe2syslog.getInputStream());
                stmProcessErr = new BufferedInputStream(procLeapipe2syslog.getErrorStream());
                // The consecutive-retry counter resets only once a launch survives the startup
                // pause.
                consecutiveConnectionRetries = 0;
                lastConnectionSuccess = System.currentTimeMillis();
                getSystemStatus().addStatus(StatusType.INFO, "Event collection started");

                // set up the listener for receiving syslog messages.
                setupSyslogListener();
            }
        }
        catch (LEAConfigurationException _e)
        {
            getSystemStatus().addStatus(StatusType.ERROR, "A configuration error occurred");
            getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                    "A configuration error occurred while trying to create the config file for the server %s.",
                    new Object[] { strAddress });

            if (getLogger().isDebugEnabled())
            {
                getLogger().debug(_e);
            }

            /**
             * Catastrophic error has occurred (configuration issue), here we are bailing completely.
             */
            shouldStop(true);
            // Stop is requested first so the caller's loop ends, and the exception is rethrown to
            // the caller.
            throw _e;
        }
    }

    protected void preExecuteConfigure()
        throws Exception
    {
        String strAddress = getParameter("serverIp");
        String strConfigCertFilename = getParameter("certificateFilename");
        // The default certificate path is derived from serverIp, so serverIp "lea1" gives
        // opsec_cert_lea1.p12; a configured certificateFilename overrides it below.
        String strCertFilename = String.format("/opt/qradar/conf/opsec_cert_%s.p12", strAddress);
        Process procKill = null;

        // read properties file for any leftover process id's of process we no longer hold a handle on.
        properties.makePropDir();
        if (properties.exists())
        {
            // A PID saved by an earlier launch for this DatabaseId that was never removed by
            // disconnect.
            String temp = properties.getProperty(getParameter("DatabaseId") + "_pid");

            if (temp != null)
            {
                // get a list of all processes, so we can find it
                Process procLeaPipeList = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", PROCESS_LISTING_COMMAND });
                BufferedReader reader = new BufferedReader(new InputStreamReader(procLeaPipeList.getInputStream()));
                String input = reader.readLine();
                Matcher m;

                while (input != null)
                {
                     // slides a regex window down the output of ps
                    m = PROCESS_KILL_PATTERN.matcher(input);
                    if (m.find())
                    {
                         // if the id matches what we know we are dealing with...
                        String pid = m.group(1);

                        if (temp.equals(pid))
                        {
                             // store the PID as a member so it can be reported if the kill fails
                            nLeapipe2syslogPID = Integer.parseInt(temp);

                            // kill it with -9 so that we shut down instance before launching a new one
                            procKill = Runtime.getRuntime().exec("kill -9 " + nLeapipe2syslogPID);
                            // The pause gives kill time to finish before its exit code is checked,
                            // and break stops after the first match.
                            sleep(2000);
                            break;
                        }
                    }
                    input = reader.readLine();
                }
                // The ps child's streams are closed and waited on so its pipes are released.
                reader.close();
                procLeaPipeList.getErrorStream().close();
                procLeaPipeList.getOutputStream().close();
                procLeaPipeList.waitFor();

                try
                {
                    // double check that it died
                    if (procKill != null)
                    {
                        // A non-zero exit is only logged at debug level and does not stop the
                        // launch; a kill still running throws IllegalThreadStateException, which
                        // is ignored.
                        int result = procKill.exitValue();

                         // if the value is not 0, it means errors were thrown
                        if (result != 0)
                        {
                            if (getLogger().isDebugEnabled())
                            {
                                getLogger().debug("There was a problem shutting down an abandoned leapipe2syslog process with PID " + nLeapipe2syslogPID);
                            }
                        }
                    }
                }
                catch (IllegalThreadStateException itse)
                {
                     // the kill command has not finished yet
                }

                if (procKill != null)
                {
                    procKill.getInputStream().close();
                    procKill.getErrorStream().close();
                    procKill.getOutputStream().close();
                }
            }
            // no pid bits found.
        }

        // A non-empty configured certificate path takes precedence over the default derived from
        // serverIp.
        if ((strConfigCertFilename != null) && (strConfigCertFilename.length() > 0))
        {
            strCertFilename = strConfigCertFilename;
        }

        // pull the certificate if required
        if (needToPullCertificate(strCertFilename))
        {
            getSystemStatus().addStatus(StatusType.INFO, "Pulling SSL certificate for secure connection");
            // A failed pull throws LEAConfigurationException, which is not caught here, so the
            // launch below is skipped.
            boolean pullSuccessful = pullCertificate(strCertFilename);

            if (!pullSuccessful)
            {
                getSystemStatus().addStatus(StatusType.ERROR, "Failed to pull SSL certificate");

                getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                        "Failed to pull the certificate for the LEA server %s.",
                        new Object[] { strAddress });

                throw new LEAConfigurationException("Failed to pull the certificate for the LEA server " + strAddress);
            }

            // store the pulled certificate filename back in the local parameters
            getSystemStatus().addStatus(StatusType.INFO, "Successfully pulled SSL certificate");
            // Storing the path lets later needToPullCertificate checks look at the file that was
            // actually written.
            setParameter("certificateFilename", strCertFilename);
        }

        // Runs last, after any orphaned process is killed and the certificate exists, because the
        // generated config refers to them.
        launchLEAExecutable();
    }

    protected void execute()
        throws Exception
    {
        // Each call either launches the process or checks on the running one, then sleeps for the
        // passive interval or the retry interval.
        int nAvailableBytesOnStream = 0;
        int nExitCode = 0;
        String strAddress = getParameter("serverIp");
        boolean bRestarted = false;

        try
        {
            // Null on the first call after an IOException retry, or when preExecuteConfigure's
            // launch failed before a process was kept.
            if (procLeapipe2syslog == null)
            {
                // Status entries are cleared only when relaunching, so the new attempt's messages
                // replace the old ones.
                getSystemStatus().reset();
                launchLEAExecutable();
                bRestarted = true;
            }
            else
            {
                // "Collecting events" is added only when the status list is empty, so it is not
                // repeated on every call.
                if (getSystemStatus().getEntries().size() == 0)
                {
                    getSystemStatus().addStatus(StatusType.INFO, "Collecting events");
                }
            }

            // echo stderr data if available
            nAvailableBytesOnStream = stmProcessErr.available();
            if (nAvailableBytesOnStream > 0)
            {
                byte[] arrStreamData = new byte[nAvailableBytesOnStream];
                // The process's stderr is reported at error level, while stdout below is logged
                // only at debug level.
                stmProcessErr.read(arrStreamData);
                getLogger().error(new String(arrStreamData));
            }

            // echo stdout data if available
            nAvailableBytesOnStream = stmProcessIn.available();
            if (nAvailableBytesOnStream > 0)
            {
                byte[] arrStreamData = new byte[nAvailableBytesOnStream];
                stmProcessIn.read(arrStreamData);

                if (getLogger().isDebugEnabled())
                {
                    getLogger().debug(new String(arrStreamData));
                }
            }

            // check if the executable is still running
            try
            {
                // Returns only if the process has ended; while it runs, the catch below handles
                // the normal path.
                nExitCode = procLeapipe2syslog.exitValue();

                // if we've unexpectedly exited
                if (!shouldStop())
                {
                    getSystemStatus().addStatus(StatusType.ERROR, "Event collection has stopped unexpectedly. Retrying");
                    String strRetry = getParameter("retry_timeout_interval");

                    getLogger().warn("The LEA pipe executable connecting to server %s has exited with exit code %d. Will attempt to restart every %s msec...",
                            new Object[] { strAddress, nExitCode, strRetry });

                    throw new IOException("leapipe exited unexpectedly and is in the process of restarting...");
                }
                else
                {
                    // we've exited on purpose.
                    getLogger().info("The LEA pipe executable connecting to server %s has exited with exit code %d.",
                            new Object[] { strAddress, nExitCode });
                }
            }
            catch (IllegalThreadStateException _e)
            {
                // bRestarted is true only when this call launched the process, so the restart
                // message appears once per launch.
                if (bRestarted)
                {
                    getLogger().info("The LEA pipe executable connecting to server %s has been (re)started.",
                            new Object[] { strAddress });
                    getSystemStatus().addStatus(StatusType.INFO, "Event collection has been restarted");
                }

                // otherwise, we're still running.
                sleep(heartbeatGenerator.getPassiveWaitInterval());
            }
        }
        catch (IOException ioe)
        {
            // an I/O exception has occurred in the leapipe2syslog executable
            // (usually a connection error), restart the LEA connection.
            Utils.closeQuietly(stmProcessIn);
            // Clearing the handle makes the next execute call relaunch the process.
            stmProcessIn = null;

            Utils.closeQuietly(stmProcessErr);
            stmProcessErr = null;

            procLeapipe2syslog = null;

            // bumps up counts for connection retries
            totalConnectionRetries++;
            // Both retry counters grow here, and launchLEAExecutable resets only the consecutive
            // one, after a launch that survives.
            consecutiveConnectionRetries++;

            String strRetry = getParameter("retry_timeout_interval");
            // For example, retry_timeout_interval "30000" makes this call sleep 30 seconds before
            // returning.
            sleep(Integer.parseInt(strRetry));
        }
        catch (Exception _e)
        {
            // Any exception other than IOException, such as NumberFormatException or a rethrown
            // configuration exception, ends collection for good by setting shouldStop.
            getSystemStatus().addStatus(StatusType.ERROR, "Event collection has stopped unexpectedly with an unknown problem. Stopping");
            getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                    "A catastrophic error occurred during a LEA connection to the server %s. Reason: %s",
                    new Object[] { strAddress, _e.getLocalizedMessage() });

            if (getLogger().isDebugEnabled())
            {
                getLogger().debug(_e);
            }

            // permanent exception (on our end);
            shouldStop(true);
        }
    }

    protected void postExecuteCleanup()
        throws Exception
    {
        // Closes the pipe wrappers and unregisters from the shared listener; the process itself is
        // destroyed in disconnect.
        String strAddress = getParameter("serverIp");

        getLogger().info("LEA connection thread to the server %s exiting.", new Object[] { strAddress } );
        
        Utils.closeQuietly(stmProcessIn);
        Utils.closeQuietly(stmProcessErr);
        tearDownSyslogListener();
    }

    /**
     * Returns true when a non-empty certificate file exists after opsec_pull_cert has run. A
     * failed database update still counts as success. opsecApplicationName must be non-null,
     * since its length is taken. A missing pullCertPassword fails the pull.
     */
    public boolean pullCertificate(String _strCertFilename)
    {
        String strAddress = getParameter("serverIp");
        String strCertAuthAddress = getParameter("certificateAuthorityIp");
        // A null or empty certificate-authority address falls back to serverIp.
        if ((strCertAuthAddress == null) || strCertAuthAddress.equals(""))
        {
            // authority IP not defined, use the server address
            strCertAuthAddress = strAddress;
        }

        String strOPSECApplicationName = getParameter("opsecApplicationName");
        String strPullCertPassword = getParameter("pullCertPassword");
        Process procPullCert = null;
        String strCertLog = String.format("/store/tmp/opsec_cert_%s.log", strAddress);
        File fCertLog = new File(strCertLog);

        int nTempLen = 0;
        boolean bInvalidCharsWarning = false;

        // Each value has single quotes removed, and a length change records that something was
        // stripped; for example "ab'c" (4) becomes "abc" (3) and sets the warning.
        nTempLen = strCertAuthAddress.length();
        strCertAuthAddress = strCertAuthAddress.replace("'", "");
        bInvalidCharsWarning |= (strCertAuthAddress.length() != nTempLen);

        nTempLen = strOPSECApplicationName.length();
        strOPSECApplicationName = strOPSECApplicationName.replace("'", "");
        bInvalidCharsWarning |= (strOPSECApplicationName.length() != nTempLen);

        // A null password returns false before any backup, log deletion or process launch.
        if (strPullCertPassword == null)
        {
            return false;
        }
        nTempLen = strPullCertPassword.length();
        strPullCertPassword = strPullCertPassword.replace("'", "");
        bInvalidCharsWarning |= (strPullCertPassword.length() != nTempLen);

        if (bInvalidCharsWarning)
        {
            // here we warn that there are invalid characters being trimmed.
            getLogger().warn(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                             "In trying to pull certificate for OPSEC LEA server %s, one or more parameters contain "
                            +"invalid characters (single quotes). Pulling the certificate could fail as a result.",
                             new Object[]{strAddress});
        }

        try
        {
            // back up an existing certificate file before pulling a new one
            File fCert = new File(_strCertFilename);
            if (fCert.exists())
            {
                // The first unused name is chosen, trying cert.bak, then cert.bak1, cert.bak2 and
                // so on, so earlier backups are kept.
                String strBackupFilename = _strCertFilename + ".bak";
                File fCertBak = new File(strBackupFilename);

                Integer nIndex = 0;
                while (fCertBak.exists())
                {
                    nIndex++;
                    fCertBak = new File(strBackupFilename + nIndex.toString());
                }

                fCert.renameTo(fCertBak);
                getLogger().info("Moving existing old certificate out of the way (old cert file %s is now %s).",
                                 new Object[] { _strCertFilename, fCertBak.getAbsoluteFile() });
            }

            // Remove old certificate log file before pulling a new certificate
            fCertLog.delete();

            // execute the opsec_pull_cert program, sending its output to the log file, and wait for completion
            procPullCert = new ProcessBuilder("/opt/qradar/bin/opsec_pull_cert",
                    "-h", strCertAuthAddress, "-n", strOPSECApplicationName,
                    "-p", strPullCertPassword, "-o", _strCertFilename)
                    .redirectErrorStream(true)
                    .redirectOutput(fCertLog)
                    .start();
            // Launch failures are swallowed, and an interrupted wait fails the pull. Otherwise the
            // outcome is judged only by the certificate file checked below.
            procPullCert.waitFor();
        }
        catch (IOException e)
        {
            // ignored
        }
        catch (InterruptedException e)
        {
            // On interrupt the tool is killed, any partial certificate deleted, and the thread's
            // interrupt flag restored before returning false.
            procPullCert.destroy();
            new File(_strCertFilename).delete();
            Thread.currentThread().interrupt();
            return false;
        }

        try
        {
            // give the cert file time to appear on the file system
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            // ignored
        }

        // now we go back through and check that it possesses non-zero length
        File fCert = new File(_strCertFilename);
        boolean bSuccess = false;

        // Success means a certificate file exists and is non-empty; the tool's exit code is not
        // consulted.
        if (fCert.exists() && (fCert.length() > 0))
        {
            getLogger().info("Certificate now exists for OPSEC LEA server %s.", new Object[] { strAddress });
            getLogger().info("Updating the database with certificate info for OPSEC LEA server %s...",
                             new Object[] { strAddress });

            RPC rpcSupport = null;
            try
            {
                try
                {
                    rpcSupport = RPC.getInstance();
                    // Sends the certificate path, the DatabaseId parsed as a long, and the two
                    // parameter names "certificateFilename" and "pullCertPassword" to the remote
                    // method.
                    rpcSupport.executeMethod("System.updateSensorProtocolConfigParameters", new Object[] { _strCertFilename,Long.parseLong(getParameter("DatabaseId")) , "certificateFilename", "pullCertPassword" });
                    bSuccess = true;
                }
                catch (Exception e)
                {
                    bSuccess = true;	//Cert was pulled successfully. Parameters need to be updated in DB.
                    getLogger().error("Failed to update device config with certificate info in the DB, even though the cert appears to have been pulled successfully.", e);
                }
            }
            catch (Throwable e)
            {
                throw e;
            }
        }

        /**
         * Attach cert output to logs if it exists.
         */
        if (fCertLog.exists())
        {
            // The tool's output is logged line by line, at info level after a successful pull and
            // at error level otherwise.
            BufferedReader br = null;
            FileReader fr = null;
            String strDataLine = "";

            try
            {
                fr = new FileReader(fCertLog);
                br = new BufferedReader(fr, 10000);

                // pull everything from the files and place as info
                if (bSuccess)
                {
                    while ((strDataLine = br.readLine()) != null)
                    {
                        getLogger().info(strDataLine);
                    }
                    getLogger().info("Certificate successfully pulled for OPSEC LEA server %s.", new Object[] { strAddress });
                }
                // the cert failed, place everything as err
                else
                {
                    while ((strDataLine = br.readLine()) != null)
                    {
                        getLogger().error(strDataLine);
                    }
                }

                // Errors while reading the log are swallowed and do not change the returned
                // result.
                br.close();

            }
            catch (Exception e)
            {
            }
        }

        //Return success
        return bSuccess;
    }

    @Override
    public void disconnect()
    {
        // Stops the process and forgets its saved PID, so the next start does not kill a PID the
        // system may have reused.
        getLogger().info("Stopping LEA connection to server %s now.", new Object[] { getParameter("serverIp") } );

        Utils.closeQuietly(stmProcessIn);
        stmProcessIn = null;

        Utils.closeQuietly(stmProcessErr);
        stmProcessErr = null;

        if (procLeapipe2syslog != null)
        {
            // destroy() is only called on a held process; the handle is then nulled either way.
            procLeapipe2syslog.destroy();
        }
        procLeapipe2syslog = null;
        

        if (properties.exists())
        {
            try
            {
                // Only this provider's "<DatabaseId>_pid" entry is removed; a write failure is
                // logged, not thrown.
                properties.remove(getParameter("DatabaseId") + "_pid");
            }
            catch (IOException ioe)
            {
                getLogger().error("There was a problem attempting to write to the properties file for LEA Provider", ioe);
            }
        }

        // The base class's disconnect runs last, after the process and saved PID are gone.
        super.disconnect();
    }

    private String generateConfigFile()
    {
        // The filename includes the provider id, so each provider writes its own config file.
        String strConfigFilename = "/store/tmp/leapipe_config_" + getId() + ".conf";
        // Parameters are loaded into the config object before writing, so the file reflects the
        // current settings.
        OPSECconfig.loadFromParameters(getParameters());

        try
        {
            getLogger().debug("Generating LEA configuration file %s for LEA connection %s.",
                              new Object[] { strConfigFilename, getProviderName() });

            OPSECconfig.writeToFile(strConfigFilename);
        }
        catch (LEAConfigurationException e)
        {
            getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                    "A configuration error occurred when attempting to create a LEA configuration file.",
                    new Object[0]);

            if (getLogger().isDebugEnabled())
            {
                getLogger().debug(e);
            }
            // Both failure branches return null, which launchLEAExecutable reports as a
            // configuration failure.
            strConfigFilename = null;
        }
        catch (IOException e)
        {
            getLogger().error("An I/O error occurred when attempting to create a LEA configuration file.");

            if (getLogger().isDebugEnabled())
            {
                getLogger().debug(e);
            }
            strConfigFilename = null;
        }
        return strConfigFilename;
    }

    public void setupSyslogListener()
    {
        SyslogAddressListener listener = null;

        try
        {
            lkSyslogListeners.lock();

            // Under the lock, an existing listener for the port is reused; otherwise a new one is
            // created and initialised before it is published in the map.
            if (mapPortToSyslogListener.containsKey(nPort))
            {
                listener = mapPortToSyslogListener.get(nPort);
            }
            else
            {
                listener = new SyslogAddressListener(nPort);
                // If initialize throws, the listener is never added to the map and the error is
                // only logged.
                listener.initialize();
                mapPortToSyslogListener.put(nPort, listener);
            }
            // Registers this provider with the listener, whether newly created or shared.
            listener.addProvider(this);
        }
        catch (Exception e)
        {
            getLogger().error("LEA Source could not be constructed.", e);
        }
        finally
        {
            // Released in finally, so a failed construction does not leave other providers
            // blocked.
            lkSyslogListeners.unlock();
        }
    }

    public void tearDownSyslogListener()
    {
        SyslogAddressListener listener = null;

        lkSyslogListeners.lock();

        try
        {
            if (mapPortToSyslogListener.containsKey(nPort))
            {
                listener = mapPortToSyslogListener.get(nPort);

                // removeProvider returns the number of providers still registered, and the map
                // entry is dropped once that reaches zero.
                if (listener.removeProvider(this) == 0)
                {
                    // no more references to the listener
                    mapPortToSyslogListener.remove(nPort);
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            lkSyslogListeners.unlock();
        }
    }

    @Override
    public int getListenPortNumber()
    {
        // Returns the default until the first launch reads the "port" parameter.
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
        synchronized (payloadTimestampFormat)
        {
            // The long is boxed, and DateFormat.format treats a Number as epoch milliseconds, so
            // before any attempt the value 0 formats as the epoch in the default time zone.
            return payloadTimestampFormat.format(lastConnectionAttempt);
        }
    }

    @Override
    public String getLastConnectionSuccessTimestamp()
    {
        synchronized (payloadTimestampFormat)
        {
            // Updated only when a launch survives the startup check, so it can lag behind the
            // attempt timestamp.
            return payloadTimestampFormat.format(lastConnectionSuccess);
        }
    }
}
