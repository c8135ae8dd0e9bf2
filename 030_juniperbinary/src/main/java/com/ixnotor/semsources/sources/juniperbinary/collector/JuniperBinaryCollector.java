package com.ixnotor.semsources.sources.juniperbinary.collector;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.juniperbinary.util.QueueElement;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * JuniperBinaryCollector: A Juniper binary collector. It only receives UDP packets
 * and pushes them to a queue; no processing of the packet contents happens here.
 */

public class JuniperBinaryCollector implements Runnable
{

	private ILogger logger = FrameworksContext.getInstance().getLogger(getClass());
	//Network Variables
	private DatagramChannel channel;
	private int binaryCollectorPort;
	private Queue<QueueElement> queue;
	private AtomicBoolean running = new AtomicBoolean();
	private InetSocketAddress sock;

	//Queue and Connection Tuning Variables
	private static final int QUEUE_MAX_SIZE = 50000;
	private static final int QUEUE_EXHAUSTED_WAIT = 5000;
	private static final int MAX_CONNECT_ATTEMPTS = 5;

	/**
	 * Initialize the queue and set the port.
	 */
	public JuniperBinaryCollector(int _port)
	{
		queue = new ConcurrentLinkedQueue<QueueElement>();
		binaryCollectorPort = _port;
	}

	/**
	 * This method is called to begin collector operation. It first binds a channel to the configured port, retrying
	 * once a second; if the number of failed attempts exceeds the maximum, the collector is torn down. Once bound, it
	 * loops reading packets and adding them to the queue until it is stopped or interrupted. When the queue is full,
	 * it waits before reading again. Due to the nature of the collector, it will block a thread until it is stopped.
	 */
	@Override
	public void run()
	{
		running.set(true);
		int connectAttempts = 0;
		
		try
		{
			boolean connected = false;
			// The loop also ends when stop is requested during the retry sleep, leaving the
			// channel unbound.
			while (!connected && running.get())
			{
				try
				{
					channel = DatagramChannel.open();
					channel.socket().bind((new InetSocketAddress(binaryCollectorPort)));
					logger.info("Listening ...");
					connected = true;
					connectAttempts = 0;
				}
				catch (IOException ioException)
				{
					logger.error(ioException);
					if (channel != null)
					{
						try
						{
							channel.close();
						}
						catch (IOException closeException)
						{
							// Ignored; the next attempt opens a new channel.
						}
					}
					// After more than MAX_CONNECT_ATTEMPTS failures, tearDown clears running so
					// this loop exits. The sleep still runs once more first.
					if (++connectAttempts > MAX_CONNECT_ATTEMPTS)
					{
						tearDown();
					}
					// Throwing InterruptedException here skips to the finally block.
					Thread.sleep(1000);
				}
			}
			
			while(running.get())
			{
				// ConcurrentLinkedQueue.size walks the whole queue, so each check costs time in
				// proportion to the backlog.
				if(queue.size() < QUEUE_MAX_SIZE)
				{
					// readPacket returns null when the read failed; the queue does not accept null
					QueueElement element = readPacket();
					if(element != null)
					{
						queue.add(element);
					}
				}
				else
				{
					logger.warn("Queue size (" + QUEUE_MAX_SIZE + ") is exhausted. Waiting " + QUEUE_EXHAUSTED_WAIT + " milliseconds to read packet.");
					// While the queue is full nothing is read, so datagrams arriving now may be
					// dropped by the socket.
					Thread.sleep(QUEUE_EXHAUSTED_WAIT);
				}
			}
		}
		catch (InterruptedException e)
		{
			logger.warn("Collector thread interrupted.");
		}
		finally
		{
			// Runs on every exit path, so running is always false after run returns.
			tearDown();
		}
	}

	/**
	 * This method tears down the network connection (by closing the channel). The collector is terminated as a result.
	 * If a connection (channel) cannot be closed, the exception is ignored.
	 */
	public void tearDown()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Collector is closing.");
		}

		try
		{
			channel.close();
		}
		catch (Exception e)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Exception tearing down.  Ignoring.");
			}
		}
		// Cleared even when close fails, so isRunning never reports a dead collector as live.
		running.set(false);
	}

	/**
	 * This method polls the Queue for a QueueElement.
	 * 
	 * @return The first instance of QueueElement in the Queue.
	 */
	public QueueElement poll()
	{
		return this.queue.poll();
	}

	/**
	 * This method determines whether this collector is running.
	 * 
	 * @return running
	 */
	public boolean isRunning()
	{
		return running.get();
	}

	/**
	 * This method reads a packet from the network and places it in a ByteBuffer. A QueueElement is created using the
	 * packet's source address and the ByteBuffer and returned. An InterruptedException is thrown if the thread is
	 * interrupted while waiting for packet receipt. If the read fails for any other reason, the error is logged and
	 * null is returned.
	 */
	public QueueElement readPacket() throws InterruptedException
	{
		// A fresh 2048-byte buffer per packet. DatagramChannel drops any bytes of a larger
		// datagram that do not fit.
		ByteBuffer buf = ByteBuffer.allocate(2048);
		QueueElement queueElement = null;
		
		try
		{
			// Blocks until a datagram arrives. The buffer is left unflipped: its position marks
			// the end of the payload.
			this.sock = (InetSocketAddress) channel.receive(buf);
			queueElement = new QueueElement(buf, sock);
		}
		catch (ClosedByInterruptException ie)
		{
			// Converted so that run's interrupt handling stops the loop and tears down.
			throw new InterruptedException();
		}
		catch (Exception e)
		{
			logger.error("Could not read packet.", e);
		}
		return queueElement;
	}

}
