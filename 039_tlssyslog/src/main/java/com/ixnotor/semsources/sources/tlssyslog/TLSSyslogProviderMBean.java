package com.ixnotor.semsources.sources.tlssyslog;

import com.ixnotor.semsources.sources.base.SourceProviderMBean;

/**
 * MBean interface for the Syslog provider.
 * 
 *
 */
public interface TLSSyslogProviderMBean extends SourceProviderMBean {

  /**
   * Returns how many TLS client connections have been accepted
   * 
   * @return  the number of accepted connections
   */
  public int getAcceptedConnections();

  /**
   * Returns how many TLS client connections have been closed, either by the client or the provider
   * 
   * @return  the number of connections
   */
  public int getClosedConnections();

  /**
   * Returns how many TLS client connections have been closed due to the provider setting an
   * idle timeout on a connection after the timeout threshold has passed.
   * 
   * @return  the number of connections
   */
  public int getTimedOutConnections();
  
  /**
   * Returns how many TLS client connections are waiting for commands or data to be read from the client
   * 
   * @return  the number of connections
   */
  public int getCurrentConnections();
  
  /**
   * Returns how many TLS connections were refused/dropped because maximum threshold for connections was reached.
   * 
   */
  public int getDroppedConnections();


}
