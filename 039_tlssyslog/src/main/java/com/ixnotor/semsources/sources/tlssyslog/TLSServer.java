/*
 * Listens on one port for TLS clients and hands each accepted socket to the provider. initialize
 * builds an SSL context from the security manager's key store, opens the server socket and starts
 * a background thread that loops on accept. setProvider must be called before initialize, because
 * that thread calls the provider for every connection to drop or accept it. stop sets a volatile
 * flag, waits up to two seconds for the thread, interrupts it if it is still alive, and closes the
 * server socket.
 */
package com.ixnotor.semsources.sources.tlssyslog;

import com.ixnotor.frameworks.crypto.TLSSecurityManager;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * Handles the setup of server socket to listen for client TLS connections.
 * 
 * 
 */
public class TLSServer {

  private ILogger logger = LoggerFactory.getLogger(TLSServer.class);
  
  private int port;
  private SSLServerSocket serverSocket;
  private TLSSyslogProvider provider;
  
  /**
   * Checked by the creator thread on each pass of its loop; volatile so that a stop called from
   * another thread is seen.
   */
  private volatile boolean stopRequested;
  private Thread socketCreator;
  
  /**
   * Milliseconds that stop waits on the creator thread before interrupting it.
   */
  private static final long SOCKET_CREATOR_THREAD_TIMEOUT = 2000;
  /**
   * Convenience constructor. 
   * 
   * @param _port the server's port to listen on
   */
  public TLSServer(int _port) {
    port = _port;
  }
  
  /**
   * Attempts to initialize the server. Creates the server socket and starts the socket creator thread.
   * 
   * @return true if the server is initialized, false if not.
   * @throws Exception
   */
  public synchronized boolean initialize() throws Exception {
    boolean success = false;
    try {
      SSLContext sslContext = createSSLContext();
      SSLServerSocketFactory fact = sslContext.getServerSocketFactory();
      serverSocket = (SSLServerSocket) fact.createServerSocket(port);
      // Clients are not asked for certificates; only the server presents one, taken from its key
      // store.
      serverSocket.setNeedClientAuth(false);
      // Lets the port be bound again soon after a close, as when the provider tears down the
      // server and sets it up again after a key store update.
      serverSocket.setReuseAddress(true);
      start();
      success = true;
      if (logger.isDebugEnabled()) {
        logger.debug("TLS Server listening on port %d initialized", new Object[] {port});
      }
    }
    catch (Exception e) {
      // The failure is logged with the port, then rethrown to the caller.
      logger.error("TLS Server listening on port %d failed to start", new Object[] {port, e});
      throw e;
    }
    return success;
  }
  
  public synchronized void start() throws Exception {
    // Only one creator thread runs at a time, so a second start while it is running does nothing.
    if (socketCreator == null) {
      stopRequested = false;
      socketCreator = new TLSSocketCreatorThread();
      socketCreator.start();
    }
  }
  
  public synchronized void shutdown() {
    if (logger.isDebugEnabled()) {
      logger.debug("TLS Server listening on port %d shut down.", new Object[] {port});
    }
    stop();
  }

  public synchronized void stop() {
    if (socketCreator != null) {
      stopRequested = true;
      try {
        socketCreator.join(SOCKET_CREATOR_THREAD_TIMEOUT);
        if (socketCreator.isAlive()) {
          socketCreator.interrupt();
        }
      } catch (InterruptedException ie) {
        logger.error("Interrupted while waiting for socket creator thread to complete: ", ie);
      } finally {
        // Cleared in finally, even if join was interrupted, so that a later start creates a fresh
        // thread.
        socketCreator = null;
        try {
          // Closing the server socket makes a blocked accept throw, so the loop sees stopRequested
          // and exits without logging the error.
          serverSocket.close();
        } catch (Exception e) {
          logger.error("Error closing server socket: ", e);
        }
      }
    }
  }
  
  private class TLSSocketCreatorThread extends Thread {
    
    public void run() {
      while (!stopRequested) {
        SSLSocket socket = null;
        try {
          socket = (SSLSocket) serverSocket.accept();
          // The limit is checked against the provider's live processors. A client over the limit
          // is closed at once and counted as dropped.
          if (provider.isMaxConnectionsReached()) {
            provider.dropConnection(socket);
          } else {
            provider.acceptConnection(socket);
          }
          
        } catch (Exception e) {
          if (!stopRequested) {
            logger.error("Encountered a problem in TLSReceiverThread", e);
          }
          // On any failure, including a handshake error inside acceptConnection, the client socket
          // is closed and the loop goes on to the next accept.
          if (socket != null) {
            try {
              socket.close();
            } catch (Exception ce) {
              logger.error("Error closing client socket: ", ce);
            }
          }
        }
      }
    }
  }

  private SSLContext createSSLContext() throws Exception {
    TLSSecurityManager tlsSecurityManager = TLSSecurityManager.getInstance();
    KeyStore serverStore = tlsSecurityManager.getKeyStore();
    KeyManagerFactory mgrFact = KeyManagerFactory.getInstance("SunX509");
    mgrFact.init(serverStore, tlsSecurityManager.getKeyStorePassword().
        toCharArray());
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // Null trust managers and random source make the SSL context use the platform defaults; only
    // the key managers come from the server key store.
    sslContext.init(mgrFact.getKeyManagers(), null, null);
    return sslContext;
  }
  
  /**
   * @return the provider
   */
  public TLSSyslogProvider getProvider() {
    return provider;
  }

  /**
   * @param _provider the provider to set
   */
  public void setProvider(TLSSyslogProvider _provider) {
    // This must be set before initialize, because the accept thread calls the provider for every
    // connection.
    provider = _provider;
  }

  /**
   * Returns the socket creator thread.
   * 
   * @return the socket creator thread
   */
  public Thread getSocketCreator() {
    return socketCreator;
  }

}
