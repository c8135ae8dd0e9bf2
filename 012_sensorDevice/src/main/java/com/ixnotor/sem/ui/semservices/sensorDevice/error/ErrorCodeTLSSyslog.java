package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * Error codes used when ui editing TLSSyslog sensor devices
 */
public class ErrorCodeTLSSyslog
{
	/**
	 * Codes run in sequence from 29101. Each must fit in a short.
	 */
	public static final short PC_TLSSYSLOG_PORT_INVALID = 29101;
	public static final short PC_TLSSYSLOG_PORT_IN_USE = 29102;
	public static final short PC_TLSSYSLOG_PORT_IN_USE_UNKNOWN = 29103;
	public static final short PC_TLSSYSLOG_SERVER_KEYSTORE_INVALID = 29104;
	
}
