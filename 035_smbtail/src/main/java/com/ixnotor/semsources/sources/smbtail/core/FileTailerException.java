/*
 * Unchecked exception for tailer failures, so callers need not declare it; the two-argument form
 * keeps the cause.
 */
package com.ixnotor.semsources.sources.smbtail.core;

public class FileTailerException extends RuntimeException {

	private static final long serialVersionUID = -6733511768995755113L;
	
	public FileTailerException(String msg) {
		super(msg);
	}

	public FileTailerException(String msg, Throwable cause) {
		super(msg,cause);
	}

}
