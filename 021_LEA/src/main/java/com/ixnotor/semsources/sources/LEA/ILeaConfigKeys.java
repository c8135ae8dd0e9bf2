/*
 * Defines the string keys for LEA source configuration settings, one constant per setting, so code
 * reads each setting through a shared name instead of a repeated literal.
 */
package com.ixnotor.semsources.sources.LEA;

/**
 * Constants for LEA source configuration parameters.
 */
public interface ILeaConfigKeys
{
	/**
	 * These are compile-time constants, so classes that use them copy the string at compile time,
	 * and changing a value needs those classes recompiled too.
	 */
	public static final String SERVER_IP = "serverIp";
	public static final String SERVER_PORT = "serverPort";
	public static final String AUTH_TYPE = "authType";
	public static final String SIC_NAME = "sicName";
	public static final String ENTITY_SIC_NAME = "entitySicName";
	public static final String PULL_CERT_PASSWORD = "pullCertPassword";
	public static final String STATS_REPORT_INTERVAL = "statsReportInterval"; 
	public static final String USE_MGMT_SERVER_IP = "useManagementServerIp";
	public static final String CERTIFICATE_AUTHORITY_IP = "certificateAuthorityIp";
	public static final String CERTIFICATE_FILENAME = "certificateFilename";
	public static final String OPSEC_APPLICATION_NAME = "opsecApplicationName";
}
