package com.ixnotor.semsources.sources.nsel.exceptions;

/**
 * Thrown when the collector cannot read a packet. Like NSELCollectorSetupException, the text given
 * at construction is returned by getStatusCode().
 */
public class NSELCollectorPacketReadException extends Exception {

	private String message;

	public NSELCollectorPacketReadException(Throwable cause, String message) {
		super(cause);
		this.message=message;
	}

	public String getStatusCode() {
		return message;
	}
}
