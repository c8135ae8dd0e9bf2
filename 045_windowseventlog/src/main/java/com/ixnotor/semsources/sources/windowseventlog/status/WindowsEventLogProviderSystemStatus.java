package com.ixnotor.semsources.sources.windowseventlog.status;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.frameworks.util.Pair;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.IProviderStatusPersistance;
import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.IStatusEntry;
import com.ixnotor.semsources.sources.base.status.ProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.SensorDeviceStatusOwnerType;
import com.ixnotor.semsources.sources.base.status.StatusOwnerType;
import com.ixnotor.semsources.sources.base.status.StatusState;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tracks status lines per host and writes each changed host as a status record of its device.
 */
public class WindowsEventLogProviderSystemStatus 
  implements IProviderStatusPersistance, IProviderSystemStatus 
{
	private static final long serialVersionUID = 6840585215720840544L;
	
	private static StatusOwnerType statusOwnerTypeDevice = new SensorDeviceStatusOwnerType();
	private Map<String, HostStatus> mapHostnameToStatus = new HashMap<String,HostStatus>();
	private Map<String, Long>       mapHostnameToDeviceId = new HashMap<String,Long>();
	private long endTime = 0;
	private StatusState currentState = StatusState.INITIALIZING;
	private IStatusPersistAction persistAction = null;
	
	
	/**
	 * The map is kept by reference, not copied. Hosts missing from it or mapped to an id of 0 or
	 * less never get a status.
	 */
	public void setHostnameToDeviceIdMapping(Map<String, Long> map)
	{
		this.mapHostnameToDeviceId = map;
	}

	/**
	 * The supplied action is initialized immediately.
	 */
	public void setStatusPersistAction(IStatusPersistAction action)
	{
		persistAction = action;
		persistAction.initialize();
	}
	
	protected IStatusPersistAction createDefaultPersistAction()
	{
		return new RPCStatusPersistAction();
	}
	
	/**
	 * Update an item within a specific host's status tracking.
	 * @param hostname The hostname.
	 * @param item The item.
	 * @param newType The new status.
	 * @param newMessage The new message.
	 */
	public synchronized void updateStatusItem(String hostname, ProviderSystemStatusLineItem item, StatusType newType, String newMessage)
	{
		HostStatus hostStatus = null;
	
		if ( mapHostnameToStatus.containsKey(hostname) )
		{
			hostStatus = mapHostnameToStatus.get(hostname);
		}
		else
		{
			// Until a positive device id is mapped, updates for this host are dropped, not queued.
			long deviceId = mapHostnameToDeviceId.containsKey(hostname) ? mapHostnameToDeviceId.get(hostname) : 0;
			if ( deviceId > 0 )
			{
				hostStatus = new HostStatus();
				hostStatus.setDeviceId(deviceId);
				mapHostnameToStatus.put(hostname, hostStatus);
			}
		}
		
		if ( hostStatus != null )
			hostStatus.updateStatusItem(item, newType, newMessage);
	}
	
	/**
	 * Persists each changed host status through the persist action.
	 * @param provider The provider (unused).
	 * @return True if there were no errors, otherwise false.
	 */
	public synchronized boolean persistStatus( SourceProvider provider )
	{
		ILogger logger = LoggerFactory.getLogger(this.getClass());
		ProviderSystemStatus status;
		boolean bRetVal = true;
		
		// Each host has its own try/catch, so one failure marks the result false but the remaining
		// hosts are still written.
		for ( String hostname : mapHostnameToStatus.keySet() )	
		{
			HostStatus hostStatus = mapHostnameToStatus.get( hostname );
			status = new ProviderSystemStatus();
			
			try
			{
				status.setStartTime(hostStatus.getStartTime());
				status.setEndTime(this.endTime);
				status.setState(this.currentState);
				// Cleared before the host adds its lines, so isDirty afterwards reflects only
				// those lines.
				status.markClean();

				// This clears the host's dirty flag before the write. A failed write sets it
				// again so the host is retried on the next persist.
				hostStatus.updateStatusObject(status);
				
				//only attempt to persist the statuses if the details have CHANGED since the last check
				if (status.isDirty())
				{
				  //create a default persist action if none has been set
				  if( persistAction == null )
				  {
				    // Created lazily, defaulting to the RPC action.
				    persistAction = createDefaultPersistAction();
				    persistAction.initialize();
				  }
				  
				  // A return of -1 counts as failure, and &= keeps false once any host fails.
				  boolean bPersisted = (persistAction.persistProtocolSystemStatus(statusOwnerTypeDevice, hostStatus.getDeviceId(), status) != -1);
				  if ( !bPersisted )
				    hostStatus.bIsDirty = true;
				  bRetVal &= bPersisted;
				}
			}
			catch (Throwable e)
			{
				bRetVal = false;
				hostStatus.bIsDirty = true;
				logger.error("Failed to write protocol status info into the database. Reason: %s",
						new Object[] { e.getLocalizedMessage() });
				
				if (logger.isDebugEnabled())
				{
					logger.debug("", e);
				}
			}
		}
		
		return bRetVal;
	}

	public synchronized void setState(StatusState newState)
	{
		// Only CLOSED stamps endTime. It applies to every host on the next persist.
		if ( newState.equals(StatusState.CLOSED) )
			endTime = System.currentTimeMillis();
		
		currentState = newState;
	}
	
	/**
	 * Helper method for determining if there's any status updates from last save.
	 * @return true if any status is changed, otherwise false.
	 */
	public synchronized boolean isDirty()
	{
		for ( HostStatus status : mapHostnameToStatus.values() )
			if ( status.isDirty() )
				return true;
		
		return false;
	}
	
	public void addStatus(StatusType type, String message) {
	}

	public long getEndTime() {
		return 0;
	}

	public List<IStatusEntry> getEntries() {
		return null;
	}

	public StatusType getLastKnownStatus() {
		return null;
	}

	public long getStartTime() {
		return 0;
	}

	public StatusState getState() {
		return null;
	}

	public void markClean() {
	}

	public void reset() {
	}

	public void setEndTime(long endTime) {
	}

	public void setStartTime(long startTime) {
	}

	
	/**
	 * Helper class for keeping track of a single hosts status.
	 */
	private class HostStatus
	{
		/**
		 * Starts dirty so the default lines are written on the first persist.
		 */
		private boolean bIsDirty = true;
		/**
		 * TreeMap sorts by enum ordinal, so lines come out as authentication, collection,
		 * connection.
		 */
		private Map<ProviderSystemStatusLineItem,Pair<StatusType,String>> mapItems = new TreeMap<ProviderSystemStatusLineItem,Pair<StatusType,String>>();
		private long startTime = System.currentTimeMillis();
		private long deviceId = -1;

		/**
		 * Creates a new host status tracker.
		 */
		HostStatus()
		{
			// Defaults for the three real categories. NONE is never added here.
			mapItems.put(
					ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, 
					new Pair<StatusType,String>(StatusType.INFO, ProviderSystemStatusLineItem.MSG_AUTH_STATUS_PENDING));
			mapItems.put(
					ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, 
					new Pair<StatusType,String>(StatusType.INFO, ProviderSystemStatusLineItem.MSG_COLLECTION_STATUS_NOT_COLLECTING));
			mapItems.put(
					ProviderSystemStatusLineItem.CONNECTION_STATUS, 
					new Pair<StatusType,String>(StatusType.INFO, ProviderSystemStatusLineItem.MSG_NOT_CONNECTED));
		}
		
		/**
		 * Allows for updating an individual category within a host's status.
		 * @param item The item.
		 * @param newType The new status.
		 * @param newMessage The new message.
		 */
		public void updateStatusItem(ProviderSystemStatusLineItem item, StatusType newType, String newMessage)
		{
			Pair<StatusType,String> valOld = mapItems.get(item);
			Pair<StatusType,String> valNew = new Pair<StatusType,String>(newType, newMessage);
			
			// A pair equal to the stored one leaves the host clean, so repeated identical updates
			// cause no write.
			if ( valOld == null || !valOld.equals(valNew) )
			{
				mapItems.put(item, valNew);
				bIsDirty = true;
			}
		}
		
		/**
		 * Converts this status update into a status line message on the supplied provider status object.
		 * @param status The provider status object to save the status info to.
		 */
		public void updateStatusObject(IProviderSystemStatus status)
		{
			if ( bIsDirty )
			{
				Pair<StatusType,String> val;
				
				for ( ProviderSystemStatusLineItem item : mapItems.keySet() )
				{
					val = mapItems.get(item);	
					// Example line: "Connection Status: Not Connected".
					status.addStatus(val.getFirst(), item.getText() + ": " + val.getSecond());	
				}
				
				bIsDirty = false;
			}
		}
		
		/**
		 * Gets if this object contains status that has changed since last save to the provider status object.
		 * @return True if there's dirty data, otherwise false.
		 */
		public boolean isDirty()
		{
			return bIsDirty;
		}
		
		/**
		 * Gets the start time of this info.
		 * @return The start time.
		 */
		public long getStartTime()
		{
			return startTime;
		}
		
		/**
		 * Gets the device id of the host.
		 * @return The device id.
		 */
		public long getDeviceId() {
			return deviceId;
		}

		/**
		 * Sets the device id of the host.
		 * @param deviceId The device id.
		 */
		public void setDeviceId(long deviceId) {
			this.deviceId = deviceId;
		}
	}
}
