package com.ixnotor.semsources.sources.estreamer.connection;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.estreamer.exception.DataMessageRecordTypeNotSupportedException;
import com.ixnotor.semsources.sources.estreamer.exception.EstreamerAuthenticationException;
import com.ixnotor.semsources.sources.estreamer.exception.EstreamerEOFException;
import com.ixnotor.semsources.sources.estreamer.exception.NoReconnectAllowedException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.EventDataMessage;
import com.ixnotor.semsources.sources.estreamer.message.errormsg.ErrorMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * Implements IEstreamerConnection by opening an Estreamer TLS connection and streaming data
 * on demand.
 */
public class EstreamerConnection
		extends Thread
		implements IEstreamerConnection       {

	/**
	 * Default destination Estreamer listener port
	 */
	public static final int DEFAULT_ESTREAMER_CONNECT_PORT = 8302;
	
	/**
	 * The sink which will consume and process incoming messages received by this connection
	 */
	private IEstreamerConnectionMessageSink sink = null;
	
	/**
	 * Exclusive low bound cutoff timestamp for when to start collecting events
	 */
	private long eventsSinceTimestamp = 0;
	
	/**
	 * Zero or more flags orred together. See IEventStreamRequestFlags for a complete list of values
	 * that can be used to initialize this value for a non-default experience
	 */
	private int requestFlags = 0;
	
	/**
	 * The Estreamer listener socket that is maintained. null if the connection is inactive.
	 */
	private Socket socket = null;
	
	/**
	 * Internal logger instance specific to receiving Estreamer events
	 */
	private ILogger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Null until there has been an error reading the stream, then set to the last error
	 * this connection encountered. This is used to detect and recover from network related
	 * issues
	 */
	private Throwable lastError = null;
	
	/**
	 * The DNS address of the Estreamer server.
	 */
	private String address = "";
	
	/**
	 * Set when the receive loop starts; getUptime measures from here.
	 */
	private long initializeTimestamp = 0;
	
	private volatile long lastEventTimestamp = 0;
	
	/**
	 * These counters are written only by the receive thread. Volatile lets other threads read
	 * current values without locking.
	 */
	private volatile long dataEventCount = 0;
	
	private volatile long nullEventCount = 0;
	
	private volatile long errorEventCount = 0;
	
	private volatile long totalEventCount = 0;

	/**
	 * Creates a new Estreamer connection object over an already established socket.
	 * 
	 * @param sock					The established socket bound to the Estreamer server
	 * @param sink					The consumer of events received over the socket
	 * @param estreamerHostname		The destination hostname for the socket
	 */
	protected EstreamerConnection(Socket sock,
			IEstreamerConnectionMessageSink sink, String estreamerHostname) 
	{
		
		this.sink = sink;
		this.socket = sock;
		this.address = estreamerHostname;
		
		setName("Estreamer Connection to " + this.address);
	}
	
	/**
	 * Thread routine which handles socket communication and (de)serialization.
	 */
	@Override
	public void run() {

		DataOutputStream dataout = null;
		DataInputStream datain = null;
		DataStreamCursor cursor = null;
		int time = 0;
		boolean running = false;
		
		// first write our request message out
		try {
			
			dataout = new DataOutputStream(this.socket.getOutputStream());
			
			// Request header: version 1, message type 2, body length 8, the two 4-byte ints
			// written next.
			dataout.writeShort(1);
			dataout.writeShort(2);
			dataout.writeInt(8);
			
			// Already in seconds, since startEventStream divides by 1000. The int cast holds
			// values up to 2147483647 seconds.
			time = (int) this.eventsSinceTimestamp;
			dataout.writeInt(time);
			dataout.writeInt(this.requestFlags);
			
			datain = new DataInputStream(this.socket.getInputStream());
			cursor = new DataStreamCursor(datain);
		}
		catch (Throwable t) 
		{
			// A failure before the loop records the error and drops the socket, so isConnected
			// turns false and startEventStream cannot be retried.
			this.lastError = t;
			// close the socket before leaving
			
			try {
				if (this.socket == null)
					getLogger().warn("Estreamer Connection Socket was null:" + t.getLocalizedMessage());
				else
					this.socket.close();
			} catch (IOException e) {
			}
			finally
			{
				this.socket = null;
			}
			return;
		}

		
		try 
		{
			// Loop: read messages from datain and acknowledge each one with an empty message.
			this.initializeTimestamp = System.currentTimeMillis();
			int messageType = 0;
			while (true) 
			{
				// Each message header is 8 bytes: unsigned 16-bit version, unsigned 16-bit type,
				// signed 32-bit body length.
				int version = cursor.readUnsignedShort();
				messageType = cursor.readUnsignedShort();
				
				int datalength = cursor.readInt();
				
				running = true;
				
				// Counted before the type is known, so messages of other types and messages that
				// fail to parse still raise the total.
				this.totalEventCount++;
				
				try {	
					switch (EstreamerMessageType.lookup((short)messageType)) 
					{
						case NULL:
							this.nullEventCount++;
							break;
							
						case ERROR:
				
							ErrorMessage errorMsg = new ErrorMessage();
							this.errorEventCount++;
							
							errorMsg.setHeaderInfo(version, datalength);
							errorMsg.read(cursor);
							this.sink.onReceiveErrorMessage(errorMsg);
							
							break;
							
						case EVENT_DATA_MESSAGE:
				
							EventDataMessage dataMsg = new EventDataMessage();
							this.dataEventCount++;
							this.lastEventTimestamp = System.currentTimeMillis();
							
							dataMsg.setHeaderInfo(version, datalength);
							dataMsg.read(cursor);
							this.sink.onReceiveEventDataMessage(dataMsg);
							
							break;
							
						default:
						// Host data messages are not read; their body is skipped to stay in step.
						cursor.skip(datalength);
						break;
					}
					
				} catch (DataMessageRecordTypeNotSupportedException nse) {
					
					// These two exceptions are reported to the sink and the loop goes on; any
					// other exception ends the connection.
					this.sink.onRecoverableException(nse);
					getLogger().warn(
							"Unsupported data message record type: %s", nse.getRecordType());
					
				} catch (PartialElementReadException per) {
					
					this.sink.onRecoverableException(per);
					getLogger().warn(
							"Partial element read: %s",
							per.getLocalizedMessage(),per);
					
				}
				
				// Empty message
				dataout.writeShort(1);
				// Every message, including one that raised a recoverable exception, is answered
				// with an empty message: version 1, type 0, length 0.
				dataout.writeShort(0);
				dataout.writeInt(0);
			}
		} 
		catch (EOFException eof) 
		{
			// An EOF before the first complete header is reported as an authentication failure.
			if (!running)
			{
				getLogger().error("The Estreamer socket was closed from the other side before any data was " +
					"transmitted. This could indicate that there is a problem with the certificate used " +
					"to establish the secure connection.");
				this.lastError = new EstreamerAuthenticationException(eof);
			}
			else
			{
				this.lastError = new 
						EstreamerEOFException(
								"The Estreamer socket was unexpectedly closed from the Estreamer side.",eof);
				getLogger().error(this.lastError);
			}
		}
		catch (InterruptedException ie)
		{
			// An interrupt ends the stream without recording an error, so getLastError stays null
			// after a requested stop.
			this.lastError = null;
		}
		catch (Exception e) 
		{
			this.lastError = e;
			if (getLogger().isDebugEnabled()) 
				getLogger().debug(e);
		}
		finally {
		
			// Always releases the socket, so isConnected is false once the thread ends.
			cleanUpSocket();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public Throwable getLastError() {

		return this.lastError;
	}
	
	/** {@inheritDoc} */
	@Override
	public void startEventStream(long initialTimestamp, int initialRequestFlags) throws NoReconnectAllowedException {
		
		// A null socket means an earlier run already closed it. Each connection serves one stream,
		// and Thread.start also throws if called twice.
		if (this.socket == null)
			throw new NoReconnectAllowedException(this.address);
		
		// Milliseconds to seconds as an exclusive lower bound; for example, 1500000000000 becomes
		// 1500000000.
		this.eventsSinceTimestamp = initialTimestamp / 1000;
		this.requestFlags = initialRequestFlags;
		
		start();
	}
	
	/** {@inheritDoc} */
	@Override
	public void stopEventStream() {
		
		if (this.socket == null)
			return;
		
		interrupt();
		
		// Closing the socket also unblocks a read waiting in the receive thread, which then exits
		// through its exception handling.
		cleanUpSocket();
		
		try 
		{
			join(5000L);
		} 
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Synchronized because both the receive thread and the stopping thread call it, so closing and
	 * clearing the field happen together.
	 */
	protected synchronized void cleanUpSocket() {
		
		try 
		{
			if (this.socket != null)
				this.socket.close(); 
		} catch (IOException e) {
			// nothing left to do at this point. The socket is probably already
			// unresponsive or broken
			if (getLogger().isDebugEnabled())
				getLogger().debug("An IO exception was thrown closing connection to Estreamer server %s.", 
					this.address, e);
		}
		finally
		{
			this.socket = null;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public IEstreamerConnectionMessageSink getEventSink() {
		
		return this.sink;
	}
	
	/** {@inheritDoc} */
	@Override
	public long getRequestFlags() {
		
		return this.requestFlags;
	}
	
	/** {@inheritDoc} */
	@Override
	public long getInitialTimestamp() {
		
		return this.eventsSinceTimestamp;
	}

	/** {@inheritDoc} */
	@Override
	public long getMessageEventCountTotal() {
	
		return this.totalEventCount;
	}

	/** {@inheritDoc} */
	@Override
	public long getMessageEventCountData() {
		
		return this.dataEventCount;
	}

	/** {@inheritDoc} */
	@Override
	public long getMessageEventCountKeepAlive() {
		
		return this.nullEventCount;
	}

	/** {@inheritDoc} */
	@Override
	public long getMessageEventCountError() {
		
		return this.errorEventCount;
	}

	/** {@inheritDoc} */
	@Override
	public long getUptime() {
		
		// Zero once the socket is gone, and before the receive loop has started.
		return isConnected() && this.initializeTimestamp != 0 ? System.currentTimeMillis() - this.initializeTimestamp : 0; 
	}

	/** {@inheritDoc} */
	@Override
	public long getLastEventTime() {
		
		return this.lastEventTimestamp;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isConnected() {
		
		return this.socket != null;
	}

	/** {@inheritDoc} */
	@Override
	public String getServerAddress() {
		
		return this.address;
	}
	
	/**
	 * Obtains the ILogger instance associated with this connection
	 * 
	 * @return the framework logger
	 */
	public ILogger getLogger() {
		
		return this.logger;
	}
}
