package com.ixnotor.semsources.sources.tlssyslog;

import com.ixnotor.frameworks.crypto.ITLSKeystoreChangeListener;
import com.ixnotor.frameworks.crypto.TLSSecurityManager;
import com.ixnotor.frameworks.logging.NotificationMessages;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.SSLSocket;

import org.apache.commons.collections.map.LRUMap;

/**
 * Support for capturing TLS (Secure) Syslog messages from network devices.
 * Transmission of the messages from the device is assumed to be over a TLS connection.
 * 
 * 
 */
public class TLSSyslogProvider extends SourceProvider implements ITLSSyslogConfigKeys, TLSSyslogProviderMBean, ITLSKeystoreChangeListener {
  
  private static final String DISPLAY_TEXT = "TLSSyslog";
  
  // Default max payload size in bytes; this is also the size of each connection's read buffer.
  // Longer messages are split.
  public static final int DEFAULT_MAX_PAYLOAD_SIZE = 4096;

  public static final int DEFAULT_MAX_CONNECTIONS = 50;
  
  // this is how often (in milliseconds) a refused connection is logged at info level
  // re: those connections that are dropped because we reached our max number of clients/connections;
  // refusals in between are only logged at debug level.
  // this interval isn't configurable.
  public static final int DEFAULT_LOGGING_REFUSED_CONNECTIONS_THRESHOLD = 1000 * 60 * 6; // six minutes
  
  // this is how long (in seconds) we will wait until killing a connection (server-side)
  // that has been idle
  public static final long DEFAULT_SOCKET_IDLE_TIMEOUT = 15 * 60; // 15 minutes
                                                                    // default
  
  private int tlsListenPort = 0;
  private int maxPayloadSize = DEFAULT_MAX_PAYLOAD_SIZE;
  private int maxConnections = DEFAULT_MAX_CONNECTIONS;
  private int loggingRefusedConnectionsThreshold = DEFAULT_LOGGING_REFUSED_CONNECTIONS_THRESHOLD;
  private long socketIdleTimeout = DEFAULT_SOCKET_IDLE_TIMEOUT * 1000; // in milliseconds
  private Set<TLSConnectionProcessor> connectionProcessors = new CopyOnWriteArraySet<TLSConnectionProcessor>();
  private LRUMap processorsLastUsed = new LRUMap();
  private TLSServer tlsServer;
  private long loggingIntervalStart = System.currentTimeMillis();
  private byte NEWLINE = (byte)'\n';
  private byte RETURN = (byte)'\r';
  private byte NULCHAR = (byte)'\0';
  private int droppedConnections = 0;
  private int acceptedConnections = 0;
  private int closedConnections = 0;
  private int timedOutConnections = 0; // "timed out" as in killed by the server, not the client
  
  /**
   * Default constructor.
   */
  public TLSSyslogProvider() {
    initTerminators();
  }

  
  private void initTerminators() {
    try {
      NEWLINE =  ("\n").getBytes("UTF-8")[0];
      RETURN =   ("\r").getBytes("UTF-8")[0];
      NULCHAR =   ("\0").getBytes("UTF-8")[0];
    } catch (Exception e) {
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("charset UTF-8 is invalid for some bizarre reason", e);
      }
    }
  }
  
  
  /** {@inheritDoc) */
  public String getDisplayText() {
    return DISPLAY_TEXT;
  }

  /** {@inheritDoc) */
  protected void preExecuteConfigure() throws Exception {
    try {
      getSystemStatus().addStatus(StatusType.INFO, "Initializing TLS syslog listener for port " + getParameter(ITLSSyslogConfigKeys.TLS_LISTEN_PORT));
      tlsListenPort = Integer.parseInt(getParameter(ITLSSyslogConfigKeys.TLS_LISTEN_PORT));
      
      try {
        maxPayloadSize = Integer.parseInt(getParameter(MAX_PAYLOAD_SIZE));
      } catch (Exception e) {
        getLogger().error("Could not override default max payload size, leaving at " + maxPayloadSize, e);
      }
      
      try {
        maxConnections = Integer.parseInt(getParameter(MAX_CONNECTIONS));
      } catch (Exception e) {
        getLogger().error("Could not override default max connections, leaving at " + maxConnections, e);
      }
      
      try {
        socketIdleTimeout = Long.parseLong(getParameter(SOCKET_IDLE_TIMEOUT)) * 1000;
      } catch (Exception e) {
        getLogger().error("Could not override default socket idle timeout, leaving at " + socketIdleTimeout/1000, e);
      }
      
      // Init the lru map with the max number of connections - each connection has a processor
      // and its associated last touch time.
      processorsLastUsed = new LRUMap(maxConnections);
      
      setupTLSServer();
      
      TLSSecurityManager tlsSecurityManager = TLSSecurityManager.getInstance();
      tlsSecurityManager.registerKeystoreChangeListener(this);
    } catch (TLSSyslogException tlse) {
      throw tlse;
    } catch (Exception e) {
      getSystemStatus().addStatus(StatusType.ERROR, "Problem initializing TLS syslog provider for port " + tlsListenPort);
      throw e;
    }
  }

  /** {@inheritDoc) */
  protected void execute() throws Exception {
    // make sure the least recently used connection hasn't been idle too long, if so, kill it
    
    synchronized(processorsLastUsed) {
      if (!processorsLastUsed.isEmpty()) {
        ProcessorTime checkTime = (ProcessorTime) processorsLastUsed.firstKey();
        
        if (checkTime.timestamp < System.currentTimeMillis()- socketIdleTimeout) {
          if (getLogger().isDebugEnabled()) {
            getLogger().debug("connection timed out from: " + checkTime.processor.getSocket().getInetAddress().getHostAddress() + "/" + checkTime.processor.getSocket().getPort());
          }
          checkTime.processor.stop();
          removeConnectionProcessor(checkTime.processor);
          timedOutConnections++;
        }
      }
    }
    // wait 1 sec each execution cycle
    Thread.sleep(1000); 
  }

  /** {@inheritDoc) */
  protected void postExecuteCleanup() throws Exception {
    TLSSecurityManager tlsSecurityManager = TLSSecurityManager.getInstance();
    tlsSecurityManager.unregisterKeystoreChangeListener(this);
    teardownConnectionProcessors();  
    teardownTLSServer();
  }

  private void setupTLSServer() throws TLSSyslogException {
    try {
      getSystemStatus().addStatus(StatusType.INFO, "Initializing TLS server for port " + Integer.toString(tlsListenPort));
      tlsServer = new TLSServer(tlsListenPort);
      tlsServer.setProvider(this);
      if (!tlsServer.initialize()) {
        getSystemStatus().addStatus(StatusType.ERROR, "Problem initializing TLS server for port " + Integer.toString(tlsListenPort));
        throw new TLSSyslogException("Problem initializing TLS Server for port " + Integer.toString(tlsListenPort));
      }
    } catch (Exception e) {
      getSystemStatus().addStatus(StatusType.ERROR, "Problem initializing TLS server for port " + Integer.toString(tlsListenPort));
      throw new TLSSyslogException(e);
    }
  }
  
  private void teardownTLSServer() {
    tlsServer.shutdown();
  }

  private void teardownConnectionProcessors() {
    for (TLSConnectionProcessor processor:connectionProcessors) {
      processor.stop();
    }
  }

  /**
   * Post the event up to the provider framework.
   * 
   * @param _data
   * @param _addr
   */	
  protected void postEvent(byte[] _data, InetAddress _addr) {
    super.postEvent(_data, _addr);
    if (getLogger().isDebugEnabled()) {
      getLogger().debug("POSTED: " + new String(_data));
    }
  }
  
  /**
   * Gets whether the maximum amount of connections have been reached.
   * @return true if no further connections may be accepted
   */
  protected boolean isMaxConnectionsReached() {
    return connectionProcessors.size() >= maxConnections;
  }
  
  
  /**
   * Bootstrap processing of the accepted connection, by starting a connection processor.
   * 
   * @param socket  the newly connected client socket
   */
  protected void acceptConnection(SSLSocket socket) throws Exception {
    socket.setTcpNoDelay(true);
    int previousTimeout = socket.getSoTimeout();
    socket.setSoTimeout((int) Math.max(0, Math.min(socketIdleTimeout, Integer.MAX_VALUE)));
    socket.startHandshake();
    socket.setSoTimeout(previousTimeout);
    
    TLSConnectionProcessor processor = new TLSConnectionProcessor(socket);
    processor.setProvider(this);
    processor.start();
    connectionProcessors.add(processor); // add so we can jettison it after a certain period, not for ref
    updateConnectionProcessor(processor); // same as above
    acceptedConnections++;
    getLogger().info(getDisplayText() + " accepted connection from " + socket.getRemoteSocketAddress());
  }
  
  /**
   * Close the connection immediately, drop it; called when the maximum amount of connections have been reached.
   * 
   * @param socket  the newly connected client socket
   */
  protected void dropConnection(SSLSocket socket) throws Exception {
    
    if (System.currentTimeMillis() - loggingIntervalStart >= loggingRefusedConnectionsThreshold) {
      getLogger().info(NotificationMessages.DSM_DROPPED_CONNECTIONS, getDisplayText() + " refused connection from " + 
          socket.getRemoteSocketAddress(), new Object[0]);
      loggingIntervalStart = System.currentTimeMillis();
    } else if (getLogger().isDebugEnabled()) {
        getLogger().debug("refused connection from: " + socket.getRemoteSocketAddress());
    }
    socket.close();
    droppedConnections++;
  }
  
 
  /**
   * This is used by the executor thread to "cull" connections that have been idle for too long.
   * We want to bump up the connection by taking it out first so all removes/puts from the
   * {@link java.util.Collection} can be kept in a consistent state.
   * 
   * @param _processor
   */
  protected void updateConnectionProcessor(TLSConnectionProcessor _processor) {
    ProcessorTime newTime = new ProcessorTime(_processor, System.currentTimeMillis());
    synchronized(processorsLastUsed) {
      processorsLastUsed.remove(newTime);
      processorsLastUsed.put(newTime, newTime);
    }
  }
  
  protected void removeConnectionProcessor(TLSConnectionProcessor _processor) {
    connectionProcessors.remove(_processor);
    synchronized(processorsLastUsed) {
      processorsLastUsed.remove(new ProcessorTime(_processor, 0));
    }
  }
  
  public int getMaxPayloadSize() {
    return maxPayloadSize;
  }

  /**
   * @return the NEWLINE
   */
  public byte getNewLineByte() {
    return NEWLINE;
  }

  /**
   * @return the RETURN
   */
  public byte getReturnByte() {
    return RETURN;
  }
  
  public byte getNullCharByte() {
    return NULCHAR;
  }
  
  /**
   * {@inheritDoc)
   */
  public void incrementAcceptedConnections() {
    acceptedConnections++;
  }

  /**
   * {@inheritDoc)
   */
  public void incrementClosedConnections() {
    closedConnections++;
  }

  /**
   * {@inheritDoc)
   */
  public int getAcceptedConnections() {
    return acceptedConnections;
  }

  /**
   * {@inheritDoc)
   */
  public int getClosedConnections() {
    return closedConnections;
  }


  /**
   * {@inheritDoc)
   */
  public int getTimedOutConnections() {
    return timedOutConnections;
  }

  /**
   * {@inheritDoc)
   */
  public int getCurrentConnections() {
    return connectionProcessors.size();
  }
  
  @Override
  public int getDroppedConnections() {
    return droppedConnections;
  }

  /**
   * {@inheritDoc)
   */
  public void notifyKeyStoreCreated() {
    try {
      setupTLSServer();
    } catch (Exception e) {
      getLogger().error("Failed to start up TLS server on keystore creation", e);
    }
  }

  /**
   * {@inheritDoc)
   */
  public void notifyKeyStoreDeleted() {
    teardownConnectionProcessors();
    teardownTLSServer();
  }
  
  /**
   * {@inheritDoc)
   */
  public void notifyKeyStoreUpdated() {
    try {
      teardownConnectionProcessors();
      teardownTLSServer();
      Thread.sleep(5000);
      setupTLSServer();
    } catch (Exception e) {
      getLogger().error("Failed to start up TLS server on keystore update", e);
    }	  
  }
  
  private class ProcessorTime {
    public long timestamp = 0;
    public TLSConnectionProcessor processor = null;
    public ProcessorTime(TLSConnectionProcessor _processor, long _timestamp) {
      processor = _processor;
      timestamp = _timestamp;
    }
    public int hashCode() {
      return processor.hashCode();
    }
    
    public boolean equals(Object _o) {
      if (_o instanceof ProcessorTime) {
        return ((ProcessorTime) _o).processor == processor;
      }
      return false;
    }
  }
}
