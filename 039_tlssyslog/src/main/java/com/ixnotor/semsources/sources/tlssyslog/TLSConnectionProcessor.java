package com.ixnotor.semsources.sources.tlssyslog;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.frameworks.logging.TimeThresholdLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLSocket;

/**
 * Once a TLS client connection is established with the provider, the connection is handled by the connection
 * processor, which is responsible for reading data from the connection and passing the data to the provider's
 * event processing methods.
 * 
 *
 */
public class TLSConnectionProcessor {
  
  private ILogger logger = LoggerFactory.getLogger(TLSConnectionProcessor.class);
  
  private SSLSocket socket;
  private TLSSyslogProvider provider;
  private ByteBuffer readBuffer;
  private volatile boolean stopRequested;
  private Thread connectionProcessor;
  private TimeThresholdLogger timedLogger;
  
  private static final long CONNECTION_PROCESSOR_THREAD_TIMEOUT = 2000;
  
  /**
   * Convenience constructor. The socket to be used by this processor is passed on construction.
   * @param _socket
   */
  public TLSConnectionProcessor(SSLSocket _socket) {
    timedLogger = new TimeThresholdLogger(logger, 1000 * 30);
    socket = _socket;
  }
  
  /**
   * Starts up the internal thread to process the socket connection with the client.
   * @throws Exception
   */
  public synchronized void start() throws Exception {
    if (connectionProcessor == null) {
      stopRequested = false;
      connectionProcessor = new TLSConnectionProcessorThread();
      connectionProcessor.start();
    }
  }

  /**
   * Stops the syslog connection processor's processing, closes the socket.
   */
  public synchronized void stop() {
    if (connectionProcessor != null) {
      stopRequested = true;
      try {
        connectionProcessor.join(CONNECTION_PROCESSOR_THREAD_TIMEOUT);
        if (connectionProcessor.isAlive()) {
          connectionProcessor.interrupt();
        }
      } catch (InterruptedException ie) {
        logger.error("Interrupted while waiting for connection processor thread to complete: ", ie);
      } finally {
        connectionProcessor = null;
        try {
          socket.close();
        } catch (Exception e) {
          logger.error("Error closing socket: ", e);
        }
      }
    }
  }
  
  private class TLSConnectionProcessorThread extends Thread {
    
    public void run()  {
      while (!stopRequested) {
        try {
          processSocketConnection(socket);
        } catch (Exception e) {
          if (!stopRequested) {
            logger.error("Encountered a problem in TLSConnectionProcessThread", e);
          }
        }
      }
    }
   
  }

  /**
   * Handle the connection: attempt to read from the socket, and post the discrete messages to the provider.
   * @param socket  the socket to read from
   */
  protected void processSocketConnection(SSLSocket socket) {
    InetAddress remoteAddress = socket.getInetAddress();
    String address = remoteAddress.getHostAddress();
    boolean readAttemptedAndFailed = false;
    readAttemptedAndFailed = !read(socket);
    try {

      if (readAttemptedAndFailed) {
        if (logger.isDebugEnabled()) {
          logger.debug("%s cxn [%s] is being cancelled and cleaned-up: readAttemptedAndFailed==[%b]", 
              new Object[] {provider.getDisplayText(), address, readAttemptedAndFailed});
        }
        closeSocketAndCleanup(socket, remoteAddress);
      }
    } catch (Exception e) {
      logger.warn("unable to cleanup connection", e);
    }
    
  }

  
  
  /**
   * Attempt to read a message from the socket. The socket may or may not have data to read. If no data can be read, the socket is assumed
   * to be closed by the peer.
   * 
   * @param socket  the socket to read data from
   * @return  true if data could be read, false if the read attempt failed.
   */
  protected boolean read(SSLSocket socket) {
    if (logger.isDebugEnabled()) {
      logger.debug("trying to read from " + socket.getInetAddress().getHostAddress());
    }
    try {
      if (readBuffer == null) {
        readBuffer = ByteBuffer.allocateDirect(provider.getMaxPayloadSize());
      }
      return readMessageFromSocket(socket, readBuffer);
      
     
    } catch (Exception e) {
      if (!stopRequested) {
        logger.warn(provider.getDisplayText() + " error reading from connected syslog client", e);
      }
      return false;
    }
    
  }

  /**
   * Given a buffer and a socket, read the message from the socket. If
   * successful, chop up and post any complete messages to the provider.
   * 
   * @param socket
   *          the socket to read the message from
   * @param readBuffer
   *          the buffer whose remaining size limits how much is read
   * @return true if the read completes, false otherwise
   * @throws Exception
   *           if any error occurs
   */
  private boolean  readMessageFromSocket(SSLSocket socket, ByteBuffer readBuffer) throws Exception {
    byte current = (byte) ' ';
    InputStream in = socket.getInputStream();
    byte[] buf = new byte[readBuffer.remaining()];
    int read ;
    if((read = in.read(buf))>=0 )
    {
    	readBuffer.put(buf, 0, read);
      readBuffer.flip();
     
      int newPosition = 0;
      for (boolean forcedMessage = false;;) {
        boolean completeMessage = true;
        do {
          if (newPosition == readBuffer.limit()) {
            completeMessage = false;
            break;
          }
          current = readBuffer.get(newPosition++);
        } while (current != provider.getNewLineByte()
            && (current != provider.getReturnByte())
            & (current != provider.getNullCharByte()));
        for(;newPosition < readBuffer.limit() && (((current = readBuffer.get(newPosition)) == provider.getNewLineByte())
            || (current == provider.getReturnByte())
            || (current == provider.getNullCharByte())
            );newPosition++) {
          // noop; just keep checking for these chars in succession
        }
            
        if ((!completeMessage) && (readBuffer.position() == 0) && newPosition == readBuffer.capacity()) {
          timedLogger.warn("buffer overrun, TLS syslog message > " + provider.getMaxPayloadSize() + " bytes, message will be split");
          completeMessage = true;
          forcedMessage = true;
        }
        if (!completeMessage) {
          break;
        }
        byte[] data = new byte[newPosition - readBuffer.position()];
        readBuffer.get(data);

        provider
            .postEvent(data, socket.getInetAddress());
        newPosition = readBuffer.position();
        if (forcedMessage) {
          break;
        }
      }
      if (readBuffer.hasRemaining()) {
        readBuffer.compact();
      } else {
        readBuffer.clear();
      }
      provider.updateConnectionProcessor(this);
      return true;
    } else {
      return false;
    }
  }
  
  
  private void closeSocketAndCleanup(SSLSocket _socket, InetAddress _remoteAddress) {
    logger.info(provider.getDisplayText() + " closing connection");
    try {
      _socket.close();
    } catch (IOException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("error closing SSLSocket", e);
      }
    }
    
    readBuffer = null;
    socket = null;
    provider.removeConnectionProcessor(this);
    provider.incrementClosedConnections();
    stopRequested = true;
  }
  
  public TLSSyslogProvider getProvider() {
    return provider;
  }
  
  public void setProvider(TLSSyslogProvider _provider) {
    provider = _provider;
  }

  public SSLSocket getSocket() {
    return socket;
  }

  public Thread getConnectionProcessorThread() {
    return connectionProcessor;
  }

  

  
}
