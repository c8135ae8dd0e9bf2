/*
 * Holds configuration key names, each equal to its own string, plus numeric defaults and bounds
 * for throttling, refresh interval and password length.
 */
package com.ixnotor.semsources.sources.smbtail;

public interface ISmbTailConfigKeys {
	String DRIVE_NAME = "DRIVE_NAME";
	String DRIVE_LETTER = "DRIVE_LETTER";
	String SERVER_ADDRESS = "SERVER_ADDRESS";
	String DOMAIN = "DOMAIN";
	String USERNAME = "USERNAME";
	String PASSWORD = "PASSWORD";
	String PASSWORD_CONFIRM = "PASSWORD_CONFIRM";
	String FOLDER_PATH = "FOLDER_PATH";
	String FILE_PATTERN = "FILE_PATTERN";
	String FORCE_FILE_READ = "FORCE_FILE_READ";
	String RECURSIVE = "RECURSIVE";
	String REFRESH_SECONDS = "REFRESH_SECONDS";
	String THROTTLE_EPS = "THROTTLE_EPS";
	
	/**
	 * DEFAULT_EPS equals THROTTLE_EPS_MIN, so the default throttle value sits at the bottom of the
	 * 100 to 20000 range.
	 */
	public static final int DEFAULT_EPS = 100;
	public static final int THROTTLE_EPS_MIN = 100;
	public static final int THROTTLE_EPS_MAX = 20000;
	/**
	 * Bounds meant for REFRESH_SECONDS values, from 10 to 3600 seconds.
	 */
	public static final int REFRESH_SEC_MIN = 10;
	public static final int REFRESH_SEC_MAX = 3600;
	
	public static final int PASSWORD_MAX_CHARS = 100;
}
