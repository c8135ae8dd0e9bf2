package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * Contains error codes for the TCP Multiline Syslog Log source type
 *
 */
public class ErrorCodeTCPMultilineSyslog {

	/** Listen Port is invalid */
	public static final short PC_TCP_MULTILINE_SYSLOG_PORT_INVALID = (short) 29121;

	/** Listen Port is already in use */
	public static final short PC_TCP_MULTILINE_SYSLOG_PORT_IN_USE = (short) 29122;

	/** Unable to check whether port is in use */
	public static final short PC_TCP_MULTILINE_SYSLOG_PORT_IN_USE_UNKNOWN = (short) 29123;

	/** User didn't provide regex */
	public static final short PC_TCP_MULTILINE_SYSLOG_NO_REGEX = (short) 29124;

	/** User provided invalid start regex */
	public static final short PC_TCP_MULTILINE_SYSLOG_INVALID_START_REGEX = (short) 29125;

	/** User provided invalid end regex */
	public static final short PC_TCP_MULTILINE_SYSLOG_INVALID_END_REGEX = (short) 29126;
}
