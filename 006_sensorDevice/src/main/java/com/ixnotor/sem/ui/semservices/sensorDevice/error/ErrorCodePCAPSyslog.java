/*
 * Holds the error code reported when the PCAP syslog port check fails.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.error;

public class ErrorCodePCAPSyslog {
    public static final short PC_PCAPSYSLOG_PORT = 29500;
}
