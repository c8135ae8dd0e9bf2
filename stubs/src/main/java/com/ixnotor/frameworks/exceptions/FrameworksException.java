/* Stand-in for the host platform: a failure of the platform's frameworks (sessions, timers). */
package com.ixnotor.frameworks.exceptions;

public class FrameworksException extends RuntimeException {
	public FrameworksException(String message) { super(message); }
}
