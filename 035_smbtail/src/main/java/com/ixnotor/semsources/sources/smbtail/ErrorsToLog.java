/*
 * Sorts raw error text into one of three categories by checking which known message fragment it
 * contains.
 */
package com.ixnotor.semsources.sources.smbtail;

public enum ErrorsToLog {
	authentication("Logon failure: unknown user name or bad password."),
	failureToConnect("Failed to connect:"),
	nonexistentFolder("does not exist or has been removed from the server");
	
	private String message;
	
	private ErrorsToLog(String msg) {
		this.message = msg;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Returns the first constant, in declaration order, whose fragment appears anywhere in
	 * errorMsg; a null argument or no match returns null.
	 */
	public static ErrorsToLog get(String errorMsg) {
		if (errorMsg == null) return null;
		
		for(ErrorsToLog toLog : ErrorsToLog.values()) {
			if (errorMsg.contains(toLog.message)) return toLog;
		}
		
		return null;
	}
}
