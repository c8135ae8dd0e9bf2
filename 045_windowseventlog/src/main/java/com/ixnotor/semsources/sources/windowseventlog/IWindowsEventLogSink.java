package com.ixnotor.semsources.sources.windowseventlog;

import java.net.InetAddress;

/**
 * LogHandler calls postEvent for each formatted line, and calls onException after it has stopped
 * itself on an error.
 */
public interface IWindowsEventLogSink {

	/**
	 * Called when a log is received.
	 * @param hostname
	 * @param logText
	 * @param hostAddress
	 */
	void postEvent(String hostname, String logText, InetAddress hostAddress);
	
	/**
	 * Called when an exception needs to be sent to the log sink.
	 * @param hostname
	 * @param e
	 */
	void onException(String hostname, Exception e);
	
	/**
	 * Gets the "sink display text" -- a name specific to the sink that can be used for naming the instance that the
	 * item is attached to.
	 * @return
	 */
	String getSinkDisplayText();
}
