package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * This file holds the error codes used by the TEMSOAPConfigDelegate
 * configuration validation.
 */
public class ErrorCodeTEMSOAP {
	
	/**
	 * Each code marks one distinct failure that TEMSOAPConfigDelegate.validate reports.
	 */
	public static final int	PORT_OUT_OF_BOUNDS			= 29161;
	public static final int	USERNAME_LENGTH				= 29162;
	public static final int	PASSWORD_LENGTH				= 29163;
	public static final int	PASSWORD_NOT_MATCH			= 29164;

}
