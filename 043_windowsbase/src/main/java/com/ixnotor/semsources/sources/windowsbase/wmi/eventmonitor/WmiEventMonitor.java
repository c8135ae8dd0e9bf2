/*
 * Pulls events from an IWmiEventSource one at a time in run() and passes each to handle(), which
 * subclasses override. The loop ends when handle or handleException returns STOP, when the
 * thread's interrupt flag is set, or when shouldStop() returns true. Two stopwatches time
 * retrieval and processing separately, and the event and exception counts sit in volatile fields
 * that the MBean getters read. Exceptions caused by interrupting the thread are counted but not
 * reported; any other exception goes to handleException, whose default logs it and stops.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor;

import com.ixnotor.semsources.sources.windowsbase.Startable;
import com.ixnotor.semsources.sources.windowsbase.StopWatch;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiEventSource;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WmiEventMonitor extends Startable implements Runnable, WmiEventMonitorMBean
{
	private static final Log _log = LogFactory.getLog(WmiEventMonitor.class);

	final IWmiEventSource _eventSource;
	
	final StopWatch _swRetrieve = new StopWatch();
	final StopWatch _swProcess = new StopWatch();
	
	/**
	 * Set when run() begins; getEventsPerSecond measures elapsed time from this value.
	 */
	long lStartTime;

	/**
	 * Volatile so that getters called from other threads see the values run() writes.
	 */
	private volatile long _eventCount = 0;
	private volatile long _exceptionCount = 0;
    private volatile String _lastException;
	
	@Deprecated
    public WmiEventMonitor(IWmiEventSource eventSource)
	{
	    // Uses the event query itself as the thread title metadata.
	    this(eventSource, eventSource.getEventWqlQuery());
	}

    public WmiEventMonitor(IWmiEventSource eventSource, String threadTitleMetadata)
    {
        super("WMI Event Monitor [ " + threadTitleMetadata + " ]");
        _eventSource = eventSource;
        _log.debug("Initializing event monitor [" + threadTitleMetadata + "] using event query [" + eventSource.getEventWqlQuery() + "]");
    }

	public void run()
	{
		_log.debug("Event monitor thread run().");
		
		// Reset so that the timings describe only this run.
		_swRetrieve.reset();
		_swProcess.reset();
		
		lStartTime = System.currentTimeMillis();
		
		while (!Thread.currentThread().isInterrupted() && !shouldStop())
		{
			try
			{
				_swRetrieve.start();

                // Warning - this might block, depending on the eventSource (stream vs. poll)
				WmiCimInstance event = _eventSource.nextEvent();

				// If nextEvent throws, this stop is skipped and the catch block stops both
				// stopwatches instead.
				_swRetrieve.stop();

				// Counted before handling, so an event whose handler throws still counts.
				_eventCount++;

				_swProcess.start();

				EventMonitorSignal monitorSignal = handle(event);
				_swProcess.stop();

				// Only STOP ends the loop; on any other signal, every thousandth event (1000,
				// 2000, ...) logs performance.
				boolean stopThread = monitorSignal.equals(EventMonitorSignal.STOP);

				if (stopThread)
				{
					_log.debug("Handler requested an exit of the event monitor thread.  Exiting.");
					break;
				}
				else // Keep going.
					if (_eventCount > 0 && 0 == _eventCount % 1000)
					{
						// Log some performance info every x queries
						logPerformance();
					}

			}
			// If we get an event retrieval exception and we're not shutting down, log it and signal
			// the thread to die so that it can hopefully be recreated in a good state.
			catch (Exception e)
			{
				_swProcess.stop();
				_swRetrieve.stop();
				
				_exceptionCount++;
				// Kept for getLastExceptionMessage; every caught exception overwrites it,
				// suppressed ones included.
				_lastException = makeExceptionCauseTrace(e);
				// Used during shutdown, interruption is used to stop waiting on the
				// event source's nextEvent() method.
				if ( e instanceof InterruptedException)
				{
					// Because the flag is set again below, the while check ends the loop on the
					// next pass.
					_log.debug("Caught expected InterruptedException to stop our thread.", e);
					Thread.currentThread().interrupt();
					// Re-set the interrupted status, allowing the thread to be properly
					// interrupted by outside code.
				}
				else
				{
					// A suppressed exception is counted but skips handleException, so the loop
					// keeps going.
					if (reportableException(e))
					{
						EventMonitorSignal monitorSignal =
							handleException(e, _eventSource.getEventWqlQuery());
						if (monitorSignal.equals(EventMonitorSignal.STOP))
						{
							_log.debug("Exception handler requested an exit of the event monitor thread.");
							break;
						}
					}
				}
			}
		}

		_log.debug("Exiting event monitor.");
		// Logged on every exit path, whether the loop ended by STOP, by interrupt or by
		// shouldStop.
		logPerformance();
	}

	private void logPerformance()
	{
		_log.debug("Event Retrieval Performance: " + _swRetrieve);
		_log.debug("Event Processing Performance: " + _swProcess);
	}

	/**
	 * Joins each throwable's simple class name and localized message down the cause chain, e.g.
	 * "DComWrapperException::failed <= ClosedChannelException::null"; a null message prints as
	 * null.
	 */
	private static String makeExceptionCauseTrace(Throwable root)
	{
		StringBuilder sb = new StringBuilder();
		
		while (root != null)
		{
			sb.append(
					root.getClass().getSimpleName() + 
					"::" + 
					root.getLocalizedMessage());
			
			if (null != root.getCause())
				sb.append(" <= ");

			root = root.getCause();
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Default handler: logs each received event at debug level and continues.
	 */
	public EventMonitorSignal handle(WmiCimInstance event)
	{
		// The guard avoids building the event string when debug logging is off.
		if (_log.isDebugEnabled()) 
		    _log.debug("Default event handler called for WmiEventMonitor: " + event);
		return EventMonitorSignal.CONTINUE;
	}

	/**
	 * Filter out spurious 'Thread interrupt' replated exceptions that get caught
	 * by the wbemScripting layers.
	 */
	private boolean reportableException(Exception e)
	{
		// Only DComWrapperException chains are searched; every other exception is reportable.
		if (e instanceof DComWrapperException)
		{
			Throwable cause = e.getCause();

			while (null != cause)
			{
				// ClosedByInterruptException is also a ClosedChannelException, but here it is
				// suppressed without the stack trace test below.
				if (cause instanceof ClosedByInterruptException)
				{
					_log.debug("Suppressing exception generated by thread interrupt request", e);
					return false;
				}

				if (cause instanceof ClosedChannelException)
				{
					// A plain closed channel counts as interrupt-caused only when a
					// JIComTransport.close frame appears in its stack trace.
					for (StackTraceElement elem : cause.getStackTrace())
					{
						if ((elem.getClassName() + "." + elem.getMethodName()).equals("org.jinterop.dcom.transport.JIComTransport.close"))
						{
							_log.debug("Suppressing exception generated by thread interrupt request", e);
							return false;
						}
					}
				}
				
				cause = cause.getCause();
			}
		}

		return true;
	}

	/**
	 * Override this method to override the default behavior.
	 */
	protected EventMonitorSignal handleException(Exception e, String eventQuery)
	{
		_log.error("WMI event monitor for query [ " + eventQuery + " ] caught exception trying to retrieve an event.", e);

		// Returning STOP here means any reportable exception ends the monitor unless a subclass
		// overrides this method.
		return EventMonitorSignal.STOP;
	}

	public String getEventQuery()
	{
		return _eventSource.getEventWqlQuery();
	}

	public long getEventsReceivedCount()
	{
		return _eventCount;
	}
	
	public long getExceptionCount()
	{
		return _exceptionCount;
	}

	public String getLastExceptionMessage()
	{
		return _lastException;
	}

	public String getProcessingTimerSummary()
	{
		return _swProcess.toString();
	}

	public double getProcessingMovingAverage()
	{
		return _swProcess.getMovingAverage();
	}

	public double getProcessingMovingMedian()
	{
		return _swProcess.getMovingMedian();
	}

	public double getProcessingRunningAverage()
	{
		return _swProcess.getRunningAverage();
	}

	public double getProcessingElapsed()
	{
		return _swProcess.getElapsed();
	}

	public double getProcessingTotalElapsed()
	{
		return _swProcess.getTotalElapsed();
	}
	
	public String getRetrievalTimerSummary()
	{
		return _swRetrieve.toString();
	}

	public double getRetrievalMovingAverage()
	{
		return _swRetrieve.getMovingAverage();
	}

	public double getRetrievalMovingMedian()
	{
		return _swRetrieve.getMovingMedian();
	}

	public double getRetrievalRunningAverage()
	{
		return _swRetrieve.getRunningAverage();
	}

	public double getRetrievalElapsed()
	{
		return _swRetrieve.getElapsed();
	}

	public double getRetrievalTotalElapsed()
	{
		return _swRetrieve.getTotalElapsed();
	}
	
	@Override
	public double getEventsPerSecond()
	{
	    // Returns NaN before the first event, which also keeps the division below from running
	    // with no data.
	    if (_eventCount == 0)
	        return Double.NaN;
	    
	    // Events per second since run() began, e.g. 500 events over 2000 ms gives 250.0.
	    return ( 1000.0 * (double)_eventCount ) / (System.currentTimeMillis() - lStartTime);
	}
}
