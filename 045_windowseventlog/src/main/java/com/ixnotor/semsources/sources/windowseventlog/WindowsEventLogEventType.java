/*
 * Maps event type filter setting names to numeric event type codes, and turns a map of such
 * settings into a comma-separated list of codes.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import java.util.Map;

/**
 * The EventType Enumeration
 */
public enum WindowsEventLogEventType {
	EVENT_TYPE_FILTER_UNKNOWN("<UNKNOWN>", -1),
	EVENT_TYPE_FILTER_INFO("EventTypeFilterInfo", 4),
	EVENT_TYPE_FILTER_WARN("EventTypeFilterWarn", 2),
	EVENT_TYPE_FILTER_ERROR("EventTypeFilterError", 1),
	EVENT_TYPE_FILTER_SUCCESS_AUDIT("EventTypeFilterSuccessAudit", 8),
	EVENT_TYPE_FILTER_FAILURE_AUDIT("EventTypeFilterFailureAudit", 16) ; 
	
	private String strText;
	private int value;
	WindowsEventLogEventType(String _strText, int value) { 
		this.strText = _strText;
		this.value = value;
		}
	public String getText() { return strText; }
	public int getValue() { return this.value; }
	
	public static WindowsEventLogEventType getType(String _strText) {
		for (WindowsEventLogEventType theType : values()) {
			if (theType.getText().equals(_strText)) {
				return theType;
			}
		}
		// Null or unmatched text falls back to the constant with the -1 code.
		return EVENT_TYPE_FILTER_UNKNOWN;
	}
	
	/**
	 * Codes follow enum declaration order, not map order, and only values that parse as true
	 * (case-insensitive) count: {EventTypeFilterError=true, EventTypeFilterInfo=TRUE,
	 * EventTypeFilterWarn=no} yields "4,1"; no match yields an empty string.
	 */
	public static String buildFilterFromInfo( Map<String, String>mapInfo ){
		String result = "";
		StringBuilder tempResult = new StringBuilder();
		
		for (WindowsEventLogEventType theType : values()) {
			if( mapInfo.containsKey(theType.getText())  ){
				if( Boolean.parseBoolean(mapInfo.get(theType.getText()))){
					if( tempResult.length() > 0 ){
						tempResult.append(",");
					}
					tempResult.append(Integer.toString( theType.getValue()));
				}
			}
		}
		result = tempResult.toString();
		return result;
	}
}
