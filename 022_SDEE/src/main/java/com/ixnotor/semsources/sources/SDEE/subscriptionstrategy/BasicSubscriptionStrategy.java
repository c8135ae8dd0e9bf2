package com.ixnotor.semsources.sources.SDEE.subscriptionstrategy;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.SDEE.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.SDEEProviderSystemStatus;
import com.ixnotor.semsources.sources.SDEE.commands.StatefulCommandExecutor;
import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;
import com.ixnotor.semsources.sources.SDEE.extension.SDEEExtensionFactory;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.DelayQueue;

/**
 * <p>
 * The BasicSubscriptionStrategy is concerned with establishing a
 * single subscription to a SDEE source, then collecting any blocking 
 * objects associated with that subscription.
 * </p>
 *
 */
public class BasicSubscriptionStrategy implements ISubscriptionStrategy {
	/**
	 * These defaults are in seconds; the interval fields hold them times 10^9. For example, 15 s
	 * becomes 15,000,000,000 ns.
	 */
	private final long DEFAULT_CONNECTION_RETRY_ON_FAIL_INTERVAL_SEC = 15;
	private final long DEFAULT_EVENT_COLLECTION_INTERVAL_SEC = 5;

	// The executor runs the commands. It determines the transport and how to process events
	private StatefulCommandExecutor executor = null;
	private ISDEEProviderExtension currentExtension = null;

	// Internal execution state management
	private Map<String, String> configParameters = null;
	/**
	 * A DelayQueue hands out an item only once its delay has run out, so poll returns null while
	 * every queued command is still waiting.
	 */
	private Queue<CommandQueueItem<CommandCookie>> retryQueue = 
			new DelayQueue<CommandQueueItem<CommandCookie>>();
	// Intervals are kept in nanoseconds
	private long 
		connectionRetryOnFailInterval 	= 	DEFAULT_CONNECTION_RETRY_ON_FAIL_INTERVAL_SEC * 1000000000L,
		eventCollectionInterval 		= 	DEFAULT_EVENT_COLLECTION_INTERVAL_SEC * 1000000000L;
	private ILogger logger;

	// Statistics
	private long
		connectionFailures = 0,
		collectionFailures = 0,
		emptyCollections = 0;
	
	/**
	 * The type of command we're enqueuing. 
	 */
	private enum CommandCookie {
		/** a command has not been specified */
		COMMAND_NONE, 		
		/** the command is to open a persistent sdee/rdep connection */
		COMMAND_OPEN, 		
		/** the command is to retrieve any currently available events */
		COMMAND_RETRIEVE, 	
		/** the command is to close the currently open connection */
		COMMAND_CLOSE,		
	}

	private ILogger getLogger() {
		return logger;
	}

	/**
	 * <p>
	 * The following configuration parameters are support by this subscription strategy:
	 * </p>
	 * <ul>
	 * <li><strong>connectionRetryOnFailInterval</strong> - The time to wait, in seconds, before attempting to 
	 * retry a subscription that has failed or been dropped.</li>
	 * <li><strong>eventCollectionInterval</strong> - The interval, in seconds, between event collections.</li>
	 * <li><strong>maxEventsPerQuery</strong> - The maximum number of events to retrieve on each collection attempt.
	 * If there are more than this many events available for collection, only this many will be retrieved (the 
	 * oldest events will be retrieved first).</li>
	 * <li><strong>eventCollectionMaximumWait</strong> - The maximum time, in seconds, to wait for a subscription
	 * to collect events.</li>
	 * </ul>
	 */
	public void Initialize(Map<String, String> configurationParameters) 
			throws SDEEException {
		// Save off our configuration map
		configParameters = Collections.unmodifiableMap(configurationParameters);
		
		// Build the logger
		String
				strAddress = configParameters.get("address"),
				strURL = configParameters.get("url");
		// Each address gets its own logger name. A missing address yields a name ending in
		// ".null".
		logger = LoggerFactory.getLogger(getClass().getCanonicalName() + "." + strAddress);
			
		
		// Create a new executor object and initialize it
		currentExtension = SDEEExtensionFactory.createVendorExtension(configurationParameters);
		executor = new StatefulCommandExecutor(currentExtension, strAddress);
		executor.setBaseURL(strURL);

		// Were any timing parameters specified?
		if (configParameters.containsKey("eventCollectionMaximumWait")){
			// The value must fit in a short. Values above 32767 or non-numeric text throw
			// NumberFormatException out of Initialize.
			short eventCollectionMaximumWait = Short.parseShort(configParameters.get("eventCollectionMaximumWait"));
			executor.setWaitForEventsBlockingTimeout(eventCollectionMaximumWait);
		}
		
		if (configParameters.containsKey("maxEventsPerQuery")){
			// The same short range rule applies here.
			short maxEventsPerQuery = Short.parseShort(configParameters.get("maxEventsPerQuery"));
			executor.setMaxEventsPerQuery(maxEventsPerQuery);
		}

		// Were any unique retry parameters specified? 
		if( configParameters.containsKey("connectionRetryOnFailInterval") ){
			// Seconds are converted to nanoseconds; for example, "30" becomes 30,000,000,000.
			// Values above 9,223,372,036 seconds overflow the long.
			connectionRetryOnFailInterval = Long.parseLong(configParameters.get("connectionRetryOnFailInterval"))*1000000000;
		}
		if( configParameters.containsKey("eventCollectionInterval") ){
			// Same seconds-to-nanoseconds conversion as above.
			eventCollectionInterval = Long.parseLong(configParameters.get("eventCollectionInterval"))*1000000000;
		}
		
		// Always queue at least one open request at startup
		retryQueue.add( new CommandQueueItem<CommandCookie>(CommandCookie.COMMAND_OPEN, 0) );
	}

	/**
	 * Runs at most one due command per call and queues its follow-up, so callers must keep calling
	 * to make progress. Returns null when no command is due or no events were produced.
	 */
	@Override
	public List<String> execute(SDEEProviderSystemStatus status) throws SDEEException {
		List<String> payloads = null;

		CommandQueueItem<CommandCookie> commandItem = retryQueue.poll();
		if( commandItem == null ) {
			return null;
		}

		switch( commandItem.getCookie() ){
		case COMMAND_OPEN:
			try {
				// Open a new connection.  Execute will throw if it encounters an error.
				executor.open();
				if( executor.getAuthenticationToken() != null ) {
					if( getLogger().isDebugEnabled() ) {
						getLogger().debug(executor.getAuthenticationToken());
					}
					// Retrieval starts one collection interval after a successful open, not
					// immediately.
					retryQueue.add( new CommandQueueItem<CommandCookie>(
							CommandCookie.COMMAND_RETRIEVE, eventCollectionInterval) );
					status.updateStatusItem(ProviderSystemStatusLineItem.COLLECTION_METHOD, StatusType.INFO, "Subscription");
					status.updateStatusItem(ProviderSystemStatusLineItem.CONNECTION_STATUS, StatusType.INFO, "Connected");
				}
				else {
					// When the executor detects a non-early-failure connectivity error, it will abort the subscription
					// attempt and return a null authentication token.  In this case, we should retry.
					retryQueue.add( new CommandQueueItem<CommandCookie>(
							CommandCookie.COMMAND_OPEN, connectionRetryOnFailInterval) );
					connectionFailures++;
					status.updateStatusItem(ProviderSystemStatusLineItem.CONNECTION_STATUS, StatusType.ERROR, "Network/Login error (retrying)");
				}
			}
			catch( SDEEException e ){
				// No open is requeued here. Unless shutdown queues a close, the queue stays empty
				// and every later call returns null.
				if( e.getMessage().contains("errLimitExceeded") ) {
					// Subscription limit reached; report polling as the collection method and do not retry
					status.updateStatusItem(ProviderSystemStatusLineItem.COLLECTION_METHOD, StatusType.INFO, "Poll");
				}
				else {
					// Almost all other exceptions are transient and so are retried later
					retryQueue.add( new CommandQueueItem<CommandCookie>(
							CommandCookie.COMMAND_OPEN, connectionRetryOnFailInterval) );
					
					if( getLogger().isDebugEnabled() ){
						getLogger().debug("Requeuing open request due to the following error: %s", e.getLocalizedMessage() );
					}
					
					connectionFailures++;
					status.updateStatusItem(ProviderSystemStatusLineItem.CONNECTION_STATUS, StatusType.ERROR, "Network/Login error (retrying)");
					status.updateStatusItem(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "Problem gathering/parsing events");
					status.updateStatusItem(ProviderSystemStatusLineItem.COLLECTION_METHOD, StatusType.INFO, "N/A");
				}
			}
			break;
			
		case COMMAND_RETRIEVE:
			// Retrieve any events
			boolean subscriptionValid = true;
			try {
				
				payloads = executor.get();	
				// An empty list becomes null, so callers see the same result as when nothing was
				// due. It still counts as an empty collection.
				if (payloads != null && payloads.isEmpty()) {
					payloads = null;
					emptyCollections++;
					status.updateStatusItem(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.INFO, "No events available");
				} else {
					status.updateStatusItem(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.INFO, "Collecting events");
				}
			}
			catch( SDEEException e ) {
				if( e.getMessage().contains("errNotFound") ){
					// Subscription has expired.  We need a new subscription.
					if( getLogger().isDebugEnabled() ) {
						getLogger().debug("It looks like our event subscription was terminated; re-establishing... Reason: %s", e.getLocalizedMessage(), e);
					}
					collectionFailures++;
					status.updateStatusItem(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "Problem gathering/parsing events");
					status.updateStatusItem(ProviderSystemStatusLineItem.COLLECTION_METHOD, StatusType.INFO, "N/A");
					// Clearing this switches the follow-up from another retrieve to a new open
					// after the retry interval.
					subscriptionValid = false;
				}
				else {
					// Most other errors are transient so simply reschedule
					if( getLogger().isDebugEnabled() ){
						getLogger().debug("The following error occurred while attempting to retrieve events (rescheduling): %s", e.getLocalizedMessage(), e );
					}
					collectionFailures++;
					status.updateStatusItem(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.ERROR, "Problem gathering/parsing events");
				}
			}

			if( subscriptionValid ) {
				retryQueue.add( new CommandQueueItem<CommandCookie>(
						CommandCookie.COMMAND_RETRIEVE, eventCollectionInterval) );
			}
			else {
				// We need to re-establish our connection
				retryQueue.add( new CommandQueueItem<CommandCookie>(
						CommandCookie.COMMAND_OPEN, connectionRetryOnFailInterval) );
			}
			break;
		
		// A close queues no follow-up command.
		case COMMAND_CLOSE:
			// Close our connection
			executor.close();
			break;
			
		// COMMAND_NONE lands here and is consumed without a follow-up.
		default:
			break;
		}
		return payloads;
	}

	@Override
	public void cancel() throws SDEEException {
		if( executor != null ){
			executor.cancel();
		}
	}

	/**
	 * The close runs on a later execute call once it reaches the head of the queue. Commands
	 * already queued are not removed.
	 */
	@Override
	public void shutdown() {
		// Queue a close command and let the regular execute() handle it
		retryQueue.add( new CommandQueueItem<CommandCookie>(CommandCookie.COMMAND_CLOSE, 0) );
	}

	@Override
	public void forceShutdown() {
		// Forcibly close the connections
		if( executor != null ){
			// Close is attempted even when cancel throws. Exceptions from both are swallowed, so
			// this does not throw them.
			try {
				executor.cancel();
			} 
			catch (Exception e) {
				// Ignored; the connection is closed below regardless
			}
			finally {
				try {
					executor.close();
				} 
				catch (Exception e2) {
					// Yea, not much we can do
				}				
			}
		}
	}

	@Override
	public String getSessionId() {
		// Returns "", not null, when there is no executor or no token.
		if (executor != null && executor.getAuthenticationToken() != null) {
			return executor.getAuthenticationToken().getSessionId();
		}
		return "";
	}

	@Override
	public String getSubscriptionId() {
		if (executor != null && executor.getAuthenticationToken() != null) {
			return executor.getAuthenticationToken().getSubscriptionId();
		}
		return "";
	}

	@Override
	public String getSeverityFilter() {
		if (currentExtension != null) {
			return currentExtension.getSeverityFilter().construct();
		}
		return "";
	}

	@Override
	public String getEventFilter() {
		if (currentExtension != null) {
			return currentExtension.getEventFilter().construct();
		}
		return "";
	}

	@Override
	public String getExtensionType() {
		if (currentExtension != null) {
			return currentExtension.getClass().getSimpleName();
		}
		return "";
	}

	@Override
	public long getConnectionFailures() {
		return connectionFailures;
	}

	@Override
	public long getCollectionFailures() {
		return collectionFailures;
	}

	@Override
	public long getEmptyCollections() {
		return emptyCollections;
	}

	@Override
	public long getTotalBytesRetrieved() {
		if (executor != null) {
			return executor.getTotalBytesRetrieved();
		}
		return 0;
	}
}
