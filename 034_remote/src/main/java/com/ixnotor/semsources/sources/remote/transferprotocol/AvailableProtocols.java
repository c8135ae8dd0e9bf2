/*
 * Names the supported transfer protocols with their default ports and maps a configured name back
 * to one.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol;

public enum AvailableProtocols {
    FTP("FTP", 21), 
    SCP("SCP", 22),
    SFTP("SFTP", 22),
    UNKNOWN("UNKNOWN", 0);
    
    public String name;
    public int defaultPort;
    
    AvailableProtocols(String name, int defaultPort) {
        this.name = name;
        this.defaultPort = defaultPort;
    }
    
    /**
     * Matching is exact and case-sensitive, so "sftp" or null gives UNKNOWN rather than an
     * exception.
     */
    public static AvailableProtocols getByName(String name) {
        for (AvailableProtocols proto : AvailableProtocols.values()) {
            if (proto.name.equals(name)) {
                return proto;
            }
        }
        return UNKNOWN;
    }
}
