/*
 * Subscribes to WMI creation events for Win32_NTLogEvent instances on one host and forwards each
 * new log entry to a supplied processor. Every constructor funnels into the four-argument one,
 * which builds an InstanceCreationEventMonitor with this object as its handler; the other
 * constructors and createFromLogList only assemble the WQL where clause. Start and stop delegate
 * to that monitor, which calls back handle for each created instance and handleException on
 * errors.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.windowsbase.IStartable;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiServices;
import com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.EventMonitorSignal;
import com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.IWmiInstanceCreationHandler;
import com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.InstanceCreationEventMonitor;
import com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.WmiEventMonitorMBean;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

public class WindowsEventLogMonitor implements IWmiInstanceCreationHandler, IStartable{

	private final InstanceCreationEventMonitor _creationMonitor;
	private final IWindowsLogEntryProcessor _entryHandler;
	
	public WindowsEventLogMonitor(IWmiServices wmiConn, IWindowsLogEntryProcessor entryHandler) {
		this(wmiConn,entryHandler,null,(Integer) null);
	}
	public WindowsEventLogMonitor(IWmiServices wmiConn, IWindowsLogEntryProcessor entryHandler, String logName) {
		// A null log name gives an empty clause; "Security" gives
		// TargetInstance.Logfile='Security'.
		this(wmiConn,entryHandler,(null != logName ? "TargetInstance.Logfile='"+logName+"'" : ""),(Integer) null);
	}
	public WindowsEventLogMonitor(IWmiServices wmiConn, IWindowsLogEntryProcessor entryHandler, String logName, String otherWhereConditions) {
		// The AND is added only when both parts exist: "System" plus "EventCode=7036" gives
		// TargetInstance.Logfile='System' AND EventCode=7036, while a null log name leaves the
		// extra conditions on their own.
		this(wmiConn,entryHandler,(null != logName ? "TargetInstance.Logfile='"+logName+"'" : "") + (null == otherWhereConditions ? "" : (null != logName ? " AND " : "") + otherWhereConditions),(Integer) null);
	}
	public WindowsEventLogMonitor(IWmiServices wmiConn, IWindowsLogEntryProcessor entryHandler, String wqlWhereClause, Integer within) {
		this._entryHandler = entryHandler;
		// Throws before any WMI monitor is created, so a rejected handler leaves nothing running.
		if (null == entryHandler) {
			throw new IllegalArgumentException("entryHandler cannot be null.");
		}
		
		final String threadMetadata = "Windows Event Log Monitor for host " + wmiConn.getHostname();
		this._creationMonitor = new InstanceCreationEventMonitor(wmiConn, "Win32_NTLogEvent", this, wqlWhereClause, within, threadMetadata);
	}
	
	/**
	 * 
	 * Takes a comma separated list of log names such as Security, Application and System. If not specified only Security is monitored.
	 * 
	 * The log names are ORed together inside a parenthesised where clause.
	 */
	public static WindowsEventLogMonitor createFromLogList(
			IWmiServices wmiConn, boolean stopOnException, IWindowsLogEntryProcessor entryHandler, String logNameList) {

		
		if( logNameList == null || logNameList.length() == 0){
			logNameList = "Security";			
			}
		
		String logfileClause = "";
		// Names are trimmed, so a space after a comma does not become part of the log name.
		String[] logNames = logNameList.split(",");
		for( String name : logNames ){
			if( logfileClause.length() > 0 ){
				logfileClause = logfileClause + " OR " ;
			}
			logfileClause = logfileClause + "TargetInstance.Logfile='" + name.trim() + "'";
		}
		// Parentheses group the ORed names as one condition; "Security, System" becomes
		// (TargetInstance.Logfile='Security' OR TargetInstance.Logfile='System').
		logfileClause = "(" + logfileClause + ")";
		
		// Passes 0 as the within interval, unlike the other constructors, which pass null.
		return new WindowsEventLogMonitor(wmiConn, entryHandler, logfileClause, 0);
	}

	public EventMonitorSignal handleException(Exception e) {
		return _entryHandler.handleException(e);
	}
	
	public void start() {
		_creationMonitor.start();
	}
	
	public void stop() {
		_creationMonitor.stop();
	}
	
	public EventMonitorSignal handle(WmiCimInstance createdObjectInstance) {
		// Always answers CONTINUE; only handleException passes on a signal chosen by the
		// processor.
		_entryHandler.processEntry(new WmiEventLogEntry(createdObjectInstance));
		return EventMonitorSignal.CONTINUE;
	}
	public String getName() {
		return _creationMonitor.getName();
	}
	public void start(String name) {
		_creationMonitor.start(name);
	}
	public WmiEventMonitorMBean getMonitorInfo() {
		return _creationMonitor;
	}

}
