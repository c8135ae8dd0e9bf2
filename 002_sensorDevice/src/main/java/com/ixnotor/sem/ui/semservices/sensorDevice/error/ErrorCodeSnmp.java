package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * Error codes for SNMP device configuration validation.
 */
public final class ErrorCodeSnmp
{
    /** error code for an authentication password validation error */
    public static final short PC_SNMP_AUTH_PASSWORD = 27101;
    /** error code for a decryption password validation error */
    public static final short PC_SNMP_DECRYPT_PASSWORD = 27102;
    /** error code for a user name validation error */
    public static final short PC_SNMP_USER = 27103;
    /** error code for a community string validation error */
    public static final short PC_SNMP_COMMUNITY = 27104;
    /** error code for an authentication password validation error */
    public static final short PC_SNMP_AUTH_PASSWORD_TOO_LONG = 27105;
    /** error code for a decryption password validation error */
    public static final short PC_SNMP_DECRYPT_PASSWORD_TOO_LONG = 27106;
    /** error code for a user name validation error */
    public static final short PC_SNMP_USER_TOO_LONG = 27107;
    /** error code for an community validation error */
    public static final short PC_SNMP_COMMUNITY_TOO_LONG = 27108;
    /** error code for a network / hostname validation error */
    public static final short PC_SNMP_HOSTNAME_NOT_VALID = 27109;


}
