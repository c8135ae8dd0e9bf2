/*
 * Defines short-valued error codes for the SMB tail settings, one per checked value such as
 * credentials, domain, folder, file pattern, refresh interval, throttle and server address.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * Values run from 0x6B9E to 0x6BAA with 0x6BA1 unused, so each code is distinct and fits in a
 * signed short.
 */
public class ErrorCodeSmbTail {

	// SMBTAIL errors.
	public static final short PC_SMBTAIL_USERNAME				= 0x6B9E;
	public static final short PC_SMBTAIL_PASSWORD				= 0x6B9F;
	public static final short PC_SMBTAIL_DOMAIN				= 0x6BA0;
	public static final short PC_SMBTAIL_FOLDER_PATH			= 0x6BA2;
	public static final short PC_SMBTAIL_FILE_PATTERN			= 0x6BA3;
	public static final short PC_SMBTAIL_REFRESH_MILLIS		= 0x6BA4;
	public static final short PC_SMBTAIL_SERVER_ADDRESS		= 0x6BA5;
	public static final short PC_SMBTAIL_FILE_PATTERN_REGEX	= 0x6BA6;
	public static final short PC_SMBTAIL_FOLDER_PATH_INVALID	= 0x6BA7;
	public static final short PC_SMBTAIL_THROTTLE_EPS          = 0x6BA8;
	public static final short PC_SMBTAIL_PASSWORD_CONFIRM		= 0x6BA9;
	public static final short PC_SMBTAIL_SERVER_ADDRESS_LENGTH= 0x6BAA;

}
