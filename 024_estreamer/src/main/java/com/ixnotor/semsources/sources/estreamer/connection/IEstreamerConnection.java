package com.ixnotor.semsources.sources.estreamer.connection;

/**
 * The base interface implemented by physical Estreamer server connections throughout the library.
 * This interface allows callers to fully define the communication semantics of their connection, such as
 * what type of events to receive, a low-bound cutoff timestamp to retrieve events since, and the destination
 * consumer of the messages received.
 */
public interface IEstreamerConnection
{
	/**
	 * Starts the event streaming process. Causes a background receive thread to be created
	 * if one is not already.
	 * 
	 * @param initialTimestamp		Exclusive low-bound timestamp of events to receive
	 * @param initialRequestFlags	Zero or one or more flags defined in the IEventStreamRequestFlags interface
	 * @throws Exception
	 */
	void startEventStream(long initialTimestamp, int initialRequestFlags) throws Exception;
	
	/**
	 * Stops the event streaming process. This kills the background receive thread and stops message
	 * processing.
	 */
	void stopEventStream();
	
	/**
	 * Obtains the current message sink used by this connection object
	 * 
	 * @return	The current message sink associated with this object
	 */
	IEstreamerConnectionMessageSink getEventSink();
	
	/**
	 * Obtains the flags used to initialize this connection.
	 * 
	 * @return	The initial request flags used by this connection
	 */
	long getRequestFlags();
	
	/**
	 * Obtains the timestamp used to initialize this connection.
	 * 
	 * @return	The initial exclusive lower-bound timestamp used to 
	 * 			initialize this connection
	 */
	long getInitialTimestamp();
	
	/**
	 * Obtains the last error that occured on this connection if it closed due to an error state. 
	 * Once this method returns non-null, the connection must be destroyed.
	 * 
	 * @return	Null if the connection is still in an active state, otherwise the exception
	 * 			that triggered the error condition.
	 */
	Throwable getLastError();
	
	/**
	 * Obtains the total number of messages, including keep-alive messages, successfully received by
	 * this connection object.
	 *  
	 * @return	Total number of messages received.
	 */
	long getMessageEventCountTotal();
	
	/**
	 * Obtains the number of data messages successfully received by this connection object.
	 *  
	 * @return	Total number of data messages received.
	 */
	long getMessageEventCountData();
	
	/**
	 * Obtains the number of keep-alive messages successfully received by this connection object.
	 *  
	 * @return	Total number of keep-alive messages received.
	 */
	long getMessageEventCountKeepAlive();
	
	/**
	 * Obtains the number of error messages successfully received by this connection object.
	 *  
	 * @return	Total number of error messages received.
	 */
	long getMessageEventCountError();
	
	/**
	 * Obtains the number of milliseconds this connection was active and receiving event 
	 * messages.
	 * 
	 * @return	Number of contiguous milliseconds this connection received data without invoking
	 * 			a disconnection.
	 */
	long getUptime();
	
	/**
	 * Obtains the timestamp of the last event processed.
	 * 
	 * @return	The timestamp of the most recent event processed.
	 */
	long getLastEventTime();
	
	/**
	 * Determines if this connection is currently in an active and bound state, meaning the
	 * underlying socket is valid and connected on the Estreamer instance and receiving data.
	 * 
	 * @return	true if the connection is physically connected and data is flowing
	 */
	boolean isConnected();
	
	/**
	 * Obtains the network address (aka hostname) of the Estreamer endpoint this connection is 
	 * communicating with. The result of this method is always the same regardless of whether 
	 * the connection is alive or not.
	 * 
	 * @return	The Estreamer host this connection communicates with
	 */
	String getServerAddress();
}
