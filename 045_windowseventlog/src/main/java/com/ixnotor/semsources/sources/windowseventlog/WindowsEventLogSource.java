package com.ixnotor.semsources.sources.windowseventlog;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.eventgnosis.util.Util;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.events.IDispatcher;
import com.ixnotor.frameworks.events.timer.ITimerListener;
import com.ixnotor.frameworks.events.timer.TimerEvent;
import com.ixnotor.frameworks.exceptions.FrameworksException;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.ISourcePayload;
import com.ixnotor.sem.types.SyslogSourcePayload;
import com.ixnotor.semsources.sources.base.ISourceConfigChange;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import com.ixnotor.semsources.sources.base.status.IProviderStatusPersistance;
import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComSession;
import com.ixnotor.semsources.sources.windowseventlog.status.WindowsEventLogProviderSystemStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Windows Event Log module
 */
public class WindowsEventLogSource
        extends Source
        implements WindowsEventLogSourceMBean, ITimerListener
{
    /** Display text */
    public static final String DISPLAY_TEXT = "Windows Event Log";

    private static long DEFAULT_RETRY_WAIT_MSEC = 10000;
    private static long MIN_RETRY_WAIT_MSEC = 1000;
    ProviderRestartQueue restartQueue = new ProviderRestartQueue(DEFAULT_RETRY_WAIT_MSEC);

    private static long QUEUE_SERVICE_TIMER_INITIAL_DELAY_MSEC = 10000;
    private static long QUEUE_SERVICE_TIMER_SERVICE_DELAY_MSEC = 1000;
    
    /** Timer session to service the queue */
    private ISessionContext session = null;

    private boolean fLsofCheckEnabled = true;
    private int nOpenFileThreshold = 12500;
    private static final long fLsofCheckInterval = 1000 * 60 * 15;
    private static long fLastLsofTime = 0;
    private static String fGetPidResult = null;
    private static String fPidAsString = null;

    private static final String GET_ECS_PID_COMMAND = "service ecs status";
    private static final String LSOF_COMMAND = "lsof -p %s";
    
    private static final Pattern SERVICE_STATUS_PATTERN = Pattern.compile("ecs \\(pid \\d+ \\d+ (\\d+)\\) is running");

    /** Default network logging level for the jinterop library */
    private volatile String networkLoggingLevel = "OFF";

    /**
     * Only configures the provider from the info's properties; it is not started here.
     */
    protected SourceProvider createProvider(SourceProviderInfo info) throws Exception
    {
        SourceProvider currentProvider = new WindowsEventLogProvider();

        currentProvider.setParameters(info.getProperties());
        return currentProvider;
    }
    
    public List<DeviceProtocol> getDeviceProtocolList()
    {
        List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
        arrProto.add(DeviceProtocol.getByName( "WindowsEventLog" ));
        arrProto.add( DeviceProtocol.getByName("WindowsEventLogCustom"));
        return arrProto;
    }
    
	/**
	 * Must list the same names as getDeviceProtocolList.
	 */
	public List<String> getDeviceProtocolNameList() 
	{
		List<String> arrProto = new ArrayList<String>();
        arrProto.add( "WindowsEventLog" );
        arrProto.add( "WindowsEventLogCustom");
        return arrProto;
	}    

    public String getDisplayText()
    {
        return DISPLAY_TEXT;
    }

    public String getProtocolName()
    {
        return "WindowsEventLog";
    }

    protected List<SourceProvider> getProviders()
    {
        return super.getProviders();
    }

    /** Creates a payload specific to the Event Log source. */
    public ISourcePayload createPayload(Object payloadData)
    {
        return new SyslogSourcePayload(payloadData);
    }
    
    /**
     * Stores the level and applies it to the DCOM layer at once, so the change takes effect
     * without a restart.
     */
    public void enableDetailedNetworkLogging(String loglevel)
    {
    	networkLoggingLevel = loglevel;
    	DComSession.doDetailLogging(networkLoggingLevel);
    }

    protected void afterInitFrameworks(String name, SystemObject myMgr, ConfigurationManager configMgr, EmmlConfig eCfg)
    {
        super.afterInitFrameworks(name, myMgr, configMgr, eCfg);

        // read the optional provider restart timeout override from the config
        Object tmp = eCfg.getParmObject("Number", 0);
        // The "Number" parameter holds the provider restart timeout in milliseconds.
        if (tmp != null && ((String)tmp).length() > 0)
        {
            int nProviderRestartTimeout = Util.strToInt((String)tmp);
            // Only values strictly above 1000 are used; 1000 or less keeps the 10000 ms default.
            if (nProviderRestartTimeout > MIN_RETRY_WAIT_MSEC)
            {
                restartQueue.setRetryTimeout(nProviderRestartTimeout * 1000000L);

                this.getLogger().info("Overriding default provider restart timeout; setting to %d", nProviderRestartTimeout);
            }
        }

        // get detailed network logging level from config file if set.
        tmp = eCfg.getParmObject("LogName", 0);
        // The "LogName" parameter holds the jinterop logging level and replaces the "OFF" default.
        if (tmp != null && ((String)tmp).length() > 0)
        {
            networkLoggingLevel = (String)tmp;

            this.getLogger().info("Overriding default jinterop logging level; setting to '%s'", networkLoggingLevel);
        }

        tmp = eCfg.getParmObject("Threshold", 0);
        // The "Threshold" parameter holds the open-file limit; a value of 0 turns the periodic
        // lsof check off entirely.
        if (tmp != null && ((String)tmp).length() > 0)
        {
            nOpenFileThreshold = Util.strToInt((String)tmp);
            fLsofCheckEnabled = nOpenFileThreshold != 0;
        }
    }

    /**
     * Initializes the DCom building blocks.
     */
    protected void beforeInitialize()
    {
        // Reads networkLoggingLevel as it is at this moment; later changes go through
        // enableDetailedNetworkLogging.
        DComSession.PrepareDComEnvironment (networkLoggingLevel);
    }

    /**
     * Initializes a timer to service the restart queue.  Whenever the timer fires, the head of the queue will be processed, the
     * event log provider associated with the first queued provider info object will be restarted.
     */
    protected void afterInitialize()
    {
        try
        {
            // create a timer session to service the queue
            session = FrameworksContext.getInstance().createSessionContext();

            // Non-blocking dispatch keeps a slow timer handler from holding up the session.
            session.configureDispatchPolicy(IDispatcher.DispatchPolicy.NON_BLOCKING);
            // The first tick comes 10000 ms after initialization, then one every 1000 ms.
            session.addTimerEventListener(this, null, new Date(System.currentTimeMillis() + QUEUE_SERVICE_TIMER_INITIAL_DELAY_MSEC),
                                          QUEUE_SERVICE_TIMER_SERVICE_DELAY_MSEC);
            session.startProcessingMessages();
        }
        catch (FrameworksException fe)
        {
            this.getLogger().error("Frameworks exception", fe);
        }
    }

    /**
     * when asked to shutdown remove our timereventlistener async session
     */
    @Override
    public void shutdown(long timeout)
    {
        // Detaches the timer first so queued restarts cannot recreate providers while the base
        // class shuts them down.
        if (session != null)
        {
            session.removeTimerEventListener(this);
        }
        
        super.shutdown(timeout);
    }

    /**
     * Returns the specified provider's status as an <code>IProviderStatusPersistance</code>.
     *
     * @param provider is a <code>SourceProvider</code>.
     * @return <code>IProviderStatusPersistance</code> interface instance.
     */
    protected IProviderStatusPersistance getProviderStatusPersistance(SourceProvider provider)
    {
        return (IProviderStatusPersistance)provider.getSystemStatus();
    }

    protected IProviderSystemStatus createProviderSystemStatus()
    {
        return new WindowsEventLogProviderSystemStatus();
    }

    /**
     * Adds/modifies the given provider in the list of event log providers.  On update, the running provider is
     * stopped and queued to be restarted with the new settings.
     *
     * @param _info is the provider info.
     */
    public void onProviderConfigChanged(SourceProviderInfo _info, ISourceConfigChange.ProviderChangeType _nChangeType)
    {
        if (this.getLogger().isDebugEnabled())
        {
            this.getLogger().debug("Windows protocol/onProviderConfigChanged - id = %s, change type = %s",
                                   _info.getProperty("DatabaseId"), _nChangeType);
        }

        switch (_nChangeType)
        {
            case CREATE:
                super.onProviderConfigChanged(_info, _nChangeType);
                break;
            case UPDATE:
                // remove the provider if it is already in the list.
                String providerId = _info.getProperty("DatabaseId");
                SourceProvider providerCurrent = null;

                // The provider list is locked only for the search; the stop and removal below run
                // outside the lock.
                synchronized (this.getProviders())
                {
                    for (SourceProvider provider : getProviders())
                    {
                        if (provider.getParameter("DatabaseId").equals(providerId))
                        {
                            providerCurrent = provider;
                            break;
                        }
                    }
                }

                // A provider whose id is already queued is not stopped again; its new info is
                // still queued below.
                if (providerCurrent != null && !restartQueue.contains(providerId))
                {
                    try
                    {
                        // Disconnect and wait for the provider thread to end before dropping it,
                        // so two instances never run for one id.
                        providerCurrent.disconnect();
                        providerCurrent.join();
                    }
                    catch (InterruptedException e)
                    {
                        // wait for the provider thread to end, then restore the interrupt
                        joinAfterInterrupt(providerCurrent);
                    }

                    // Removal goes ahead once the provider thread has ended.
                    this.getProviders().remove(providerCurrent);
                }

                // queue the provider to be restarted with the new configuration
                restartQueue.insert(_info);
                break;
            case DELETE:
                super.onProviderConfigChanged(_info, _nChangeType);
                break;
        }
    }

    /**
     * This method is the event handler for a timer.  Once a timer has fired and this handler method is invoked, this
     * method will get the next item in the restart queue and have the item's parent source delegate recreated in the
     * parent source.
     */
    public void timeExpired(TimerEvent event)
    {
        // for simplicity, this "scheme" requires that this timer event return THE NEXT provider to restart via the
        // restart queue dispatching a timer event every second until the restart queue is empty.  When polled
        // after the restart queue is empty, this method will return null.  After it uses the queue, it will check
        // the last time that it checked the total open files, it if it has been > 15 minutes, it will query ECS to
        // see how many open files it currently has, if it is > some threshold, it will request that the JVM GC and
        // if not the it will just display a debug message to, notifying someone that the ECS process will not request
        // a GC.
        SourceProviderInfo info = restartQueue.poll();
        Process process = null;
        BufferedInputStream inputStream = null;
        BufferedInputStream errorStream = null;
        BufferedReader reader = null;

        // At most one provider is restarted per tick, so restarts are spaced by the 1000 ms timer
        // period.
        if (info != null)
        {
            // Restart goes through the CREATE path, which adds the provider with the queued
            // settings.
            this.onProviderConfigChanged(info, ISourceConfigChange.ProviderChangeType.CREATE);
        }

        // now check the lsof/gc
        if (fLsofCheckEnabled)
        {
            // if fLastLsof is 0, then this check is being done for the first time, store the
            // current time; we'll check again later.
            if (fLastLsofTime == 0)
            {
                fLastLsofTime = System.currentTimeMillis();
            }

            // fLsofCheckInterval is 900000 ms (15 minutes), so the first real check runs about 15
            // minutes after the first tick.
            if ((System.currentTimeMillis() - fLastLsofTime) > fLsofCheckInterval)
            {
                // we only need to get the process id once and it's very unlikely to change.  however, we may
                // need to retry the process id query if the ECS service happens to not be started.  simply
                // check that the ECS process id as a string is not null before checking it.
                if (this.getLogger().isDebugEnabled())
                {
                    this.getLogger().debug("Checking number of open file handles held by ECS");
                }

                try
                {
                    // Both cached values are shared by all instances; the status query repeats
                    // only until a pid has been parsed.
                    if (fGetPidResult == null || fPidAsString == null)
                    {
                        process = Runtime.getRuntime().exec(GET_ECS_PID_COMMAND);
                        inputStream = new BufferedInputStream(process.getInputStream());
                        errorStream = new BufferedInputStream(process.getErrorStream());

                        int nExitCode = process.waitFor();
                        int nAvailableBytesOnStream = errorStream.available();
                        // A nonzero exit code or any bytes on stderr count as failure; nothing is
                        // cached, so the query runs again at the next check.
                        if (nExitCode != 0 || nAvailableBytesOnStream > 0)
                        {
                            byte[] arrStreamData = new byte[nAvailableBytesOnStream];
                            errorStream.read(arrStreamData);
                            this.getLogger().error("An error occurred attempting to retrieve the ECS process id: " + new String(arrStreamData));
                        }
                        else
                        {
                            nAvailableBytesOnStream = inputStream.available();
                            if (nAvailableBytesOnStream > 0)
                            {
                                byte[] arrStreamData = new byte[nAvailableBytesOnStream];
                                inputStream.read(arrStreamData);
                                fGetPidResult = new String(arrStreamData);

                                // Takes the third number after "pid"; "ecs (pid 12 34 5678) is
                                // running" yields "5678".
                                Matcher m = SERVICE_STATUS_PATTERN.matcher(fGetPidResult);
                                if (m.find())
                                {
                                    fPidAsString = m.group(1);
                                }
                                else
                                {
                                    this.getLogger().error("Unexpected output received from 'service ecs status' command: " + fGetPidResult);
                                }
                            }
                            else
                            {
                                this.getLogger().error("No output received from 'service ecs status' command");
                            }
                        }

                        // release the status query's streams and process before the lsof run
                        Utils.closeQuietly(errorStream);
                        Utils.closeQuietly(inputStream);
                        process.destroy();
                    }

                    if (fPidAsString != null)
                    {
                        // execute the lsof command to get the number of open file handles
                        process = Runtime.getRuntime().exec(String.format(LSOF_COMMAND, fPidAsString));
                        inputStream = new BufferedInputStream(process.getInputStream());
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        errorStream = new BufferedInputStream(process.getErrorStream());

                        // if there is an error, log it and keep going...
                        int nAvailableBytesOnStream = errorStream.available();
                        if (nAvailableBytesOnStream > 0)
                        {
                            byte[] arrStreamData = new byte[nAvailableBytesOnStream];
                            errorStream.read(arrStreamData);
                            this.getLogger().error("An error occurred attempting to check the number of open file handles held by ECS: " + new String(arrStreamData));
                        }
                        else
                        {
                            // Starts at -1 so the header line lsof prints first is not counted;
                            // 101 output lines give 100 files.
                            int nNumFiles = -1;
                            while (reader.readLine() != null)
                            {
                                nNumFiles++;
                            }

                            // Reaching the threshold exactly already triggers the garbage
                            // collection request.
                            if (nNumFiles >= nOpenFileThreshold)
                            {
                                this.getLogger().info("ECS process has a total of " + nNumFiles + " open file handles, which exceeds the desired limit of " + nOpenFileThreshold + ". Requesting a garbage collection");

                                System.gc();
                            }
                            else
                            {
                                if (this.getLogger().isDebugEnabled())
                                {
                                    this.getLogger().debug("ECS currently has " + nNumFiles + " open file handles");
                                }
                            }
                        }
                    }
                }
                catch (InterruptedException ie)
                {
                    this.getLogger().error("an error occurred attempting to retrieve the ECS process id", ie);
                }
                catch (IOException ioe)
                {
                    this.getLogger().error("An error occurred attempting to check the number of open file handles held by ECS", ioe);
                }
                finally
                {
                    // release all streams and attempt to release the process
                    Utils.closeQuietly(reader);
                    // Streams are closed and the process destroyed whether or not the checks
                    // succeeded.
                    Utils.closeQuietly(errorStream);
                    Utils.closeQuietly(inputStream);

                    if (process != null)
                    {
                        process.destroy();
                    }
                }

                // Set after every attempt, failed or not, so the next check waits another full
                // interval.
                fLastLsofTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Waits for the provider thread to end after an interrupted join, then restores the interrupt status.
     */
    private static void joinAfterInterrupt(SourceProvider provider)
    {
        while (true)
        {
            try
            {
                provider.join();
                break;
            }
            catch (InterruptedException e)
            {
                // keep waiting for the provider thread to end
            }
        }
        Thread.currentThread().interrupt();
    }

    /**
     * @return total number of dcom connections created
     */
    public long getDCOMSessionsCreated()
    {
        return DComSession.getConnectionsCreated();
    }

    /**
     * @return total number of dcom sessions destroyed
     */
    public long getDCOMSessionsDestroyed()
    {
        return DComSession.getConnectionsDestroyed();
    }

    /**
     * @return total number of dcom connections leaked but destroyed
     */
    public long getDCOMSessionsLeakedButDestroyed()
    {
        return DComSession.getConnectionsLeakedButDestroyed();
    }
}
