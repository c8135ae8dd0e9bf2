/*
 * Key names for the custom variant of the source. The connection and event-type keys use the same
 * strings as IWindowsEventLogConfigKeys.
 */
package com.ixnotor.semsources.sources.windowseventlog;

public interface IWindowsEventLogCustomConfigKeys {
	
	String ServerAddress             = "ServerAddress"           ;
	String ReconnectTimeout          = "ReconnectTimeout"        ;
	String DomainName                = "DomainName"              ;
	String UserName                  = "UserName"                ;
	String Password                  = "Password"                ;
	String ConfirmPassword           = "ConfirmPassword"         ;
	/**
	 * One key for the log list, where the standard set has one key per log.
	 */
	String LogTypes                  = "LogTypes"                ;
	String EventTypes                = "EventTypes"              ;
	String EventTypeFilterInfo       = "EventTypeFilterInfo"     ;
	String EventTypeFilterWarn       = "EventTypeFilterWarn"     ;
	String EventTypeFilterError      = "EventTypeFilterError"    ;
	String EventTypeFilterSuccessAudit = "EventTypeFilterSuccessAudit"   ;
	String EventTypeFilterFailureAudit = "EventTypeFilterFailureAudit"   ;

}
