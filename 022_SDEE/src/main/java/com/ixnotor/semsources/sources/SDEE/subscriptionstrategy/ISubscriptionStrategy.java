package com.ixnotor.semsources.sources.SDEE.subscriptionstrategy;

import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.SDEEProviderSystemStatus;

import java.util.List;

/**
 * The caller drives a strategy by calling execute repeatedly, and any call may do nothing and
 * return null. In BasicSubscriptionStrategy, shutdown only queues a close that a later execute
 * call carries out, while forceShutdown cancels and closes at once.
 */
public interface ISubscriptionStrategy {
	/**
	 * @param status 
	 * 		This is an object that this method will give updated status to.  This object will
	 * 		eventually be queried for reporting the status of a provider to external agents.
	 * @return A list of payloads, if any events were collected.  Null otherwise.
	 * @throws SDEEException
	 */
	List<String> execute( SDEEProviderSystemStatus status ) throws SDEEException;

	/** Cleanly cancel any in process action */
	void cancel() throws SDEEException;

	/** Signal a running strategy to clean up all of its resources and exit its loop */
	void shutdown();

	/** Forcibly cancel any open sockets and close of a strategy's resources */
	void forceShutdown();
	
	/** @return String form of the session id */
	String getSessionId();
	
	/** @return String form of the subscription id */
	String getSubscriptionId();
	
	/** @return A constructed string showing the severities the current subscription requested */
	String getSeverityFilter();
	
	/** @return A constructed string showing the event elements the current subscription requested */
	String getEventFilter();
	
	/** @return The name of the current extension class */
	String getExtensionType();

	
	/** 
	 * Returns the number of times the Provider failed to establish a connection during the run 
	 */
	long getConnectionFailures();
	
	/**
	 * Returns the number of times the Provider failed to collect data from the source during the run.
	 */
	long getCollectionFailures();
	
	/**
	 * Returns the number of times the Provider completed a collection, but found no data to report.
	 * Although this is no cause for alarm, it does help keep track of the total number of collections
	 * made.
	 */
	long getEmptyCollections();

	
	/**
	 * Gets the total number of bytes retrieved from all collections in the current run.  Useful
	 * for tracking average collection sizes and can help warn of overcollection which can 
	 * occur in some configurations.
	 */
	long getTotalBytesRetrieved();
}
