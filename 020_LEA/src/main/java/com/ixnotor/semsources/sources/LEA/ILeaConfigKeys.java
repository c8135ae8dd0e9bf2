package com.ixnotor.semsources.sources.LEA;

/**
 * Configuration file keys for the LEA protocol.
 */
public interface ILeaConfigKeys
{

    /** Server IP */
    public static final String SERVER_IP = "serverIp";

    /** Server port */
    public static final String SERVER_PORT = "serverPort";

    /** Authentication type */
    public static final String AUTH_TYPE = "authType";
    
    /** SIC name of the OPSEC application */
    public static final String SIC_NAME = "sicName";
    
    /** SIC name of the OPSEC server entity */
    public static final String ENTITY_SIC_NAME = "entitySicName";
    
    /** Password used when pulling the certificate */
    public static final String PULL_CERT_PASSWORD = "pullCertPassword";
    
    /** Statistics report interval */
    public static final String STATS_REPORT_INTERVAL = "statsReportInterval";
    
    /** Whether to use the management server IP */
    public static final String USE_MGMT_SERVER_IP = "useManagementServerIp";
    
    public static final String CERTIFICATE_AUTHORITY_IP = "certificateAuthorityIp";
    
    /**
     * Key for the CA certificate file name. OPSECConfigFile reads it only for auth types
     * containing "ssl" and adds the trusted LEA certificate directory in front of a bare name.
     */
    public static final String CERTIFICATE_FILENAME = "certificateFilename";
    
    public static final String OPSEC_APPLICATION_NAME = "opsecApplicationName";
    
    public static final String SPECIFY_CERT_FILENAME = "specifyCertFilename";

}
