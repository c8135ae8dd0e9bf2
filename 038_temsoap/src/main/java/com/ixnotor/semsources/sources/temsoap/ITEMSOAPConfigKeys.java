/*
 * Names the configuration keys that TEMSOAPProvider reads through getParameter in
 * preExecuteConfigure to set its SOAP URL, credentials, HTTPS choice and poll interval.
 */
package com.ixnotor.semsources.sources.temsoap;

public interface 
ITEMSOAPConfigKeys 
{
	public static final String URL_OVERRIDE 	= "urlOverride";
	public static final String USERNAME 		= "username";
	public static final String PASSWORD 		= "password";
	public static final String CONFIRM_PASSWORD = "confirmPassword";
	public static final String SOAP_PORT 		= "soapPort";
	public static final String WAIT_TIME 		= "waitTime";
	public static final String USE_HTTPS		= "useHttps";
}
