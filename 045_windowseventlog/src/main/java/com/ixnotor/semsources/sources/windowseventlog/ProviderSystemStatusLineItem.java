/*
 * Names the provider status lines by their display labels, with the message strings below as their
 * possible values; getType maps a label back to its constant.
 */
package com.ixnotor.semsources.sources.windowseventlog;

public enum ProviderSystemStatusLineItem {
	NONE("Unknown"),
	AUTHENTICATION_STATUS("Authentication Status"),
	EVENT_COLLECTION_STATUS("Event Collection Status"),
	UNCONNECTED_SOURCES("Unconnected Event Sources");
	
	/**
	 * Values for the three status lines: authentication, event collection, and whether the retry
	 * queue holds connections.
	 */
	public static final String MSG_AUTH_STATUS_SUCCESS = "Successful";
	public static final String MSG_AUTH_STATUS_FAIL = "Auth Failed";
	public static final String MSG_COLLECTION_STATUS_COLLECTING_EVENTS = "Collecting events";
	public static final String MSG_COLLECTION_STATUS_POST_COLLECTION_ERROR = "Problem gathering/parsing events";
	public static final String MSG_UNCONNECTED_SOURCES_TRUE = "Yes (there are connections in the retry queue)";
	public static final String MSG_UNCONNECTED_SOURCES_FALSE = "No (the retry queue is empty)";
	
	private String strText;
	ProviderSystemStatusLineItem(String _strText) { this.strText = _strText; }
	public String getText() { return strText; }
	
	/**
	 * Matching is exact and case-sensitive; an unknown or null label yields NONE rather than null.
	 */
	public static ProviderSystemStatusLineItem getType(String _strText) {
		for (ProviderSystemStatusLineItem theItem : values()) {
			if (theItem.getText().equals(_strText)) {
				return theItem;
			}
		}
		return NONE;
	}
}
