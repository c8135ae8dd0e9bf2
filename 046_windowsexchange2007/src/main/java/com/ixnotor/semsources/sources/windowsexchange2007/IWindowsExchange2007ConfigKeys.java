/*
 * Constants for setting up Exchange 2007 log tailing: parameter names for the log type and the
 * three per-type folders, default share-relative folders, and the file-name regex. It inherits the
 * SMB tail keys.
 */
package com.ixnotor.semsources.sources.windowsexchange2007;

import com.ixnotor.semsources.sources.smbtail.ISmbTailConfigKeys;

/**
 * Contains Windows Exchange Server 2007 Config Keys
 */
public interface IWindowsExchange2007ConfigKeys extends ISmbTailConfigKeys {

	public static final String LOG_TYPE = "LOG_TYPE";
	public static final String LOG_TYPE_SMTP = "SMTP";
	public static final String LOG_TYPE_OWA = "OWA";
	public static final String LOG_TYPE_MSGTRK = "MSGTRK";

	public static final String SMTP_FOLDER = "SMTP_FOLDER";
	public static final String OWA_FOLDER = "OWA_FOLDER";
	public static final String MSGTRK_FOLDER = "MSGTRK_FOLDER";

	/**
	 * Default folders start at a share name, with no server part, and end with "/". That matches
	 * the form the provider builds from configured folders.
	 */
	public static final String SMTP_FOLDER_PATH = "c$/Program Files/Microsoft/Exchange Server/TransportRoles/Logs/ProtocolLog/";
	public static final String OWA_FOLDER_PATH = "c$/WINDOWS/system32/LogFiles/W3SVC1/";
	public static final String MSGTRK_FOLDER_PATH = "c$/Program Files/Microsoft/Exchange Server/TransportRoles/Logs/MessageTracking/";
	
	/**
	 * A regular expression, not a glob. It accepts names ending in ".log" or ".LOG" but not in
	 * mixed case such as ".Log".
	 */
	public static final String FILE_GLOB_PATTERN = ".*\\.(?:log|LOG)";
}
