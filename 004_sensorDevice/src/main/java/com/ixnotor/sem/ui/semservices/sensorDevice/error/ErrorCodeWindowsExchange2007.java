/*
 * Holds the short error codes that the Exchange 2007 config delegate passes to the validators and
 * to the session's error messages, one code for each checked field or condition.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.error;

public class ErrorCodeWindowsExchange2007 {
	public static final short PC_EXCHANGE2007_DOMAIN = 27_503;
	public static final short PC_EXCHANGE2007_SMTP_FOLDER_PATH = 27_504;
	public static final short PC_EXCHANGE2007_FILE_PATTERN = 27_505;
	public static final short PC_EXCHANGE2007_REFRESH_SECONDS = 27_506;
	public static final short PC_EXCHANGE2007_SERVER_ADDRESS = 27_507;
	/**
	 * Kept apart from FILE_PATTERN so that an invalid regex is reported separately from an empty
	 * or overlong pattern.
	 */
	public static final short PC_EXCHANGE2007_FILE_PATTERN_REGEX = 27_508;
	public static final short PC_EXCHANGE2007_OWA_FOLDER_PATH = 27_509;
	public static final short PC_EXCHANGE2007_THROTTLE_EPS = 27_512;
	public static final short PC_EXCHANGE2007_MSGTRK_FOLDER_PATH = 27_513;
	public static final short PC_EXCHANGE2007_USERNAME = 27_515;
	public static final short PC_EXCHANGE2007_PASSWORD = 27_516;
	public static final short PC_EXCHANGE2007_PASSWORD_CONFIRM = 27_517;
	/**
	 * Kept apart from SERVER_ADDRESS so that a too-long address is reported under its own code.
	 */
	public static final short PC_EXCHANGE2007_SERVER_ADDRESS_LENGTH = 27_518;

}
