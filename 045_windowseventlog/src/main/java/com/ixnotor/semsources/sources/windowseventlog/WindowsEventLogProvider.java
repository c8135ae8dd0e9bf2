/*
 * Collects Windows event log entries from a comma-separated list of remote machines and
 * republishes each entry as a syslog payload through the base source provider. preExecuteConfigure
 * validates the parameters, builds the log list and the client-side payload filter, and places
 * every distinct machine in the ConnectionQueue. Each execute call takes at most one item from
 * that queue: a connected handler moves into mapHandlers, and a failed one goes back into the
 * queue. Handlers then report through postEvent and onException, and onException sends failed
 * hosts back into the queue. Per-host status lines and the MBean counters are updated along the
 * way, and postExecuteCleanup stops every handler and then the queue.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.sem.types.SyslogSourcePayload;
import com.ixnotor.semsources.sources.base.SourceException;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowseventlog.status.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.windowseventlog.status.WindowsEventLogProviderSystemStatus;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.jinterop.dcom.common.JIException;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WindowsEventLogProvider extends SourceProvider implements IWindowsEventLogSink, WindowsEventLogProviderMBean
{
    private static final String DISPLAY_TEXT = "Windows Event Log";

    /**
     * Joda formatters are immutable and thread-safe, so one static instance serves every postEvent
     * call; the pattern gives the classic syslog timestamp, e.g. "Mar 07 14:05:09", with no year
     * or zone.
     */
    private static DateTimeFormatter dateTimeFormatterSyslog =
        DateTimeFormat.forPattern("MMM dd HH:mm:ss");

    /**
     * 30000 ms, kept when ReconnectTimeout is absent, non-numeric or below 10000 ms, and
     * multiplied up for the retry delays in execute and onException.
     */
    private static long DEFAULT_RECONNECT_TIMEOUT = 1000 * 30; // in milliseconds
    /**
     * Events-per-second level above which onException logs a reconnect at warn level; quieter
     * hosts reconnect without a warning.
     */
    private static double
        DEFAULT_EPS_THRESHOLD_TO_WARN_ON_RECONNECT = .5;

    /**
     * Local host address, set in preExecuteConfigure and used as the payload origin when a handler
     * supplies no address.
     */
    private InetAddress address = null;
    /**
     * Holds only handlers that execute has seen connected, keyed by the machine name exactly as
     * listed in the parameters; it is changed from execute, onException and postExecuteCleanup and
     * iterated by the MBean getters.
     */
    private Map<String, LogHandler> mapHandlers= new ConcurrentHashMap<String, LogHandler>();
    /**
     * Set in preExecuteConfigure; postEvent dereferences it, so events must not arrive before
     * configuration has run.
     */
    private IEventLogPayloadFilter payloadFilter = null;
    private long reconnectTimeout = DEFAULT_RECONNECT_TIMEOUT;
    /**
     * Starts at construction time and is refreshed only when execute handles a failed connection.
     */
    private long lastReconnectTry = System.currentTimeMillis();
    private ConnectionQueue retryQueue = new ConnectionQueue();
    /**
     * Looked up once by name in the constructor and attached to every posted payload.
     */
    private DeviceProtocol winProtocol = null;

    // MBean Variables
    private volatile long unencodableEventsDropped = 0;
    /**
     * These counters are changed under synchronized (this) in postEvent, because volatile alone
     * makes writes visible but does not make ++ or += atomic.
     */
    private volatile long droppedEventsDueToClientSideFiltering = 0;
    /**
     * Final comma-separated list of logs, used in log messages and reported through the MBean.
     */
    private volatile  String eventLogsMonitored = "";
    private volatile long charactersPosted = 0;
    private volatile long charactersGathered = 0;

    WindowsEventLogProvider()
    {
        winProtocol= DeviceProtocol.getByName("WindowsEventLog");
    }

    public String getDisplayText()
    {
        return DISPLAY_TEXT;
    }

    /**
     * Name precedence: an explicit name parameter, returned even when empty, then a non-empty
     * ServerAddress, then DatabaseId, then the base name; e.g. with no name and ServerAddress
     * host1 the result is "Windows Event Log Provider host1".
     */
    public String getProviderName()
    {
        String strName = getParameter("name");
        if (strName != null) {
            return strName;
        }
        strName = getParameter("ServerAddress");

        if(strName != null && strName.length() > 0) {
            return "Windows Event Log Provider " + strName;
        }

        strName  = getParameter("DatabaseId");
        if (strName != null) {
            return  "Windows Event Log Provider " + strName;
        }

        return "Windows Event Log Provider " + getName();
    }

    @Override
    public String getSinkDisplayText() {
        return getProviderName();

    }

    /**
     * Relies on the base class holding a WindowsEventLogProviderSystemStatus; any other status
     * object makes this cast throw ClassCastException.
     */
    protected WindowsEventLogProviderSystemStatus getStatusProxy()
    {
        return (WindowsEventLogProviderSystemStatus)getSystemStatus();
    }

    /**
     * Must run before execute: it throws SourceException when address, UserName or Password is
     * null or empty, then settles the timeout, log list, filter and queue credentials before any
     * machine is queued.
     */
    protected void preExecuteConfigure() throws Exception {
        String strDomain = getParameter("DomainName");
        String strMachineList = getParameter("address");
        String strUsername = getParameter("UserName");
        String strPassword = getParameter("Password");
        String strCustomLogList = getParameter("LogTypes");
        String strReconnectTimeout = getParameter("ReconnectTimeout");
        String strLogList = strCustomLogList == null ? "" : strCustomLogList;
        String arrMachineNames[] = null;

        if(strMachineList==null ||
            strMachineList.length() == 0)
        {
            getLogger().error("No machines were listed to monitor. Exiting.");
            throw new SourceException("No machines were listed to monitor.");
        }

        if(strUsername == null ||
            strUsername.length() == 0)
        {
            getLogger().error("No username was given in the credentials. Exiting.");
            throw new SourceException("Username cannot be empty.");
        }

        if(strPassword == null ||
            strPassword.length() == 0)
        {
            getLogger().error("No password was given in the credentials. Exiting.");
            throw new SourceException("Password cannot be empty.");
        }

        if (strReconnectTimeout != null &&
            strReconnectTimeout.length() > 0) {
            try
            {
                long timeout = Long.parseLong(strReconnectTimeout);
                // Values under 10000 ms are rejected with a warning and the current value (30000
                // ms by default) is kept; e.g. 5000 is ignored and 60000 is taken.
                if (timeout >= 1000 * 10) // At least 10 seconds
                    this.reconnectTimeout = timeout;
                else
                    getLogger().warn(
                            "Invalid reconnect timeout specified " +
                                "(must be a minimum of 10000 msec). " +
                                "Defaulting to %d msec.",
                            this.reconnectTimeout);
            }
            catch (NumberFormatException nfe)
            {
                getLogger().warn(
                        "Invalid reconnect timeout specified. " +
                            "Defaulting to %d msec.",
                        this.reconnectTimeout);
            }

        }

        if(strDomain == null)
            strDomain = "";

        // The list is rebuilt from the log types derived from the parameters, replacing the
        // earlier value; LogTypes is then appended, so a built "Application" plus a custom "Setup"
        // yields "Application,Setup".
        strLogList = WindowsEventLogType.buildEventLogListFromInfo(getParameters());

        if (strCustomLogList != null &&
            strCustomLogList.length() > 0) {
            if (strLogList.length() > 0)
                strLogList += ",";
            strLogList += strCustomLogList;
        }

        // When neither source yields a log name, the provider still runs and collects from the
        // Security log.
        if (strLogList == null ||
            strLogList.length() == 0) {
            getLogger().info("No event logs were listed to monitor. Defaulting to 'Security'.");
            strLogList = "Security";
        }

        this.eventLogsMonitored = strLogList;

        // Entries are not trimmed, so "a, b" yields " b" with a leading space as its own machine
        // name.
        arrMachineNames = strMachineList.split(",");

        this.address = InetAddress.getLocalHost();
        this.payloadFilter = buildPayloadFilter();

        setName(getProviderName());

        // The queue is set up here, before the loop below puts any machine into it.
        this.retryQueue.initialize(strDomain, "", strUsername, strPassword);
        this.retryQueue.setEventLogsMonitored(strLogList);
        this.retryQueue.setReconnectTimeout(this.reconnectTimeout);

        getStatusProxy().setHostnameToDeviceIdMapping(this.getHostnameToDeviceIdMap());

            // The set drops duplicate names so each machine is queued once; HashSet iteration
            // order is unspecified, so machines are queued in no particular order.
            Set<String> setOfMachineNames = new HashSet<String>();
        for(String strMachine: arrMachineNames)
            setOfMachineNames.add(strMachine);

        for(String strMachine: setOfMachineNames)
        {
            // Queued with zero delay; the three updates that follow run after this call and so
            // replace its Connecting and Auth Pending text with NA, Offline and NA.
            queueMachineForConnection(strMachine);
            updateRuntimeProgress(strMachine,
                ProviderSystemStatusLineItem.CONNECTION_STATUS,
                StatusType.INFO,
                "NA");
            updateRuntimeProgress(strMachine,
                ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
                StatusType.INFO,
                "Offline");    
            updateRuntimeProgress(strMachine,
                ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS,
                StatusType.INFO,
                "NA");
        }
    }

    /**
     * Called repeatedly by the base class; each call handles at most one retry item and then calls
     * super.execute(), and once shouldStop() is true it returns before either step.
     */
    @Override
    protected void execute() throws Exception
    {
        if(shouldStop())
            return;

        ConnectionQueue.RetryQueueItem item = retryQueue.poll();

        if(item != null)
        {
            // A connected handler becomes live in mapHandlers, where onException and the MBean
            // counts find it.
            if(item.isConnected())
            {
                if(getLogger().isDebugEnabled())
                    getLogger().debug("Putting handler %s into the handler map", item.getMachineAddress());

               mapHandlers.put(item.getMachineAddress(),
                    item.getHandler());

                updateRuntimeProgress(item.getMachineAddress(),
                    ProviderSystemStatusLineItem.CONNECTION_STATUS,
                    StatusType.INFO,
                    "Connected");
            }
            else if (item.isRunning())
            {
                // if it's STILL running, do NOT just start up again
                retryQueue.requeueItem(item);
                updateRuntimeProgress(item.getMachineAddress(),
                    ProviderSystemStatusLineItem.CONNECTION_STATUS,
                    StatusType.INFO,
                    "Connecting");
                if(getLogger().isDebugEnabled())
                    getLogger().debug("Connection still trying to connect to machine '%s' for '%s' logs. Leaving in the retry queue.",
                        item.getMachineAddress(),
                        eventLogsMonitored);
            }
            else
            {
                // The item failed and is no longer running: its last exception is logged and then
                // decides which retry path follows.
                logError(item.getMachineAddress(),
                        item.getLastErrorCode());

                // authentication failures are queued again with a much longer delay
                if(isErrorCodeAuthFailure(item.getLastErrorCode()))
                {
                    updateRuntimeProgress(item.getMachineAddress(),
                        ProviderSystemStatusLineItem.CONNECTION_STATUS,
                        StatusType.ERROR,
                        "Connect Failed");
                    updateRuntimeProgress(item.getMachineAddress(),
                        ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
                        StatusType.ERROR,
                        "Auth Failed");
                    // Credential failures go back in as a fresh entry for the same handler with 30
                    // times the timeout; the 1000000L factor scales milliseconds, so the default
                    // 30000 ms becomes 900000 ms, the 15 minutes named in the warning.
                    retryQueue.queueItem(item.getHandler(), this.reconnectTimeout * 30 * 1000000L);
                    getLogger().warn("There was an authentication issue when trying to connect to machine '%s'. Placing into the retry queue with 15 min delay.",
                        item.getMachineAddress());
                }
                else
                {
                    if(getLogger().isDebugEnabled())
                        getLogger().debug("There was a problem with the connection when trying to connect to machine '%s' for '%s' logs. Placing into the retry queue with 30 sec delay.",
                            item.getMachineAddress(),
                            eventLogsMonitored);

                    updateRuntimeProgress(item.getMachineAddress(),
                        ProviderSystemStatusLineItem.CONNECTION_STATUS,
                        StatusType.INFO,
                        "Connecting");
                    updateRuntimeProgress(item.getMachineAddress(),
                        ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
                        StatusType.INFO,
                        "Auth Pending");
                    // Other failures put the same queue item back through requeueItem rather than
                    // creating a new delayed entry.
                    retryQueue.requeueItem(item);
                }

                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("Now calling connect on retry queue item %s and putting it in the queue", item.getMachineAddress());
                }

                // Both failure paths end with event collection marked as stopped and the retry
                // time recorded for getLastConnectRetry.
                updateRuntimeProgress(item.getMachineAddress(),
                    ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS,
                    StatusType.WARN,
                    "Not collecting events");

                lastReconnectTry = System.currentTimeMillis();
            }
        }

        super.execute();
    }

    /**
     * Stops every live handler and swallows any Throwable, so one failing stop does not leave the
     * rest running; after that it shuts the queue down and empties the map.
     */
    protected void postExecuteCleanup() throws Exception {

        for (String hostname : mapHandlers.keySet())
        {
            try
            {
                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("postExecuteCleanup - Calling stop on monitor for Windows logger for address %s", hostname);
                }
                mapHandlers.get(hostname).stop();
            }
            catch(Throwable t)
            {
                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("postExecuteCleanup - Something nasty happened when calling stop on monitor for Windows logger for address %s. Reason: %s",
                            hostname,
                            t, t.getLocalizedMessage());
                }
            }
        }

        this.retryQueue.shutdown();
        mapHandlers.clear();
    }

    /**
     * Callback from a LogHandler for each entry: it marks the host healthy, counts the raw
     * characters, applies the client-side filter, and posts a syslog-framed copy.
     */
    @Override
    public void postEvent(String hostname, String entry, InetAddress hostAddress)
    {
        updateRuntimeProgress(hostname,
            ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS,
            StatusType.INFO,
            "Collecting events");

        updateRuntimeProgress(hostname,
            ProviderSystemStatusLineItem.CONNECTION_STATUS,
            StatusType.INFO,
            "Connected");

        updateRuntimeProgress(hostname,
            ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
            StatusType.INFO,
            "Successful");

        // Counted before filtering, so the total includes entries the filter drops;
        // charactersPosted below counts only posted text, header included.
        synchronized (this) { this.charactersGathered += entry.length(); }

        // A rejected entry is counted and discarded, and nothing is posted for it.
        if(!payloadFilter.payloadPasses(entry))
        {
            synchronized (this) { this.droppedEventsDueToClientSideFiltering++; }
            return;
        }

        StringBuffer bufPayload = new StringBuffer();
        // Syslog priority 13 is facility 1 times 8 plus severity 5, so every entry is posted with
        // this one priority whatever the Windows event's own level.
        bufPayload.append("<13>");
        // The timestamp is the time of posting in the JVM's default zone, not the time recorded on
        // the Windows event.
        dateTimeFormatterSyslog.printTo(bufPayload, System.currentTimeMillis());
        bufPayload.append(" ");
        bufPayload.append(hostname);
        bufPayload.append(" ");
        bufPayload.append(entry);

        try
        {
            String strFinalPayload = bufPayload.toString();
            synchronized (this) { charactersPosted += strFinalPayload.length(); }
            // A handler may pass no address; in that case the local host address from
            // configuration is used.
            SourcePayloadBase payload =
                new SyslogSourcePayload(strFinalPayload.getBytes("UTF-8"),
                this.winProtocol,
                hostAddress == null ? address : hostAddress);

            // The source name is the hostname string given by the handler, which may differ from
            // the address the payload carries.
            payload.setSourceName(hostname);
            payload.setSensorProtocolConfigId(getSensorProtocolConfigId());
            super.postEvent(payload);
        }
        catch(UnsupportedEncodingException e)
        {
            synchronized (this) { unencodableEventsDropped++; }
            getLogger().error("Could not decode event payload as UTF-8. Dropping.", e);
            return;
        }


    }

    /**
     * Handler failure callback, ignored once the provider is stopping. Any live handler for the
     * host is stopped and removed first, so the queueMachineForConnection call below builds a
     * fresh LogHandler instead of reusing this one.
     */
    @Override
    public void onException(String hostname,
                            Exception e)
    {
        if(!shouldStop())
        {
            if(getLogger().isDebugEnabled())
                getLogger().debug(e);
            if (mapHandlers.containsKey(hostname)) {
                LogHandler h = mapHandlers.get(hostname);

                // Only busy hosts, above 0.5 events per second, warn about a reconnect.
                if (h.getEventsPerSecond() > DEFAULT_EPS_THRESHOLD_TO_WARN_ON_RECONNECT) {
                    getLogger().warn("Machine %s experienced a connection issue; requeuing for reconnection. Reason: %s",
                        hostname,
                        e.getLocalizedMessage());
                }
                // Errors from stopping the failed handler are ignored so that requeueing still
                // happens.
                try {
                    h.stop();
                } catch (Exception e1) {
                }

                mapHandlers.remove(hostname);
            }

            // Non-credential failures leave the authentication line at Successful and retry after
            // one timeout, 30000 ms by default, scaled by 1000000L like the other queue delays.
            if (!isErrorCodeAuthFailure(e)) {

                updateRuntimeProgress(hostname,
                        ProviderSystemStatusLineItem.CONNECTION_STATUS,
                        StatusType.INFO,
                        "Connect Failed");

                updateRuntimeProgress(hostname,
                        ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
                        StatusType.INFO,
                        "Successful");

                updateRuntimeProgress(hostname,
                        ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS,
                        StatusType.WARN,
                        "Not collecting events");

                queueMachineForConnection(hostname, this.reconnectTimeout * 1000000L);
            }
            else
            {
                // Credential failures wait 30 times the timeout, 15 minutes by default.
                updateRuntimeProgress(hostname,
                        ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
                        StatusType.ERROR,
                        "Auth Failed");

                queueMachineForConnection(hostname, this.reconnectTimeout * 30 * 1000000L);
            }
        }
    }

    /**
     * True only when the exception is a DComWrapperException whose cause chain holds a JIException
     * with one of the credential error codes.
     */
    protected boolean isErrorCodeAuthFailure(Exception e)
    {
        int nErrorCode = getErrorCodeAuthFailure(e);
        boolean bRetVal = isErrorCodeAuthFailure(nErrorCode);

        return bRetVal;
    }
    /**
     * Returns the error code of the first JIException found among the causes of e. It returns 0
     * when e is not a DComWrapperException or the chain holds no JIException, and 0 is not a
     * credential code.
     */
    protected int getErrorCodeAuthFailure(Exception e)
    {
        int nRetVal = 0;
        Throwable t = null;

        if(e instanceof DComWrapperException)
        {
            t = e;

            // The loop ends either on a JIException or on null when the chain runs out.
            while(t != null)
            {
                t = t.getCause();
                if(t instanceof JIException)
                    break;
            }

            if(t != null)
            {
                JIException jie = (JIException)t;
                nRetVal = jie.getErrorCode();
            }
            return nRetVal;
        }


        return nRetVal;
    }
    /**
     * Codes are compared as signed ints, so values whose hex form has the top bit set appear
     * negative; any other value, including 0, yields false.
     */
    protected boolean isErrorCodeAuthFailure(int errorcode)
    {
        // Error codes that indicate a problem with the account credentials
        boolean bRetVal = false;
        switch(errorcode)
        {
            case -2147467239: // 0x80004019
            case -2147467238: // 0x8000401A
            case -2147467237: // 0x8000401B
            case -2146959355: // 0x80080005
            case -1073741715: // 0xC000006D
            case 5: // ERROR_ACCESS_DENIED
                bRetVal = true;
                break;
            default:
                break;
        }

        return bRetVal;
    }

    /**
     * Chooses the log message by exception kind; every branch logs at error level and prints the
     * full stack trace only at debug level.
     */
    protected void logError(String hostname,
                            Exception e)
    {
        if(e instanceof DComWrapperException)
        {

            if(isErrorCodeAuthFailure(e))
            {
                getLogger().error("There was a problem with the credentials (error code %d) used when trying to connect to machine '%s' for '%s' logs. Reason: %s",
                        getErrorCodeAuthFailure(e),
                        hostname,
                        eventLogsMonitored,
                        e.getLocalizedMessage());

                if(getLogger().isDebugEnabled())
                    getLogger().debug("", e);
            }
            else
            {

                DComWrapperException dwe = (DComWrapperException)e;
                // Unlike getErrorCodeAuthFailure, this checks only the direct cause, so a
                // JIException nested deeper falls through to the later branches.
                if(dwe.getCause() instanceof JIException)
                {
                    JIException jie = (JIException)dwe.getCause();
                    switch(jie.getErrorCode())
                    {
                        // This one code gets the unavailable-or-misconfigured wording; every other
                        // JIException code gets the generic start-monitor message.
                        case -2147023174:
                            getLogger().error("An error occurred (error code %d) connecting to machine '%s' for '%s' logs; it is possible that the remote machine is unavailable or misconfigured. Reason: %s",
                                jie.getErrorCode(),
                                hostname,
                                eventLogsMonitored,
                                e.getLocalizedMessage());
                            break;
                        default:
                            getLogger().error("An error occurred (error code %d) starting monitor for machine '%s' for '%s' logs. Reason: %s",
                                jie.getErrorCode(),
                                hostname,
                                eventLogsMonitored,
                                e.getLocalizedMessage());
                            break;
                    }
                }
                else if(dwe.getCause() instanceof TimeoutException)
                {
                    getLogger().error("A timeout error occurred starting monitor for machine '%s' for '%s' logs. Reason: %s",
                        hostname,
                        eventLogsMonitored,
                        e.getLocalizedMessage());
                }
                else
                {
                    getLogger().error("An error occurred starting monitor for machine '%s' for '%s' logs. Reason: %s",
                        hostname,
                        eventLogsMonitored,
                        e.getLocalizedMessage());
                }

                if(getLogger().isDebugEnabled())
                    getLogger().debug("", dwe);
            }

        }
        else if(e instanceof WindowsEventLogException)
        {
            WindowsEventLogException wle = (WindowsEventLogException)e;
            getLogger().error("An error occurred starting monitor for machine '%s' for '%s' logs. Reason: %s",
                hostname,
                eventLogsMonitored,
                e.getLocalizedMessage());
            if(getLogger().isDebugEnabled())
                getLogger().debug("", wle);
        }
        else
        {
            getLogger().error("An error occurred starting monitor for machine '%s' for '%s' logs. Reason: %s",
                hostname,
                eventLogsMonitored,
                e.getLocalizedMessage());
            if(getLogger().isDebugEnabled())
                getLogger().debug("", e);
        }
    }

    /**
     * Queues with no delay, as used for each machine's first connection.
     */
    protected void queueMachineForConnection(String machineName)
    {
        queueMachineForConnection(machineName, 0);
    }

    /**
     * Stops and reuses a handler already in mapHandlers, or builds a new one with this provider as
     * its sink, then hands it to the retry queue with the given delay unchanged. A reused
     * handler's map entry stays in place and is still counted by getCurrentNumberOfConnections.
     */
    protected void queueMachineForConnection(String machineName,
                                             long initialConnectionDelay)
    {
        if(getLogger().isDebugEnabled())
            getLogger().info(
                    "Trying to connect to machine '%s' for '%s' logs. Placing into the connection queue.",
                machineName,
                eventLogsMonitored);

        LogHandler handler = null;

        if(mapHandlers.containsKey(machineName))
        {
            handler = mapHandlers.get(machineName);

            if(getLogger().isDebugEnabled())
                getLogger().debug("Handler is in the map - calling stop on it");

            handler.stop();

            updateRuntimeProgress(machineName,
                ProviderSystemStatusLineItem.CONNECTION_STATUS,
                StatusType.WARN,
                "Connecting");
            updateRuntimeProgress(machineName,
                ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
                StatusType.INFO,
                "Auth Pending");

        }
        else
        {
            handler = new LogHandler(machineName, this);
            if(getLogger().isDebugEnabled())
                getLogger().debug("Handler is NOT in the map - creating a new one");
            updateRuntimeProgress(machineName,
                ProviderSystemStatusLineItem.CONNECTION_STATUS,
                StatusType.INFO,
                "Connecting"
            );
            updateRuntimeProgress(machineName,
                ProviderSystemStatusLineItem.AUTHENTICATION_STATUS,
                StatusType.INFO,
                "Auth Pending"
            );
        }

        updateRuntimeProgress(machineName,
            ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS,
            StatusType.WARN,
            "Not collecting events");

        retryQueue.queueItem(handler, initialConnectionDelay);
    }

    /**
     * Builds the event-type filter string from the parameters; a null or empty string gets a
     * NullPayloadFilter instead of an EventTypePayloadFilter.
     */
    protected IEventLogPayloadFilter buildPayloadFilter()
    {
        IEventLogPayloadFilter filter = null;

        String eventTypes = WindowsEventLogEventType.buildFilterFromInfo(getParameters());

        if(eventTypes != null && eventTypes.length() != 0)
        {
            EventTypePayloadFilter f = new EventTypePayloadFilter();
            f.setFilterString(eventTypes);

            filter = f;
        }
        else
        {
            filter = new NullPayloadFilter();
        }

        return filter;
    }

    /**
     * Every status change goes through here, keyed by the hostname string and the status line
     * item.
     */
    protected void updateRuntimeProgress(String hostname,
                                         ProviderSystemStatusLineItem item,
                                         StatusType newType,
                                         String newMessage)
    {
        getStatusProxy().updateStatusItem(hostname, item, newType, newMessage);
    }

    @Override
    public void setHostnameToDeviceIdMap(Map<String,Long> map) {
        super.setHostnameToDeviceIdMap(map);
    }

    @Override
    public long getUnencodableEventsDropped() {
        return unencodableEventsDropped;
    }

    @Override
    public long getDroppedEventsDueToClientSideFiltering() {
        return droppedEventsDueToClientSideFiltering;
    }

    @Override
    public String getEventLogsMoniotred() {
        return this.eventLogsMonitored;
    }

    @Override
    public long getCharactersGathered() {
        return charactersGathered;
    }

    @Override
    public long getCharactersPosted() {
        return charactersPosted;
    }

    @Override
    public long getReconnectTimeout() {
        return reconnectTimeout;
    }

    /**
     * Counts both machines waiting in the retry queue and live handlers reporting the reconnecting
     * state; e.g. 2 queued plus 1 reconnecting gives 3.
     */
    @Override
    public long getReconnectQueueSize() {
        int numberInReconnect = 0;
        for (LogHandler h : mapHandlers.values()) {
            if (h.getCurrentState().equals(LogHandlerState.LOG_HANDLER_STATE_RECONNECTING))
                numberInReconnect++;
        }

        return this.retryQueue.getQueueSize() + numberInReconnect;
    }

    /**
     * Counts the entries in mapHandlers, which execute fills and which onException and
     * postExecuteCleanup empty.
     */
    @Override
    public long getCurrentNumberOfConnections() {
        return this.mapHandlers.size();
    }

    public long getLastConnectRetry()
    {
        return lastReconnectTry;
    }
}
