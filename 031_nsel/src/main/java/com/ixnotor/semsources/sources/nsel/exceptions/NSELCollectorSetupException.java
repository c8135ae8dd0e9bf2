/*
 * Checked exception that wraps a cause and keeps a separate message string, which getStatusCode
 * returns.
 */
package com.ixnotor.semsources.sources.nsel.exceptions;

public class NSELCollectorSetupException extends Exception {

	private String message;

	public NSELCollectorSetupException(Throwable cause, String message) {
		super(cause);
		this.message=message;
	}

	public String getStatusCode() {
		return message;
	}	
}
