/*
 * Checked exception that records a parameter name and its short value; the collectParameters
 * methods of the text area objects declare it.
 */
package com.ixnotor.semsources.sources.hptandem.exception;

public class NoTranslationAvailableException extends Exception {

	private static final long serialVersionUID = 3662466482970043338L;

	private String name;

	private short value;

	public NoTranslationAvailableException(String parameterName, short parameterValue) {
		this.name = parameterName;
		this.value = parameterValue;
	}
	
	public String getName() {
		return name;
	}
	
	public short getValue() {
		return value;
	}
	
}
