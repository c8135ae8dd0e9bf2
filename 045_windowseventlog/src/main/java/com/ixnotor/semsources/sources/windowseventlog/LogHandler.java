package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComSession;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComSessionFactory;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiEntryPoint;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiServices;
import com.ixnotor.semsources.sources.windowsbase.wmi.WbemLocator;
import com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.EventMonitorSignal;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.management.ObjectName;

/**
 * LogHandler is the log entry processor for the Windows Event Log protocol.  One of these exists for
 * each host that LogHandler is monitoring logs for.
 * 
 */
public class LogHandler
	extends AleLogFormatter
	implements LogHandlerMBean {
	
	/**
	 * MBean Name
	 */
	private ObjectName mbeanName = null;
	/**
	 * Hostname for the remote machine being monitored
	 */
	private String hostname = null;
	/**
	 * Sink for windows events
	 */
	private IWindowsEventLogSink sink = null;
	/**
	 * DComSession for remote session
	 */
	private DComSession dcomSession = null;
	/**
	 * Logger
	 */
	private ILogger logger = null;
	/**
	 * Host address cache
	 */
	private InetAddress hostAddress = null;
	/**
	 * Entry point class
	 */
	private Class <? extends IWmiEntryPoint> wmiEntryPointClass = WbemLocator.class;
	/**
	 * WMI entry point
	 */
	private IWmiEntryPoint wmiEntryPoint;
	/**
	 * WMI services
	 */
	private IWmiServices wbemServices = null;
	/**
	 * Windows Event Log monitor
	 */
	private WindowsEventLogMonitor monitor = null;
	/**
	 * This flag is enabled when stop is called.  If set to true, onLogReceived will not post events and
	 * handleException will not pass the exception on to the sink.
	 */
	private volatile boolean stopping = false;
	/**
	 * Current handler state
	 */
	private LogHandlerState currentState = LogHandlerState.LOG_HANDLER_STATE_UNKNOWN;
	/**
	 * Last exception handled by the log handler
	 */
	private Exception lastExceptionHandled = null;
	/**
	 * Number of events posted by this log handler
	 */
	private volatile long lNumEventsPosted = 0;
	/**
	 * Number of exceptions handled
	 */
	private volatile long lExceptionsHandled = 0;
	/**
	 * Number of connections handled.
	 */
	private volatile long lConnectionCount = 0;
	
	/**
	 * Constructs a new log handler to be used with the Windows Event Log protocol.  Does not connect to
	 * the host; see connect().
	 * 
	 * @param 	newHostname
	 * @param 	newSink
	 */
	public LogHandler(String newHostname, IWindowsEventLogSink newSink) {
		// Does not connect, and the state stays UNKNOWN until connect or stop runs.
		hostname = newHostname;
		sink = newSink;
		LoggerFactory.initLoggers();
		logger = LoggerFactory.getLogger(this.getClass());
	}
	/**
	 * Returns the current state of the log handler.
	 * @return
	 */
	public LogHandlerState getCurrentState() {
		return currentState;
	}
	
	/**
	 * Connects through a DCOM session created from a DComSessionFactory provided as an argument.  
	 * 
	 * Attempting to connect a log handler that is already connected or connecting has been attempted will cause
	 * an IllegalStateException to be thrown.
	 * 
	 * @param	factory			The factory to make a connection from
	 * @param   logsToMonitor   The logs to be monitored
	 */
	public void connect(DComSessionFactory factory, String logsToMonitor) throws Exception {
		
		// Only UNKNOWN or STOPPED may connect, and CONNECTING or PROCESSING throw. A reconnect
		// therefore needs stop() first.
		if (!currentState.equals(LogHandlerState.LOG_HANDLER_STATE_STOPPED) && 
			!currentState.equals(LogHandlerState.LOG_HANDLER_STATE_UNKNOWN)) {
			throw new IllegalStateException("LogHandler is already connected");
		}
		
		// Reset DCOM session
		logger.info("Attempting to connect Windows logger for address %s", hostname);
		// Releases anything left from an earlier session. stop() sets stopping, so the flag is
		// cleared next or new events would be dropped.
		stop();
		
		stopping = false;
		
		try {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Creating a new DCOM session from the factory for address %s...", getHostname());
			}
			
			// Each attempt uses a fresh session for this hostname.
			dcomSession = factory.makeNewSession(getHostname());
			
			// This should never happen.
			if (dcomSession == null) {
				throw new WindowsEventLogException("SessionFailed", "", "DComSession could not be created");
			}
			
			// A null result is retried once on the same session with NTLMv2 turned off. A second
			// null ends the attempt.
			wmiEntryPoint = dcomSession.createAndBindComObject(wmiEntryPointClass, 45000L);
			
			if (wmiEntryPoint == null) {
				
				// This session has trouble with NTLMv2 -- fall back.
				
				if (logger.isDebugEnabled()) {
					logger.debug("Com Object could not be created on session using NTLMv2, attempting to create with NTLMv1");
				}
				
				dcomSession.setUseNTLMv2(false);
				wmiEntryPoint = dcomSession.createAndBindComObject(wmiEntryPointClass, 45000L);
				
				if (wmiEntryPoint == null) {
					throw new WindowsEventLogException("ObjectCreationFailed", "", "Com Object could not be created on session.");
				}
			}
			
			// The monitor is built from these services, so a null here ends the attempt.
			wbemServices = wmiEntryPoint.connectToDefaultNamespace();
			
			if (wbemServices == null) {
				throw new WindowsEventLogException("NamespaceConnectionFailed", "", "Failed to connect to the default WMI namespace.");
			}	
					
			// The state stays CONNECTING until onLogReceived sets PROCESSING, and connect refuses
			// to run again from here on.
			currentState = LogHandlerState.LOG_HANDLER_STATE_CONNECTING;
			monitor = WindowsEventLogMonitor.createFromLogList(wbemServices, false, this, logsToMonitor);
			// Counts every monitor created, reconnects included.
			lConnectionCount++;
					
			try {
				// If the lookup fails, hostAddress keeps its earlier value, which is null on the
				// first connect. Events are still posted with it.
				hostAddress = InetAddress.getByName(getHostname());
			} catch (UnknownHostException uhe) {
				logger.warn("Failed to do a reverse lookup for host %s.", hostname);
			}
						
			// Register the MBean
			registerMBean();
			
			logger.info("Starting monitor for Windows logger for address %s", hostname);			
			// Started last, once every earlier step has succeeded.
			monitor.start();
						
		} catch (Exception e) {
			// Any failure leaves the state STOPPED and the session disconnected, so a later
			// connect is accepted. The exception still reaches the caller.
			logger.error("Failed to connect Windows logger for address %s. Reason: %s",hostname,e.getLocalizedMessage());
			stop();
			currentState = LogHandlerState.LOG_HANDLER_STATE_STOPPED;
			if (dcomSession != null) {
				dcomSession.disconnect();
				dcomSession = null;
			}
			throw e;
		}
	}
	/**
	 * Method is called when a log is received.  Calls the sink's postEvent method.
	 */
	@Override
	public void onLogReceived(String logtext) {
		// Events that arrive during or after stop() are dropped and not counted.
		if (stopping) return;
		
		lNumEventsPosted++;
		// The first event moves the state from CONNECTING to PROCESSING.
		currentState = LogHandlerState.LOG_HANDLER_STATE_PROCESSING;
		sink.postEvent(hostname, logtext, hostAddress);
	}
	/**
	 * Called when an exception is received while handling Windows Event Logs.  Records the exception and, unless
	 * the handler is stopping, stops the handler and passes the exception to the sink.
	 * @param e	Exception
	 * @return always EventMonitorSignal.STOP
	 */
	@Override
	public EventMonitorSignal handleException(Exception e) {
		// Counted even while stopping.
		lExceptionsHandled++;
		
		if (logger.isDebugEnabled()) {
			logger.debug("Handling exception type %s for Windows logger for address %s (%s)", e.getClass().getSimpleName(), hostname, e.getLocalizedMessage());
		}
		
		this.lastExceptionHandled = e;
		
		// Do not attempt reconnect if LogHandler is stopped
		if (stopping) {
			logger.info("Handling exception type %s for Windows logger for address %s -- Setting to stopped state", e.getClass().getSimpleName(), hostname);
			currentState = LogHandlerState.LOG_HANDLER_STATE_STOPPED;
		} else {
			// Stops before notifying the sink, so the handler is already STOPPED and connect will
			// accept it again.
			if (logger.isDebugEnabled()) {
				logger.debug("Handling exception type %s for Windows logger for address %s -- Setting to reconnecting state", e.getClass().getSimpleName(), hostname);
			}
			// Force stop on this instance so that it can be reconnected.
			try { this.stop(); }
			catch (Throwable t) { }
			// Requeue in the sink
			sink.onException(hostname, e);
		}

		return EventMonitorSignal.STOP; 
	}
	/**
	 * Stops the log handler, frees resources, and sets the state to STOPPED.
	 */
	public void stop() {

		// Does nothing when already STOPPED, so repeated calls are harmless. stopping is set first
		// so callbacks during teardown are ignored.
		if (!currentState.equals(LogHandlerState.LOG_HANDLER_STATE_STOPPED)) {
			stopping = true;
			
			if (logger.isDebugEnabled()) {
				logger.debug("Calling stop on monitor for Windows logger for address %s", hostname);
			}
			
			// Each teardown step catches its own errors, so a failing monitor or session still
			// lets the remaining steps run.
			try { if (monitor != null) {
				monitor.stop();
				monitor = null;
			}
			} catch (Throwable t) { }

			try { 
				if (dcomSession != null) {
					dcomSession.disconnect();
					dcomSession = null;
				}
			} catch (Throwable t) { }
			
			unregisterMBean();
	
			wbemServices = null;
			wmiEntryPoint = null;
	
			if (logger.isDebugEnabled()) {
				logger.debug("After calling stop on monitor for Windows logger for address %s -- Setting state to stopped", hostname);
			}
			
			// STOPPED is set last, so connect keeps refusing until teardown has finished.
			currentState = LogHandlerState.LOG_HANDLER_STATE_STOPPED;
		}
	}

	/**
	 * Returns host address found from resolving getHostname()
	 * @return
	 */
	public InetAddress getHostAddress () { return hostAddress; }
	
	/**
	 * Register the MBean on the service
	 * @return
	 */
	private boolean registerMBean() {
		try {
			if (mbeanName == null) {
				// The id is the raw hostname. A hostname containing ',', '=' or ':' makes
				// ObjectName throw, and false is returned.
				mbeanName = new ObjectName("com.ixnotor.sem:application=" + FrameworksContext.getInstance().getApplicationName() + ",type=sources,name=Windows Log Handlers,id=" + hostname);
				FrameworksContext.getInstance().registerMBean(mbeanName, this);
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	/**
	 * Unregister the MBean from the service
	 */
	private void unregisterMBean() {
		try {
			if (mbeanName != null) {
				// Cleared so that the next connect registers again.
				FrameworksContext.getInstance().unregisterMBean(mbeanName);
				mbeanName = null;
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Returns the last exception handled by this log handler
	 * @return
	 */
	public Exception getLastExceptionHandled() { return lastExceptionHandled; }
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowseventlog.LogHandlerMBean#getNumEventsPosted()
	 */
	@Override
	public long getNumEventsPosted() { return lNumEventsPosted; }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowseventlog.LogHandlerMBean#getExceptionsHandled()
	 */
	@Override
	public long getExceptionsHandled() { return lExceptionsHandled; }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowseventlog.LogHandlerMBean#getConnectionCount()
	 */
	@Override
	public long getConnectionCount() { return lConnectionCount; }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowseventlog.LogHandlerMBean#getHostname()
	 */
	@Override
	public String getHostname() { return hostname; }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowseventlog.LogHandlerMBean#getConnectionState()
	 */
	@Override
	public String getConnectionState() { return currentState.toString(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowseventlog.LogHandlerMBean#getParentProviderName()
	 */
	@Override
	public String getParentProviderName() { return sink.getSinkDisplayText(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getEventQuery()
	 */
	public String getEventQuery() { return monitor == null ? "" : monitor.getMonitorInfo().getEventQuery(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getEventsReceivedCount()
	 */
	public long getEventsReceivedCount() { return monitor == null ? 0 : monitor.getMonitorInfo().getEventsReceivedCount(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getExceptionCount()
	 */
	public long getExceptionCount() { return monitor == null ? 0 : monitor.getMonitorInfo().getExceptionCount(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getLastExceptionMessage()
	 */
	public String getLastExceptionMessage() { return monitor == null ? "" : monitor.getMonitorInfo().getLastExceptionMessage();}

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getProcessingTimerSummary()
	 */
	public String getProcessingTimerSummary() { return monitor == null ? "" : monitor.getMonitorInfo().getProcessingTimerSummary(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getProcessingMovingAverage()
	 */
	public double getProcessingMovingAverage() { return monitor == null ? 0 : monitor.getMonitorInfo().getProcessingMovingAverage(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getProcessingMovingMedian()
	 */
	public double getProcessingMovingMedian() { return monitor == null ? 0 : monitor.getMonitorInfo().getProcessingMovingMedian();}

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getProcessingRunningAverage()
	 */
	public double getProcessingRunningAverage() { return monitor == null ? 0 : monitor.getMonitorInfo().getProcessingRunningAverage(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getProcessingElapsed()
	 */
	public double getProcessingElapsed() { return monitor == null ? 0 : monitor.getMonitorInfo().getProcessingElapsed(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getProcessingTotalElapsed()
	 */
	public double getProcessingTotalElapsed() { return monitor == null ? 0 : monitor.getMonitorInfo().getProcessingTotalElapsed(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getRetrievalTimerSummary()
	 */
	public String getRetrievalTimerSummary() { return monitor == null ? "" : monitor.getMonitorInfo().getRetrievalTimerSummary(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getRetrievalMovingAverage()
	 */
	public double getRetrievalMovingAverage() { return monitor == null ? 0 : monitor.getMonitorInfo().getRetrievalMovingAverage(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getRetrievalMovingMedian()
	 */
	public double getRetrievalMovingMedian() { return monitor == null ? 0 : monitor.getMonitorInfo().getRetrievalMovingMedian();	}

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getRetrievalRunningAverage()
	 */
	public double getRetrievalRunningAverage() { return monitor == null ? 0 : monitor.getMonitorInfo().getRetrievalRunningAverage(); }

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getRetrievalElapsed()
	 */
	public double getRetrievalElapsed() { return monitor == null ? 0 : monitor.getMonitorInfo().getRetrievalElapsed();	}

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getRetrievalTotalElapsed()
	 */
	public double getRetrievalTotalElapsed() { return monitor == null ? 0 : monitor.getMonitorInfo().getRetrievalTotalElapsed();}

	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean#getEventsPerSecond()
	 */
	public double getEventsPerSecond() { return monitor == null ? 0 : monitor.getMonitorInfo().getEventsPerSecond(); }	
}
