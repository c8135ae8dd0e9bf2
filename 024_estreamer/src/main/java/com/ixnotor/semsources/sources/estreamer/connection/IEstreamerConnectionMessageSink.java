package com.ixnotor.semsources.sources.estreamer.connection;

import com.ixnotor.semsources.sources.estreamer.message.IEstreamerMessage;

/**
 * The interface representing the receiving callback methods for a synchronous
 * Estreamer messages source.
 */
public interface IEstreamerConnectionMessageSink {
	
	/**
	 * Invoked when an Estreamer host data message is received and completely deserialized.
	 * 
	 * @param 	msg		The closed EstreamerMessage instance received
	 */
	void onReceiveHostDataMessage(IEstreamerMessage msg);
	
	/**
	 * Invoked when an Estreamer event data message is received and completely deserialized.
	 * 
	 * @param 	msg		The closed EstreamerMessage instance received
	 */
	void onReceiveEventDataMessage(IEstreamerMessage msg);
	
	/**
	 * Invoked when an Estreamer error message is received and completely deserialized.
	 * 
	 * @param 	msg		The closed EstreamerMessage instance received
	 */
	void onReceiveErrorMessage(IEstreamerMessage msg);
	
	/**
	 * Invoked when an Estreamer data message has been partially read and the Estreamer 
	 * connection can continue reading and processing additional messages.
	 * 
	 * @param 	ex		The exception that occurred
	 */
	void onRecoverableException(Throwable ex);
}
