/*
 * Holds the names of the configuration parameters that the TLS syslog provider looks up. The
 * provider implements this interface and parses the port, payload size, connection limit and idle
 * timeout from these keys.
 */
package com.ixnotor.semsources.sources.tlssyslog;

/**
 * Syslog configuration constants.
 * 
 * 
 */
public interface ITLSSyslogConfigKeys {
  public static final String TLS_LISTEN_PORT = "tlsListenPort";
  
  public static final String MAX_PAYLOAD_SIZE = "maxPayloadSize";
  
  public static final String MAX_CONNECTIONS = "maxConnections";

  public static final String MAX_CONNECTIONS_PER_HOST = "maxConnectionsPerHost";
  
  public static final String LOGGING_REFUSED_CONNECTIONS_THRESHOLD = "loggingRefusedConnectionsThreshold";

  /**
   * The value is in seconds; the provider multiplies it by 1000 to get milliseconds.
   */
  public static final String SOCKET_IDLE_TIMEOUT = "socketIdleTimeout";

  public static final String SERVER_KEYSTORE = "serverKeystore";
  public static final String TRUST_KEYSTORE = "trustStore";
}
