/*
 * Declares a remote source handler that is also an IEventGenerator. It connects, lists remote
 * streams as RemoteStreamReference values, then downloads, pre-processes and post-processes a
 * reference, returning a reference each time. HANDLER_STATE names five states.
 */
package com.ixnotor.semsources.sources.remote;

import com.ixnotor.semsources.sources.remote.eventgenerator.IEventGenerator;

import java.util.List;

public interface IRemoteStreamHandler extends IEventGenerator {
	public enum HANDLER_STATE {
		INITED, INSTREAM, ENDSTREAM, FAILED, INVALID;
	};
    
    public void teardown();

    public boolean connect() throws RemoteStreamException;
    public void disconnect();

    public List<RemoteStreamReference> getStreamList() throws RemoteStreamException;

    public RemoteStreamReference download(RemoteStreamReference ref, boolean hasNext)
    	throws RemoteStreamException;
    
    public RemoteStreamReference preProcess(RemoteStreamReference remoteStreamReference)
    	throws RemoteStreamException;

    public RemoteStreamReference postProcess(RemoteStreamReference remoteStreamReference)
    	throws RemoteStreamException;
}
