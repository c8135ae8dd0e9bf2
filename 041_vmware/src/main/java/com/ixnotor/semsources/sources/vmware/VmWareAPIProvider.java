/*
 * Polls a VMware host for events on each execute cycle and posts each one as a payload into the
 * source framework. preExecuteConfigure must run before execute, because it sets up everything
 * that execute later polls: it reads the configured fields into parameterMap, resolves the server
 * address, looks up the protocol and opens the VmApi connection. Each execute asks the API for
 * formatted event strings and hands them to sendEvents. If the result is null and the connection
 * has dropped, it builds a fresh API and tries once more. A StatusTracker shared by both phases
 * reports progress, and failCount counts failed polls since the last success.
 */
package com.ixnotor.semsources.sources.vmware;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.vmware.api.IVmApiEventProvider;
import com.ixnotor.semsources.sources.vmware.api.VMWareException;
import com.ixnotor.semsources.sources.vmware.api.VmApi;
import com.ixnotor.semsources.sources.vmware.ui.IParamField;
import com.ixnotor.semsources.sources.vmware.util.StatusTracker;

import java.net.InetAddress;
import java.util.HashMap;

public class VmWareAPIProvider extends SourceProvider{
	
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(VmWareAPIProvider.class);
	/**
	 * Created in preExecuteConfigure; execute dereferences it, so it needs that method to have run
	 * first.
	 */
	private StatusTracker statusTracker;
	/**
	 * Maps each field name to its configured value, filled from getParameter for every entry of
	 * VmWareConfigKeys.getFields; getParameterString and getAPI read the credentials from here.
	 */
	protected HashMap<String, String> parameterMap = new HashMap<String, String>();
	/**
	 * Taken from the 'address' parameter and set as the source name on every posted payload.
	 */
	protected String logSourceIdentifier;
	protected DeviceProtocol proto =null;
	public String getDisplayText(){
		return VmWareConfigKeys.getDisplayName();
	}
	
	/**
	 * Kept across execute calls and replaced by getAPI whenever a reconnect is needed; if it is
	 * already set when preExecuteConfigure runs again, it is left as is.
	 */
	private IVmApiEventProvider api = null;
	
	
	/**
	 * Resolved from serverIp and attached to every payload as its origin.
	 */
	private InetAddress serverAddress;
	private String serverIp ;
	/**
	 * Reset to 0 whenever a poll returns a non-null array, even an empty one, and incremented on a
	 * failed reconnect or on any exception.
	 */
	private int failCount = 0;
	
	@Override
	protected void execute() throws Exception {
		
		try{
			// Any non-null result, including an empty array, counts as success: it clears the
			// status and marks it Running.
			String[] events = api.getEvents();
			if (events!=null){
				sendEvents(events);
				failCount = 0;
				statusTracker.clear();
				statusTracker.setStatus(StatusType.INFO, "Running");
			}else{
				// VmApi returns null only when it has no live session, so this branch rebuilds the
				// connection. getAPI makes a new VmApi that reloads its last read time from the
				// same properties file, so reading resumes after the last saved event.
				if (!api.isConnected()){
					if(logger.isDebugEnabled()){
					  logger.debug("["+logSourceIdentifier+"] Reconnecting, we don't think the api is connected.");
					}
					statusTracker.setStatus(StatusType.INFO, "Reconnecting");
					api = getAPI();
					events = api.getEvents();
					if (events!=null){
						sendEvents(events);
						failCount = 0;
					}else{
						// A reconnect that still yields null counts as a failure, and the status
						// stays at Reconnecting.
						failCount++;
						if(logger.isDebugEnabled())
						  logger.debug("We reconnected and still no events.");
					}
				}
			}
		}catch (Exception e) {
			if(logger.isDebugEnabled())
			  logger.debug("["+logSourceIdentifier+"] Execute Error: "+e.getLocalizedMessage(), e);
			// Exceptions landing here include the RuntimeException from sendEvents when any post
			// fails and a VMWareException from a failed reconnect.
			failCount++;
			statusTracker.setStatus(StatusType.INFO, "Exceptions detected getting events");
		}
		
		// Crossing the threshold only logs; polling carries on and super.execute() still runs.
		if (failCount>10){
			if(logger.isDebugEnabled())
			  logger.debug("["+logSourceIdentifier+"] Failed RECONNECT SEVERAL TIMES IN A ROW!");
		}
		super.execute();
	}
	
	/**
	 * Posts every event even if earlier ones fail, then rethrows the last failure wrapped in a
	 * RuntimeException so that execute counts the cycle as failed. Example: with three events and
	 * the second failing, the first and third are still posted before the exception is thrown.
	 */
	private synchronized void sendEvents(String[] events){
		
		Exception failure = null;
		for(int i=0; i<events.length; i++){
			try{
				// The event text is encoded with the platform default charset.
				SourcePayloadBase payload = new SourcePayloadBase(events[i].getBytes(),proto, serverAddress);
				if(logger.isDebugEnabled())
				  logger.debug("sendEvents ["+logSourceIdentifier+"] - sending event to sourceName=[" + logSourceIdentifier +"] postEvent: "+events[i] );
		        payload.setSourceName(logSourceIdentifier);
				//Send Event to EC for processing
				super.postEvent(payload);
			}catch(Exception e) {
				if(logger.isDebugEnabled())
				  logger.debug("["+logSourceIdentifier+"] Error : Events lost!: "+e.getLocalizedMessage(), e);
				failure = e;
			}
		}
		if(failure != null){
			throw new RuntimeException("Events lost: "+failure.getLocalizedMessage(), failure);
		}
	}
	
	
	protected void logParameter(String name, String value){
		logger.info("Setting property... %s = [%s]", new Object[]{name, value});
	}
	
	/**
	 * Order matters here. The status tracker is built first because the error paths below report
	 * through it. serverIp must be read from the fields before it is resolved and before getAPI
	 * uses it.
	 */
	protected void preExecuteConfigure() throws Exception {
		
		if(logger.isDebugEnabled())
		  logger.debug("["+logSourceIdentifier+"] Attempting to load protocol " + EMCVmWareProtocol.class.getSimpleName());
		
		statusTracker = new StatusTracker(this);
		
		proto = DeviceProtocol.getByName(VmWareConfigKeys.getName());

		// Walks ESXIP, USERNAME and PASSWORD in that order; only ESXIP also sets serverIp.
		for(IParamField field : VmWareConfigKeys.getFields()){
			parameterMap.put(field.getName(), getParameter(field.getName()));
			if(field.getName().equals(VmWareConfigKeys.ESXIP.getName())) serverIp = parameterMap.get(field.getName());
		}
		
		
		
		logSourceIdentifier = getParameter("address");
		

		try {
			// A failure here sets an ERROR status and aborts configuration with a checked
			// Exception, so no API is opened.
			serverAddress =  InetAddress.getByName(serverIp);
		}catch(Exception e) {
			
			if(logger.isDebugEnabled())
			  logger.debug("["+logSourceIdentifier+"] Exception setting serverAddress for("+VmWareConfigKeys.getName()+") "+ e.getLocalizedMessage(), e);
			
			statusTracker.setStatus(StatusType.ERROR, "Exception -"+ e.getLocalizedMessage()+"- setting serverAddress for("+VmWareConfigKeys.getName()+") " );
			throw new Exception("unable to set serverAddress ["+VmWareConfigKeys.getName()+"] "+ e.getLocalizedMessage(), e);
		}
		
		//Initialize all the api that makes the actual connection.
		if(api == null){
			// The API is only built when none exists yet, so a repeated configure keeps the
			// current connection. A VMWareException is logged, shown as an ERROR status and
			// rethrown.
			try{
				api = getAPI();
			}catch(VMWareException e){
				if(logger.isDebugEnabled())
				  logger.debug("VMWareException: "+e.getLocalizedMessage(), e);
				logger.error("VMWareException: "+e.getLocalizedMessage());
				statusTracker.setStatus(StatusType.ERROR, e.getLocalizedMessage()+" when initializing "+VmWareConfigKeys.getName()+"");
				throw e;
			}
		}
		
				
		if(logger.isDebugEnabled()){
		  logger.debug("preExecuteConfigure[lsi="+logSourceIdentifier+"||this.serverip="+serverIp+"||api="+api.getIp()+"||param="+parameterMap.get(VmWareConfigKeys.ESXIP.getName())+"]  - complete, api initialized with "+ getParameterString()+" " +
					"this.logSourceIdentifier="+logSourceIdentifier +", " +
							"serverAddres="+serverAddress.getHostAddress()+", proto name="+proto.getName()+", proto id="+proto.getId());
			// Compares the 'address' parameter with the configured ESXIP value; a mismatch only
			// produces a debug warning.
			if(!logSourceIdentifier.equals(parameterMap.get(VmWareConfigKeys.ESXIP.getName())))
				logger.debug("["+logSourceIdentifier+"] WARNING logSourceIdentifier doesn't match expected vmapi ip "+parameterMap.get(VmWareConfigKeys.ESXIP.getName()));
		}
		
		statusTracker.setStatus(StatusType.INFO, "Configuration completed successfully");
	}
	
	protected String getParameterString(){
		StringBuilder sb = new StringBuilder();
		sb.append("parameters set; ");
		
		boolean first = true;
		for(IParamField field : VmWareConfigKeys.getFields()){
		   
		    if(first) {
		        first = false;
		    } else {
		        sb.append(" | ");
		    }
			sb.append(field.getDisplayName());
			sb.append("=");
			String value = parameterMap.get(field.getName());
			
			// The password field is matched by display name, not by field name.
			if (field.getDisplayName().equals(VmWareConfigKeys.PASSWORD.getDisplayName())){
				if (value!=null)
					for(int i=0; i<value.length(); i++)
						sb.append("*");
				else
					sb.append("null");
			}else{
				sb.append(value);
			}
		}
		
		return sb.toString();
	}
	/**
	 * Each call opens a new connection, since the VmApi constructor connects to the server before
	 * returning.
	 */
	protected IVmApiEventProvider getAPI() throws VMWareException {
		logger.info("["+logSourceIdentifier+"] initializing VMWARE API "+ getParameterString());
		return new VmApi(serverIp, parameterMap.get(VmWareConfigKeys.USERNAME.getName()),
				parameterMap.get(VmWareConfigKeys.PASSWORD.getName()));
	}

}
