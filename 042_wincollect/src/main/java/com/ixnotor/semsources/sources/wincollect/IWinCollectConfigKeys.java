/*
 * Defines string constants that serve as configuration keys for server connection, login, event
 * log and event type selection, and polling, throttling and transport settings.
 */
package com.ixnotor.semsources.sources.wincollect;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below change nothing.
 */
public interface IWinCollectConfigKeys
{
	public static final String ServerAddress = "ServerAddress";
	public static final String ReconnectTimeout = "ReconnectTimeout";
	/**
	 * The key strings for the three login settings share the "Login_" prefix, so they differ from
	 * their constant names.
	 */
	public static final String DomainName = "Login_Domain";
	public static final String UserName ="Login_Username";
	public static final String Password = "Login_Password";
	public static final String ConfirmPassword = "ConfirmPassword";
	public static final String StandardLogTypes = "StandardLogTypes";
	public static final String SecurityLog = "Log_Security";
	public static final String SystemLog = "Log_System";
	public static final String ApplicationLog = "Log_Application";
	/**
	 * Several log keys contain spaces, so any lookup must match these exact strings, spaces
	 * included.
	 */
	public static final String DNSServerLog = "Log_DNS Server";
	public static final String FileReplicationServiceLog = "Log_File Replication Service";
	public static final String DirectoryServiceLog = "Log_Directory Service";
	public static final String ForwardedEventLog = "Log_ForwardedEvents";
	public static final String EventTypes = "EventTypes";
	public static final String EventTypeFilterInfo="EventTypeFilterInfo";
	public static final String EventTypeFilterWarn="EventTypeFilterWarn";
	public static final String EventTypeFilterError="EventTypeFilterError";
	public static final String EventTypeFilterSuccessAudit="EventTypeFilterSuccessAudit";
	public static final String EventTypeFilterFailureAudit="EventTypeFilterFailureAudit";
	/**
	 * The constant name and its key string differ here, as they do for XPathQuery below.
	 */
	public static final String Instance = "WinCollectInstanceName";
	public static final String TransportProtocol ="TransportProtocol";
	public static final String XPathQuery = "CustomQuery_Base64";
	public static final String RemoteMachinePollInterval = "RemoteMachinePollInterval";
	public static final String ThrottleTimeout = "ThrottleTimeout";
	public static final String LogTypes = "LogTypes";
}
