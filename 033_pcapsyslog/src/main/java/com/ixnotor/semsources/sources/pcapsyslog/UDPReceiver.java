package com.ixnotor.semsources.sources.pcapsyslog;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Base class for receiving UDP packets.
 */
public abstract class UDPReceiver {

	private String name;
	private ThreadGroup group;
	private int port;
	private int bufferSize;
	private DatagramSocket socket;
	/**
	 * Volatile because the receiver thread reads it without holding the lock.
	 */
	private volatile boolean stopRequested;
	private Thread receiver;
	/**
	 * Milliseconds that stop() waits for the receiver thread to exit.
	 */
	private static final long RECEIVER_THREAD_TIMEOUT = 15000;
	private ILogger logger;

	/**
	 * Create a receiver with the specified port and datagram buffer size.
	 *
	 * @param aPort the port on which to receive UDP packets
	 * @param aBufferSize maximum receive buffer size for datagram packets
	 */
	public UDPReceiver (int aPort, int aBufferSize) {
		this (aPort, aBufferSize, null);
        
        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(getClass());
	}
	
	/**
	 * Allow a name to be specified for this UDPReceiver
	 *
	 * @param aPort the port on which to receive UDP packets
	 * @param aBufferSize maximum receive buffer size for datagram packets
	 * @param name String representing the name of this receiver
	 */
	public UDPReceiver (int aPort, int aBufferSize, String name) {
		this (aPort, aBufferSize, null, name);

        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(getClass());
	}
	
	/**
	 * Allow a name to be specified for this UDPReceiver
	 * and a ThreadGroup to be assigned
	 *
	 * @param aPort the port on which to receive UDP packets
	 * @param aBufferSize maximum receive buffer size for datagram packets
	 * @param aName String representing the name of this receiver
	 * @param aGroup <code>ThreadGroup</code> for the receiver thread
	 */
	public UDPReceiver (int aPort, int aBufferSize, ThreadGroup aGroup, String aName) {
		port = aPort;
		bufferSize = aBufferSize;
		// With no name, port 514 gives "UDPReceiver (port 514)".
		name = aName == null? "UDPReceiver (port " + aPort + ")" : aName; //$NON-NLS-1$ //$NON-NLS-2$
		group = aGroup;

        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(getClass());
	}
	
	/**
	 * Responsible for handling the received datagram.  Subclasses
	 * must implement this to process the data in the datagram.
	 * 
	 * @param packet
	 * @throws Exception
	 */
	protected abstract void handleDatagram (DatagramPacket packet) throws Exception;
	
	/**
	 * Start the UDP receiver thread.
	 * 
	 * @throws SocketException
	 */
	public synchronized void start() throws SocketException {
		// Calling start() while already running does nothing.
		if (receiver == null) {
			socket = new DatagramSocket(port);
			// Reset so the receiver can be started again after stop().
			stopRequested = false;
			receiver = new ReceiverThread();
			receiver.start();
		}
	}

	/**
	 * Shut down the UDP receiver thread.
	 */
	public synchronized void stop() {
		if (receiver != null) {
			stopRequested = true;
			// Closing the socket makes a receive that is blocked waiting for a datagram throw.
			socket.close();
			try {
				receiver.join(RECEIVER_THREAD_TIMEOUT);
				if (receiver.isAlive ()) {
					receiver.interrupt();
				}
			}
			catch (InterruptedException ie) 
            {
				logger.error("Interrupted while waiting for receiver thread to complete: ", ie); //$NON-NLS-1$
			}				

			finally 
			{
				// Cleared even if the wait is interrupted, so a later start() builds a fresh
				// socket and thread.
				receiver = null;

				try {
					// Already closed before the join; closing again has no effect.
					socket.close();
				}
				catch (Exception e) {
					logger.error("Error closing socket: ", e); //$NON-NLS-1$
				}				
			}
		}
	}

	public Thread getReceiver() {
		return receiver;
	}
	
	/*
	 * Containing class for thread to receive UDP packets and
	 * handle them.
	 */
	private class ReceiverThread extends Thread {
		private DatagramPacket packet;
		private byte[] buffer;
		
		private ReceiverThread () {
			super (group, name);
			buffer = new byte[bufferSize];
			packet = new DatagramPacket (buffer, buffer.length);				
		}
		
		@Override
		public void run() {
			while (! stopRequested) {
				try {
					// One packet and buffer are reused for every datagram, so handleDatagram must
					// be done with the data before it returns; datagrams longer than bufferSize
					// are truncated.
					socket.receive(packet);
					handleDatagram (packet);
				}
				catch (Exception e) {
					// Closing the socket in stop() makes a blocked receive throw, and that
					// exception is not logged once stop has been requested.
					if (! stopRequested) {
						logger.error("Failed to process incoming packet: ", e); //$NON-NLS-1$
					}
				}
			}
		}
	}	
}
