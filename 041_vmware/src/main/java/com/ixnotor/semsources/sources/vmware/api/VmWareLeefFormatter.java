/*
 * Turns a VMware vim25 Event into one LEEF 1.0 line. The line holds the creation time in epoch
 * milliseconds and the given ip, then a pipe-separated header, then tab-separated attributes. The
 * header carries vendor, product and version from VmWareConfigKeys and the event's simple class
 * name. The source address is read by reflection, so event classes without getIpAddress just give
 * no src.
 */
package com.ixnotor.semsources.sources.vmware.api;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.vmware.VmWareConfigKeys;
import com.vmware.vim25.Event;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashSet;

public class VmWareLeefFormatter {
	
    private static final ILogger logger = FrameworksContext.getInstance().getLogger(VmWareLeefFormatter.class);

	public VmWareLeefFormatter(){
	}
	
	/**
	 * Simple class names of events whose source address is also written as identSrc, as long as
	 * the user name is non-empty.
	 */
	private static final HashSet<String> IDENTITY_EVENTS = new HashSet<String>();
	
	static{
		IDENTITY_EVENTS.add("UserLoginSessionEvent");
	}

	
	/**
	 * event must have a created time. ip is written as the line's host field and replaces a
	 * loopback src.
	 */
	public String formatEvent(Event event, String ip){
		StringBuilder sb = new StringBuilder();
		String eventid = null;
		String srcIp = null;
		Class<?> eventClass = event.getClass();
		srcIp = getSourceIp(event);
		if(eventClass!=null){
			eventid = eventClass.getSimpleName();
		}
		Calendar etime = event.getCreatedTime();
		//add epoch time
		sb.append(etime.getTimeInMillis());
		//add source ip
		sb.append(" ").append(ip).append(" ");
		// LEEF:Version|vendor|product|version|eventID|
		sb.append("LEEF:1.0|");
		sb.append(VmWareConfigKeys.getLeefVendor());
		sb.append("|");
		sb.append(VmWareConfigKeys.getLeefProduct());
		sb.append("|");
		sb.append(VmWareConfigKeys.getVersion());
		sb.append("|");
		sb.append(eventid);
		sb.append("|");
		String username = event.getUserName();
		
		// usrName follows the header's closing pipe with no tab, and a null user name is written
		// as the text null.
		sb.append("usrName=");
		sb.append(username);
		if(srcIp!=null){
			sb.append("\tsrc=");
			if(srcIp.equals("127.0.0.1")){
				sb.append(ip);
			}else{
				sb.append(srcIp);
			} 
		}
		// identSrc takes srcIp unchanged, so in the example above it stays 127.0.0.1.
		if(IDENTITY_EVENTS.contains(eventid)&&srcIp!=null&&username!=null&&!username.equals("")){
			sb.append("\tidentSrc=");
			sb.append(srcIp);
		}
		
		sb.append("\tdevTime=");
		sb.append(etime.getTimeInMillis());
		
		sb.append("\tmsg=");
		sb.append(event.getFullFormattedMessage());
		return sb.toString();
	}
	
	private String getSourceIp(Event event){
		Class<?> eventClass = event.getClass();
		String srcIp = null;
		try{
			// With no public getIpAddress this returns null. If the call returns null, toString
			// throws; that is caught, logged only at debug level, and also gives null.
			Method method = eventClass.getMethod("getIpAddress");
			if (method != null) {
				srcIp = method.invoke(event).toString(); 
			}
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
        if (logger.isDebugEnabled())
        	logger.debug("Error: getting src ip: "+e.getLocalizedMessage(),e);
		}
		return srcIp;
	}
}
