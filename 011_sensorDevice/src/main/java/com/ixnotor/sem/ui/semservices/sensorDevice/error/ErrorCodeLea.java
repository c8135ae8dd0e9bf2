/*
 * Holds the numeric codes that the LEA settings validation passes with each error it reports to
 * the session context, one code per check.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * Final, with only static short constants. The values are distinct and cover 27405 to 27421, so
 * each code picks out one check and its message.
 */
public final class ErrorCodeLea {
	public static final short PC_LEA_IP = 27417;
	
	public static final short PC_LEA_PORT = 27418;
	
	public static final short PC_LEA_SIC_NAME = 27419;
	
	public static final short PC_LEA_ENTITY_SIC_NAME = 27420;
	
	public static final short PC_LEA_PULL_PASSWORD = 27421;
	
	public static final short PC_LEA_REPORT_INTERVAL = 27405;

	public static final short PC_LEA_PULL_PASSWORD_TOO_LONG = 27406;
	
	public static final short PC_LEA_SIC_NAME_TOO_LONG = 27407;
	
	public static final short PC_LEA_ENTITY_SIC_NAME_TOO_LONG = 27408;

	public static final short PC_LEA_OPSEC_APP_NAME = 27409;
	
	public static final short PC_LEA_OPSEC_APP_NAME_TOO_LONG = 27410;
	
	public static final short PC_LEA_CERT_FILENAME = 27411;
	
	public static final short PC_LEA_CERT_FILENAME_TOO_LONG = 27412;
	
	public static final short PC_LEA_CERT_AUTH_IP = 27413;

	public static final short PC_LEA_IP_TOO_LONG = 27414;
	
	public static final short PC_LEA_CERT_AUTH_IP_TOO_LONG = 27415;

	public static final short PC_LEA_IP_IDENTIFIER = 27416;
	
}
