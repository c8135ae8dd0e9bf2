/*
 * Constant names of the settings the standard Windows event log source reads; interface fields are
 * implicitly public, static and final.
 */
package com.ixnotor.semsources.sources.windowseventlog;

public interface IWindowsEventLogConfigKeys {
	
	String ServerAddress             = "ServerAddress"            ;
	String ReconnectTimeout          = "ReconnectTimeout"         ;
	String DomainName                = "DomainName"               ;
	String UserName                  = "UserName"                 ;
	String Password                  = "Password"                 ;
	String ConfirmPassword           = "ConfirmPassword"          ;
	/**
	 * StandardLogTypes sits beside one key for each standard log.
	 */
	String StandardLogTypes          = "StandardLogTypes"         ;
	String SecurityLog               = "SecurityLog"              ;
	String SystemLog                 = "SystemLog"                ;
	String ApplicationLog            = "ApplicationLog"           ;
	String DNSServerLog              = "DNSServerLog"             ;
	String FileReplicationServiceLog = "FileReplicationServiceLog";
	String DirectoryServiceLog       = "DirectoryServiceLog"      ;
	/**
	 * Each string matches its constant name, so changing a string changes the key name looked up
	 * in configuration, while renaming a constant does not.
	 */
	String EventTypes                = "EventTypes"               ;
	String EventTypeFilterInfo       = "EventTypeFilterInfo"      ;
	String EventTypeFilterWarn       = "EventTypeFilterWarn"      ;
	String EventTypeFilterError      = "EventTypeFilterError"     ;
	String EventTypeFilterSuccessAudit = "EventTypeFilterSuccessAudit";
	String EventTypeFilterFailureAudit = "EventTypeFilterFailureAudit";

}
