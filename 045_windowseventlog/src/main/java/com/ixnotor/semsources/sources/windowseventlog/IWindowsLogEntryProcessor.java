/*
 * Callback contract for each event log entry and for errors; handleException returns an
 * EventMonitorSignal to its caller.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.windowsbase.wmi.IWin32_NTLogEvent;
import com.ixnotor.semsources.sources.windowsbase.wmi.eventmonitor.EventMonitorSignal;

public interface IWindowsLogEntryProcessor {
	void processEntry(IWin32_NTLogEvent entry);
	EventMonitorSignal handleException(Exception e);
}
