/*
 * Receives UDP datagrams on a bound port in its own thread and queues each one with its sender's
 * address for a consumer. run first binds the port, retrying with exponential backoff, then keeps
 * reading packets while the queue has room, reporting progress through the StatusProxy.
 * setContainer and setStatusProxy must be called before the thread starts, because run uses both
 * without checks. Other threads read the queue and running flag through poll, getQueueSize and
 * isRunning.
 */
package com.ixnotor.semsources.sources.nsel.collector;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.nsel.exceptions.NSELCollectorPacketReadException;
import com.ixnotor.semsources.sources.nsel.exceptions.NSELCollectorSetupException;
import com.ixnotor.semsources.sources.nsel.util.Container;
import com.ixnotor.semsources.sources.nsel.util.QueueElement;
import com.ixnotor.semsources.sources.nsel.util.StatusProxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NSELFlowCollector implements Runnable, INSELFlowCollector
{
	// Class variables =========================================================

	private ILogger logger = FrameworksContext.getInstance().getLogger(getClass());
	private static final int BYTEBUFFER_SIZE = 2048;
	/**
	 * More than 50 consecutive read failures tear the collector down.
	 */
	private static final int MAXIMUM_NUMBER_FAILED_PACKET_READ_ATTEMPTS = 50;
	private static final int QUEUE_MAX_SIZE = 1000;
	/**
	 * Warnings fire above 900 items when the size is a multiple of 50 (QUEUE_MAX_SIZE / 20), that
	 * is, at 950 and 1000.
	 */
	private static final int QUEUE_WHINE_THRESHOLD = 900;
	private static final int QUEUE_EXHAUSTED_WAIT = 5000;
	/**
	 * Bind retries wait 5 s and double after each failure (5, 10, 20 ... 640 s); every later wait
	 * is capped at 900 s.
	 */
	private static final long COLLECTOR_RECONNECT_START = 5000;
	private static final long COLLECTOR_RECONNECT_MAX = 900000;
	private long collectorReconnectWait = COLLECTOR_RECONNECT_START;
	private DatagramChannel channel;
	/**
	 * The collector thread adds to this queue and the provider's thread removes from it; a
	 * concurrent queue lets both do so without locks.
	 */
	private Queue<QueueElement> queue = new ConcurrentLinkedQueue<QueueElement>();
	/**
	 * Set true when run starts and false by tearDown.
	 */
	private AtomicBoolean running = new AtomicBoolean();
	/**
	 * Holds the sender of the most recent datagram and is overwritten on each read.
	 */
	private InetSocketAddress sock;
	private StatusProxy statusProxy;
	private Container container;

	// Public interface ========================================================

	public void run()
	{
		running.set(true);
		boolean connected = false;
		long wait;
		try
		{
			// Retries setUp until binding succeeds or running is cleared.
			while (!connected && running.get())
			{
				try
				{
					setUp(container);
					connected = true;
					collectorReconnectWait = COLLECTOR_RECONNECT_START;
					statusProxy.updateStatus(StatusType.INFO, "Running.");
				}
				catch (NSELCollectorSetupException e)
				{
					if (collectorReconnectWait < COLLECTOR_RECONNECT_MAX)
					{
						wait = collectorReconnectWait;
						collectorReconnectWait *= 2;
					}
					else
					{
						wait = COLLECTOR_RECONNECT_MAX;
					}
					statusProxy.updateStatus(StatusType.ERROR, "Collector connection error (binding to port " + container.getBindPort() + ").  Next attempt in " + (wait / 1000) + " seconds.");
					logger.error("NSEL collector setup failed with the following error: " + e.getMessage() + " (will try again in " + wait / 1000 + " seconds).", e);
					Thread.sleep(wait);
				}
			}
			collectorReconnectWait = COLLECTOR_RECONNECT_START;
			// Counts consecutive read failures; a successful read or a full-queue wait resets it
			// to 0.
			int numAttemptedFailures = 0;
			while (running.get())
			{
				try
				{
					if (queue.size() > QUEUE_WHINE_THRESHOLD && (queue.size() % (QUEUE_MAX_SIZE / 20)) == 0)
					{
						statusProxy.updateStatus(StatusType.WARN, "Collector queue is reaching maximum capacity.");
						logger.warn("Queue is reaching maximum capacity (currently holding " + queue.size() + " of " + QUEUE_MAX_SIZE + " items).");
					}
					// Reads only while fewer than 1000 items are queued. When the queue is full,
					// no datagram is read for 5 s.
					if (queue.size() < QUEUE_MAX_SIZE)
					{
						queue.add(readPacket());
					}
					else
					{
						statusProxy.updateStatus(StatusType.WARN, "Collector queue has reached maximum capacity.  Events are at risk of being dropped.");
						logger.warn("Queue size (" + QUEUE_MAX_SIZE + ") is exhausted. Waiting " + QUEUE_EXHAUSTED_WAIT + " milliseconds to read packet.");
						Thread.sleep(QUEUE_EXHAUSTED_WAIT);
					}
					numAttemptedFailures = 0;
				}
				catch (NSELCollectorPacketReadException e)
				{
					numAttemptedFailures++;
					// Error statuses are sent at 10, 20, 30 and further multiples of 10
					// consecutive failures.
					if (numAttemptedFailures % 10 == 0)
					{
						statusProxy.updateStatus(StatusType.ERROR, "Collector failed to read packet " + numAttemptedFailures + " consecutive time(s).");
						logger.warn("Failed to read packet (failed attempt " + numAttemptedFailures + " of " + MAXIMUM_NUMBER_FAILED_PACKET_READ_ATTEMPTS);
					}
					if (numAttemptedFailures > MAXIMUM_NUMBER_FAILED_PACKET_READ_ATTEMPTS)
					{
						// tearDown clears running, so the loop ends after the 51st consecutive
						// failure.
						this.tearDown();
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			// The interrupt comes either from a sleep or from readPacket when a blocked receive is
			// interrupted.
			logger.warn("Collector thread interrupted.");
			return;
		}
		finally
		{
			// Runs on every exit path, so the channel is closed and running is false whenever the
			// thread ends.
			this.tearDown();
		}
	}

	public QueueElement readPacket() throws NSELCollectorPacketReadException, InterruptedException
	{
		// Each datagram gets a fresh 2048-byte buffer because it is queued and consumed later; the
		// channel discards any bytes of a datagram beyond this size.
		final ByteBuffer buf = ByteBuffer.allocate(BYTEBUFFER_SIZE);
		QueueElement queueElement = null;
		try
		{
			// receive blocks until a datagram arrives, because the channel stays in its default
			// blocking mode. It leaves the buffer's position at the end of the data.
			sock = (InetSocketAddress) channel.receive(buf);
			queueElement = new QueueElement(buf, sock);
			return queueElement;
		}
		catch (ClosedByInterruptException ie)
		{
			// Reported as an interrupt, not a read failure, so run exits instead of counting
			// failures.
			throw new InterruptedException();
		}
		catch (Exception e)
		{
			throw new NSELCollectorPacketReadException(e, "Collector could not read packet.");
		}
	}

	public void setUp(Container c) throws NSELCollectorSetupException
	{
		try
		{
			channel = DatagramChannel.open();
		}
		catch (IOException ioException)
		{
			throw new NSELCollectorSetupException(ioException, "There was an error setting up the collector.");
		}
		try
		{
			// Binds to the wildcard address on the configured port. Every failure closes the
			// channel opened above before rethrowing, so each retry starts with a new channel.
			channel.socket().bind(new InetSocketAddress(c.getBindPort()));
		}
		catch (SocketException socketException)
		{
			closeChannel();
			throw new NSELCollectorSetupException(socketException, "Collector cannot bind to the specified port (" + c.getBindPort() + ").");
		}
		catch (SecurityException securityException)
		{
			closeChannel();
			throw new NSELCollectorSetupException(securityException, "Collector cannot be set up due to an issue with the security manager.");
		}
		catch (Exception exception)
		{
			closeChannel();
			throw new NSELCollectorSetupException(exception, "There was an error setting up the collector.");
		}
	}

	private void closeChannel()
	{
		try
		{
			// Close errors are ignored because the caller is already reporting a setup failure.
			channel.close();
		}
		catch (IOException e)
		{
		}
	}

	public void tearDown()
	{
		try
		{
			logger.warn("Collector is closing.");
			// Any exception, including one from a channel that was never opened, is ignored, so
			// running is always cleared.
			channel.close();
		}
		catch (Exception e)
		{

		}
		running.set(false);
	}

	// Getters and setters =====================================================

	public void setContainer(Container container)
	{
		this.container = container;
	}

	public void setStatusProxy(StatusProxy statusProxy)
	{
		this.statusProxy = statusProxy;
	}

	public boolean isRunning()
	{
		return running.get();
	}

	public QueueElement poll()
	{
		// Returns null when the queue is empty, which the provider treats as having no pending
		// packet.
		return queue.poll();
	}

	public int getQueueSize()
	{
		return queue.size();
	}

	public int getMaxQueueSize()
	{
		return QUEUE_MAX_SIZE;
	}

	public void setIsRunning(boolean isRunning)
	{
		// We don't use this.
	}
}
