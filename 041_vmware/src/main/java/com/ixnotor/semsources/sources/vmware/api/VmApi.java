/*
 * Connects to a VMware host's /sdk web service and reads its event history in batches, turning
 * each event into a formatted string. The constructor logs in, loads the last read time from a
 * per-host properties file and creates an event collector filtered to events after that time. Each
 * getEvents call reads up to 1000 events from that collector, advances lastReadTime to the newest
 * creation time seen and saves it through VMPropertyMgr. The connected flag is cleared when the
 * collector's session is gone, which tells callers to build a new instance.
 */
package com.ixnotor.semsources.sources.vmware.api;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.vmware.VmWareConfigKeys;
import com.ixnotor.semsources.sources.vmware.util.ElapsedTimeFormatter;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByTime;
import com.vmware.vim25.mo.EventHistoryCollector;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VmApi implements IVmApiEventProvider{

	private static final ILogger logger = FrameworksContext.getInstance().getLogger(VmApi.class);
	private String ip = null;
	private String username = null;
	private String password = null;
	
	private VmWareLeefFormatter formatter = new VmWareLeefFormatter();
	/**
	 * Start time used only to report how long this instance has been active.
	 */
	private long apiStartTime = System.currentTimeMillis();
	
	/**
	 * Creation time in milliseconds of the newest event handed on; the event filter begins one
	 * millisecond after it.
	 */
	private long lastReadTime = 0L;
	private String propertiesFile;
	private VMPropertyMgr pManager = null;
	
	private boolean connected = false;
	
	private EventFilterSpec eventFilter = new EventFilterSpec();
	private EventFilterSpecByTime eventFilterByTime = new EventFilterSpecByTime();
	private Calendar beginTime = Calendar.getInstance();
	private EventHistoryCollector collector = null;
	/**
	 * Upper bound on the events read per getEvents call.
	 */
	private static final int maxCount = 1000;
	private ServiceInstance si;
	
	/*
	 * Return the Ip address of the EsxiServer we are connected to
	 */
	public String getIp(){
		return ip;
	}
	
	public VmApi(String ip, String username, String password) throws VMWareException{
		this.ip=ip;
		this.username=username;
		this.password=password;
		init();
	}

	/**
	 * Any failure leaves connected false, so the finally block logs out a session opened before
	 * the failure, and the cause is rethrown as a VMWareException.
	 */
	private void init() throws VMWareException{
		if (logger.isDebugEnabled()){
			StringBuilder sb = new StringBuilder();
			
			if (password!=null)
				for(int i =0; i< password.length(); i++)
					sb.append("*");
			else
				sb.append("null");
			
			logger.debug("VmApi init with ip="+ip+", username="+username+", password="+sb.toString());
		}
		
		
		try {
			si = new ServiceInstance(new URL("https://"+ip+"/sdk"),
					username,password, true);
			propertiesFile = VmWareConfigKeys.TMP_LOCATION+ip.replaceAll("\\.", "_")+".properties";
			pManager = new VMPropertyMgr(propertiesFile);
			if (pManager!=null)
				lastReadTime = pManager.getLastReadTime();
			else
				lastReadTime = 0;
			// The filter time is set before the collector is created, because the collector is
			// built from eventFilter as it stands.
			updateTime();
			if(collector ==null){
				collector = si.getEventManager().createCollectorForEvents(eventFilter);
			}
			connected = true;
		} catch (RemoteException e) {
			String reason = getReason(e);
			if(logger.isDebugEnabled())
			  logger.debug("VmApi ["+ip+"] RemoteException: "+reason+": "+e.getLocalizedMessage(), e);
			logger.error(reason);
			throw new VMWareException(reason, e);
		} catch (MalformedURLException e) {
			String reason = "VmApi ["+ip+"] MalformedURLException: "+e.getLocalizedMessage();
			if(logger.isDebugEnabled())
			  logger.debug(reason, e);
			logger.error(reason);
			throw new VMWareException(reason,e);
		} catch (Exception e) {
			
			String reason = "VmApi ["+ip+"] Exception: "+e.getLocalizedMessage();
			if(logger.isDebugEnabled())
			  logger.debug(reason, e);
			logger.error(reason);
			throw new VMWareException(reason, e);
		} finally {
			if (!connected && si != null)
				si.getServerConnection().logout();
		}
		if(logger.isDebugEnabled() && connected)
		  logger.debug(VmWareConfigKeys.getDisplayName()+" ["+ip+"] now connected. lastReadTime="+lastReadTime+", using properties file: "+propertiesFile);
		
	}
	/**
	 * Defaults to 'Invalid Credentials' and switches to 'Invalid IP' only when the topmost stack
	 * frame is a method named invoke. Any error while inspecting, such as an empty stack trace,
	 * keeps the default.
	 */
	private String getReason(RemoteException e){
		String reason = "Invalid Credentials";
		
		/*If we can find a reference to the vm invoke in the stacktrace assume the Ip is bad*/
		try{
			StackTraceElement[] stackTrace = e.getStackTrace();
			for(int i=0; i<1; i++){
				StackTraceElement ste = stackTrace[i];
				String methodName = ste.getMethodName();
				if(methodName.equals("invoke"))
					reason = "Invalid IP";
			}
			
		}catch(Exception ee){
			//no matter what we cannot find a better reason return
		}
		return reason;
	}
	
	
	private void updateTime( ){ 
		// Starting one millisecond after the last read time keeps the newest saved event from
		// being read again: a lastReadTime of 1000 gives a begin time of 1001.
		beginTime.setTimeInMillis(lastReadTime+1);
    	eventFilterByTime.setBeginTime(beginTime);
		eventFilter.setTime(eventFilterByTime);
	}
	
	/**
	 * Returns null when this instance or its collector has lost its session, which the provider
	 * treats as a cue to reconnect. Otherwise it returns an array, which is empty when there are
	 * no new events.
	 */
	public synchronized String[] getEvents() throws Exception{
		
		if (!connected){
			if(logger.isDebugEnabled())
			  logger.debug("["+ip+"] not connected?");
			return null;
		}
		
		 
		// A null session string on the collector's connection marks the whole instance
		// disconnected, so later calls return null at once.
		if (!collectorConnected(collector)){
			connected = false;
			return null;
		}
		
		
		// Reads the collector's next page, so the following call continues after these events.
		Event[] eventArray = collector.readNextEvents(maxCount);
		
		String[] events = getFormatedEvents(eventArray);
		
		// Takes the largest creation time in the batch rather than the last element's; events
		// without a creation time are ignored.
		if (eventArray!=null)
			for (Event event : eventArray)
				if (event.getCreatedTime()!=null && event.getCreatedTime().getTimeInMillis()>lastReadTime)
					lastReadTime = event.getCreatedTime().getTimeInMillis();
		// The time is saved even when the batch is empty, which rewrites the file with the
		// unchanged value.
		try{
			pManager.setLastReadTime(lastReadTime);
		}catch(RuntimeException e){
			// the collector is already past these events: hand them on even though the time was not saved
			logger.error("["+ip+"] last read time not saved: "+e.getLocalizedMessage(), e);
		}
		
		
		if(logger.isDebugEnabled())
		  logger.debug("getEvents ["+ip+"] sent "+ (events==null?"0":events.length)+" events, "+
				"api active for "+ElapsedTimeFormatter.format(calcUpTime()));
		
		return events;
	}

	private long calcUpTime() {
		long upTime = System.currentTimeMillis() - apiStartTime;
		return upTime;
	}

	/**
	 * Treats any non-null session string as connected.
	 */
	private synchronized boolean collectorConnected(EventHistoryCollector collector) {
		ServerConnection serverConnection = collector.getServerConnection();
		String session = serverConnection.getSessionStr();
		
		return session!=null;
	}

	public boolean isConnected() {
		return connected;
	}
	/**
	 * return an empty array if no events
	 * @param eventArray
	 * @return
	 */
	private String[] getFormatedEvents(Event[] eventArray) {
		
		// Formats each event with this host's ip, keeping the order of eventArray.
		List<String> events = new ArrayList<String>();
		if (eventArray!=null){
			for(int i=0; i<eventArray.length; i++){
				Event event = eventArray[i];
				String formattedEvent= formatter.formatEvent(event,ip);
				events.add(formattedEvent);
			}
			
		}
		return events.toArray(new String[0]);
	}

	public String getPropertiesFileName(){
		return propertiesFile;
	}
	
	
	
	
}
