/*
 * Holds three flags choosing which event kinds (alerts, status, errors) to request and renders
 * them as a "+"-joined token string. set() is the only path from configuration: it reads each flag
 * from the parameter map, and construct() and toString() turn the current flags into text.
 */
package com.ixnotor.semsources.sources.SDEE.extension.rdep;

import com.ixnotor.semsources.sources.SDEE.extension.common.IEventFilter;

import java.util.Map;

public class EventFilter implements IEventFilter {
	public boolean
		wantAlerts = false,
		wantStatus = false,
		wantErrors = false;

	public EventFilter() {
	}
	
	public EventFilter(Map<String, String> parameters) {
		set(parameters);
	}
	
	/**
	 * Each flag is reset to false when its key is absent, so a second call fully replaces earlier
	 * choices. Boolean.parseBoolean gives true only for "true" in any case; anything else gives
	 * false.
	 */
	public void set(Map<String, String> parameters) {
		if ( parameters.containsKey("eventTypeAlerts") ) {
			wantAlerts(Boolean.parseBoolean(parameters.get("eventTypeAlerts")));
		}
		else {
			wantAlerts(false);
		}
		if ( parameters.containsKey("eventTypeStatus") ) {
			wantStatus(Boolean.parseBoolean(parameters.get("eventTypeStatus")));
		}
		else {
			wantStatus(false);
		}
		if ( parameters.containsKey("eventTypeError") ) {
			wantErrors(Boolean.parseBoolean(parameters.get("eventTypeError")));
		}
		else {
			wantErrors(false);
		}
	}
	
	@Override
	public boolean wantAlerts() {
		return wantAlerts;
	}

	@Override
	public boolean wantStatus() {
		return wantStatus;
	}

	@Override
	public boolean wantErrors() {
		return wantErrors;
	}

	public void wantAlerts(boolean want) {
		wantAlerts = want;
	}
	
	public void wantStatus(boolean want) {
		wantStatus = want;
	}

	public void wantErrors(boolean want) {
		wantErrors = want;
	}
	
	@Override
	public String construct() {
		StringBuffer result = new StringBuffer();
		if( wantAlerts ) {
			result.append("evAlert+");
		}
		if (wantStatus) {
			result.append("evStatus+");
		}
		if ( wantErrors ) {
			result.append("evError+");
		}
		// Drops the trailing "+". With alerts and errors set, "evAlert+evError+" becomes
		// "evAlert+evError"; with no flags the result is "".
		if( result.length() > 0 )
			result.setLength(result.length()-1);
		return result.toString();
	}
	
	@Override
	public String toString() {
		return construct();
	}
}
