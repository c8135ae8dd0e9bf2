package com.ixnotor.semsources.sources.udpmultilinesyslog;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public abstract class UDPReceiver {

	private String name;
	private ThreadGroup group;
	private int port;
	private int bufferSize;
	private DatagramSocket socket;
	private volatile boolean stopRequested;
	private Thread receiver;
	private static final long RECEIVER_THREAD_TIMEOUT = 15000;
	
	private ILogger logger;

	/**
	 * Creates a receiver that uses the specified buffer size to receive
	 * datagrams on the specified port.
	 * 
	 * @param aPort
	 * @param aBufferSize
	 */
	public UDPReceiver(int aPort, int aBufferSize) {
		this(aPort, aBufferSize, null);
		LoggerFactory.initLoggers();
		logger = LoggerFactory.getLogger(this.getClass());
	}

	/**
	 * Creates a receiver that uses the specified buffer size to receive
	 * datagrams on the specified port, takes a name to use as the name of the
	 * receiver thread.
	 * 
	 * @param aPort
	 * @param aBufferSize
	 * @param name
	 */
	public UDPReceiver(int aPort, int aBufferSize, String name) {
		this(aPort, aBufferSize, null, name);
		LoggerFactory.initLoggers();
		logger = LoggerFactory.getLogger(this.getClass());
	}

	/**
	 * Creates a receiver that uses the specified buffer size to receive
	 * datagrams on the specified port, takes a name to use as the name of the
	 * receiver thread and a ThreadGroup that the thread will be part of.
	 * 
	 * @param aPort
	 * @param aBufferSize
	 * @param aGroup
	 * @param aName
	 */
	public UDPReceiver(int aPort, int aBufferSize, ThreadGroup aGroup,
			String aName) {
		this.port = aPort;
		this.bufferSize = aBufferSize;
		this.name = aName == null ? "UDPReceiver (port " + aPort + ")" : aName;
		this.group = aGroup;
		LoggerFactory.initLoggers();
		logger = LoggerFactory.getLogger(this.getClass());
	}

	/**
	 * The receiver thread calls this method for each packet that it receives.
	 * For best results, handle the packet quickly to keep new packets from
	 * getting dropped.
	 * 
	 * @param dp
	 *            The UDP packet to handle.
	 * @throws Exception
	 *             Any exception thrown will be logged but otherwise ignored.
	 */
	protected abstract void handleDatagram(DatagramPacket dp) throws Exception;

	/**
	 * Starts the receiver. When this method returns, the receiver should be
	 * accepting datagrams on the specified port.
	 * 
	 * @throws SocketException
	 */
	public synchronized void start() throws SocketException {
		if (receiver == null) {
			socket = new DatagramSocket(port);
			stopRequested = false;
			receiver = new ReceiverThread();
			receiver.start();
		}
	}

	public synchronized void stop() {
		if (receiver != null) {
			stopRequested = true;
			socket.close();
			try {
				receiver.join(RECEIVER_THREAD_TIMEOUT);
				if (receiver.isAlive()) {
					receiver.interrupt();
				}
			} catch (InterruptedException ie) {
				logger.error(
						"Interrupted while waiting for receiver thread to complete: ",
						ie);
			} finally {
				receiver = null;
				try {
					socket.close();
				} catch (Exception e) {
					logger.error("Error closing socket: ", e);
				}
			}
		}
	}

	public Thread getReceiver() {
		return receiver;
	}

	private class ReceiverThread extends Thread {
		private DatagramPacket packet;
		private byte[] buffer;

		private ReceiverThread() {
			super(group, name);
			this.buffer = new byte[bufferSize];
			this.packet = new DatagramPacket(buffer, buffer.length);
		}

		@Override
		public void run() {
			while (!stopRequested) {
				try {
					socket.receive(packet);
					handleDatagram(packet);
				} catch (Exception e) {
					if (!stopRequested)
						logger.error("Failed to process incoming packet: ", e);
				}
			}
		}
	}
}
