package com.ixnotor.semsources.sources.vmware.api;

public interface IVmApiEventProvider {
	/*
	 * 
	 * @return
	 * 		A string array containing any new formatted events,
	 * 		or null if none could be read.
	 * 
	 * @throws Exception
	 * 		propagates whatever error happens
	 */
	public String[] getEvents() throws Exception;
	
	/*
	 * 
	 * @return
	 * 		the ip address of the ESXi server
	 */
	public String getIp();
	/*
	 * @return
	 * 		The properties file used to keep the newest timestamp.
	 * 		This is the same file location that keeps track of Last ran time (even if file recreated)
	 */
	public String getPropertiesFileName();
	
	/*
	 * This is usually only needed if we get no events from calling getEvents.
	 * 
	 * @return
	 * 		true if the api is considered connected to the server
	 */
	public boolean isConnected();
}
