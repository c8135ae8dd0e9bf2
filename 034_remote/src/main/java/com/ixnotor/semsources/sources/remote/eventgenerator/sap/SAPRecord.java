/*
 * Holds the byte widths of one fixed-layout record, together with the six trimmed strings that
 * SAPEventGenerator decodes from it, stored through plain getters and setters.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.sap;

public class SAPRecord {

	/**
	 * Widths count bytes of two-byte characters, so 80 bytes hold 40 characters; each width is
	 * even so its byte pairs can be swapped.
	 */
	public static final int DATETIME_LENGTH = 80;
	public static final int USER_LENGTH = 24;
	public static final int TCODE_LENGTH = 40;
	public static final int PROGRAM_LENGTH = 80;
	public static final int INPUT_LENGTH = 136;
	public static final int SYSTEM_LENGTH = 40;

	/**
	 * 80 + 24 + 40 + 80 + 136 + 40 = 400 bytes, used to turn a stored record count into a seek
	 * offset.
	 */
	public static final int RECORD_LENGTH = DATETIME_LENGTH + USER_LENGTH + TCODE_LENGTH +
		PROGRAM_LENGTH + INPUT_LENGTH + SYSTEM_LENGTH;

	private String dateTimeField;
	private String userName;
	private String transactionCode;
	private String programName;
	private String inputString;
	private String systemName;

	public String getDateTimeField() {
		return dateTimeField;
	}
	public void setDateTimeField(String dateTimeField) {
		this.dateTimeField = dateTimeField;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTransactionCode() {
		return transactionCode;
	}
	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getInputString() {
		return inputString;
	}
	public void setInputString(String inputString) {
		this.inputString = inputString;
	}
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

}
