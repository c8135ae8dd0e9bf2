package com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor;

import com.ixnotor.semsources.sources.windowsbase.StopWatch;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiServices;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The InstanceCreationEventMonitor class allows a client to receive dynamic
 * notifications when instances of a WMI object are created.
 * <p>
 * Clients supply an IWmiInstanceCreationHandler that receives a WmiCimInstance
 * for each event that fires, and decides whether monitoring continues.
 *
 */
public class InstanceCreationEventMonitor extends WmiEventMonitor
{
	private static final Log _log = LogFactory.getLog(InstanceCreationEventMonitor.class);

	private final IWmiInstanceCreationHandler _instanceCreationHandler;

	/**
	 * The doubled quotes are MessageFormat escapes that yield one literal quote around the class
	 * name. For example, WITHIN 5, class Win32_NTLogEvent and clause
	 * "TargetInstance.Logfile='System'" give "SELECT * FROM __InstanceCreationEvent WITHIN 5 WHERE
	 * TargetInstance ISA 'Win32_NTLogEvent' AND TargetInstance.Logfile='System'".
	 */
	private static final String QUERY_FORMAT =
	    "SELECT * FROM __InstanceCreationEvent {0} " +
	    "WHERE TargetInstance ISA ''{1}'' {2}";

	/**
	 * Create a WMI query watch for the specified WMI object, and receive callbacks on the specified
	 * handler.
	 *
	 * @param wmiConn services layter providing WMI access.
	 * @param wqlObjectName the name of the WMI object to monitor for instance creations.
	 * @param handler the callback handler to receive instance creation notifications.
	 * @param idTag the name of the monitor, to be used in logging.
	 */
	public InstanceCreationEventMonitor(IWmiServices wmiConn,
	                                    String wqlObjectName,
	                                    IWmiInstanceCreationHandler handler,
	                                    String idTag)
	{
		this(wmiConn, wqlObjectName, handler, null, null, idTag);
	}

	/**
	 * Create a WMI query watch for the specified WMI object, and receive callbacks on the specified
	 * handler.
	 *
	 * @param wmiConn services layter providing WMI access.
	 * @param wqlObjectName the name of the WMI object to monitor for instance creations.
	 * @param handler the callback handler to receive instance creation notifications.
	 * @param whereClause the WQL 'where' clause to add to the query.  The string 'where' itself should not be included.
	 * @param withinClause set an optional WITHIN query to modify delivery times of events --
	 *                     typically specified when watching for timers or very frequent
	 *                     event types to throttle them.
	 * @param idTag the name of the monitor, to be used in logging.
	 */
	public InstanceCreationEventMonitor(IWmiServices wmiConn,
	                                    String wqlObjectName,
	                                    IWmiInstanceCreationHandler handler,
	                                    String whereClause,
	                                    Integer withinClause,
	                                    String idTag)
	{
		// The query is built and executed inside the super call, before the handler is assigned.
		// Any failure there aborts construction.
		super(wmiConn.execEventQuery(makeQueryString(wqlObjectName, whereClause, withinClause)), idTag);

		_instanceCreationHandler = handler;
	}

	private static String makeQueryString(String objectNameToWatch, String whereClause, Integer within)
	{
		// Negative values are rejected. Null and zero both leave out the WITHIN clause.
		if (null != within && within < 0)
		{
			throw new IllegalArgumentException("The 'WITHIN' value of [" + within + "] must be positive.");
		}

		String withinClause = (null != within && 0!=within) ? "WITHIN " + within : "";
		// A where clause that is blank or only whitespace is treated as absent.
		boolean whereClauseWasSpecified = ((null != whereClause && 0 != whereClause.trim().length()));
		String andClause = (whereClauseWasSpecified) ? "AND " + whereClause : "";

		// This is only a warning; the query is still built and executed unchanged.
		if (whereClauseWasSpecified &&
		    !whereClause.toLowerCase().contains("targetinstance."))
		{
			_log.warn("The 'where' clause on the query does not contain a reference to 'TargetInstance', which means it will likely fail.  " +
		              "WHERE clause is: WHERE " + whereClause);
		}

		return MessageFormat.format(QUERY_FORMAT,
		                            withinClause,
		                            objectNameToWatch,
		                            andClause);
	}

	StopWatch _sw = new StopWatch();

	/**
	 * Passes every received event on to the instance creation handler.
	 */
	@Override
	public EventMonitorSignal handle(WmiCimInstance eventObject)
	{
		return _instanceCreationHandler.handle(eventObject);
	}

	/**
	 * The query text is not passed on; the handler receives only the exception.
	 */
	@Override
	public EventMonitorSignal handleException(Exception e, String eventQuery)
	{
		return _instanceCreationHandler.handleException(e);
	}
}
