/*
 * String constants naming the configuration parameters the TCP multiline syslog listener looks up,
 * such as its port, start and end regexes, event formatter, payload size, connection limits and
 * idle timeout, plus display names of event formatter types.
 */
package com.ixnotor.semsources.sources.tcpmultilinesyslog;

public abstract interface ITCPMultilineSyslogConfigKeys
{
    public static final String TCP_MULTILINE_PORT = "tcpMultilinePort";
    /**
     * An empty or missing start or end regex leaves that pattern unset; if neither is set, reads
     * log an error and post no events.
     */
    public static final String START_REGEX = "startRegex";
    public static final String END_REGEX = "endRegex";
    public static final String EVENT_FRAGMENT_REGEX = "eventFragmentRegex";
    public static final String EVENT_FORMATTER = "eventFormatter";
    public static final String MAX_PAYLOAD_SIZE = "maxPayloadSize";
    public static final String MAX_CONNECTIONS = "maxConnections";
    public static final String MAX_CONNECTIONS_PER_HOST = "maxConnectionsPerHost";
    public static final String LOGGING_REFUSED_CONNECTIONS_THRESHOLD = "loggingRefusedConnectionsThreshold";
    /**
     * The value under this key is read as seconds and multiplied by 1000.
     */
    public static final String SOCKET_IDLE_TIMEOUT = "socketIdleTimeout";
    
    public static final String EVENT_FORMATTER_TYPE_NO_FORMATTING = "No Formatting";
    public static final String EVENT_FORMATTER_TYPE_WINDOWS_SPLUNK = "Windows Multiline";

}
