package com.ixnotor.semsources.sources.jdbc;

/**
 * 
 * These are possible status messages that represent different states that a JDBC source can be in. For each status that can be processed an
 * accompanying text description needs to be provided.
 * 
 * 
 */
public enum JdbcStatusCode {

	/**
	 * NONE has empty text, so getType("") returns NONE rather than UNKNOWN_ERROR.
	 */
	NONE(""),
	UNKNOWN_ERROR("Unknown Error"),
	CONNECT_SUCCESS("Connected and gathering events"),
	CONNECT_FAIL_CONFIG("There is a problem with the given configuration"),
	CONNECT_FAIL_AUTH("The database reported a failed login with the given username and password"),
	CONNECT_FAIL_NETWORK("A connectivity issue occurred when trying to gather events"),
	CONNECT_FAIL_DRIVER("There is a problem with the selected database driver"),
	CONNECT_FAIL_UNKNOWN("An unknown connection failure occurred"),
	CONNECT_FAIL_THRESHOLD("Multiple consecutive connection attempts have failed and no more will be attempted.  Disable/re-enable to reactivate."),
	CONNECT_FAIL_RETRY("Connection attempt has failed and connection will be retried at regular intervals. Check error log. Disable/re-enable to reset."),
	COMPARABLE_NULL("Unable to obtain comparable field from 'select max' query, table is likely empty."),
	NOT_CONNECTED("Not connected"),
	EVENT_FAIL_UNKNOWN("An unknown failure occurred while retrieving events"),
	EVENT_FAIL_NOT_CONNECTED("Could not retrieve events because a connection was not established"),
	EVENT_FAIL_NO_DATA("There is no data in the table/view being monitored");

	/*
	 * the status text
	 */
	private String strText;

	/**
	 * Constructor
	 * 
	 * @param _strText The assigned text to be associated with a particular status.
	 */
	JdbcStatusCode(String _strText) {
		strText = _strText;
	}

	public String getText() {
		return strText;
	}

	/**
	 * Reverse lookup by the exact, case-sensitive description text. Texts must stay distinct,
	 * because the first match in declaration order wins. Text that is unknown or null yields
	 * UNKNOWN_ERROR.
	 */
	public static JdbcStatusCode getType(String _strText) {
		for (JdbcStatusCode theItem : JdbcStatusCode.values()) {
			if (theItem.getText().equals(_strText)) {
				return theItem;
			}
		}
		return UNKNOWN_ERROR;

	}

}
