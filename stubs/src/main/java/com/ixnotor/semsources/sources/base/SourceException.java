/* Stand-in for the host platform: the base exception of protocol sources. */
package com.ixnotor.semsources.sources.base;

public class SourceException extends Exception {
	public SourceException() { }
	public SourceException(String message) { super(message); }
	public SourceException(Throwable cause) { super(cause); }
	public SourceException(String message, Throwable cause) { super(message, cause); }
	public SourceException(String message, String code, String detail) { super(message + " [" + code + "] " + detail); }
	public SourceException(String message, String code, String detail, Throwable cause) { super(message + " [" + code + "] " + detail, cause); }
}
