/*
 * Names the provider parameter that PCAPSyslogProvider parses into its listen port.
 */
package com.ixnotor.semsources.sources.pcapsyslog;

public interface IPCAPSyslogConfigKeys {
    /** PCAP Listen Port */
    public static final String pcapPort = "pcapPort";
}
