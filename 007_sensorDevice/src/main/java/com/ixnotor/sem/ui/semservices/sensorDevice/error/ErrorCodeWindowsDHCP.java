/*
 * Numeric codes that validate passes with each failure so the session's error messages can be told
 * apart by field. They run from 27750 to 27761, with 27753 unassigned here.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * Error codes for the Windows DHCP protocol configuration.
 */

public class ErrorCodeWindowsDHCP {
	
	public static final short PC_DHCP_USERNAME = 27750;
	public static final short PC_DHCP_PASSWORD = 27751;
	public static final short PC_DHCP_DOMAIN = 27752;
	public static final short PC_DHCP_FOLDER_PATH = 27754;
	public static final short PC_DHCP_FILE_PATTERN = 27755;
	public static final short PC_DHCP_REFRESH_SECONDS = 27756;
	public static final short PC_DHCP_SERVER_ADDRESS = 27757;
	public static final short PC_DHCP_FILE_PATTERN_REGEX = 27758;
	public static final short PC_DHCP_THROTTLE_EPS = 27759;
	public static final short PC_DHCP_PASSWORD_CONFIRM = 27760;
	/**
	 * Used only for the server address length; emptiness and format failures share
	 * PC_DHCP_SERVER_ADDRESS.
	 */
	public static final short PC_DHCP_SERVER_ADDRESS_LENGTH = 27761;
}
