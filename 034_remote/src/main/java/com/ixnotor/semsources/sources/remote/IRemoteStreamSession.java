/*
 * Keeps a source's state as string attributes. JobScheduler treats a null from getStateAttributes
 * as unset and calls saveState after setStateAttribute.
 */
package com.ixnotor.semsources.sources.remote;

public interface IRemoteStreamSession {

	public boolean shouldStop();

	public void restoreState() throws RemoteStreamException;
	
	public void saveState();
	
	public void tearDown();
	
	public void setStateAttribute(String key, String value);
	
	public String getStateAttributes(String key);

	public void clearState();

	public boolean isPurgeOnLoad();
	public void setPurgeOnLoad(boolean purgeOnLoad);
}
