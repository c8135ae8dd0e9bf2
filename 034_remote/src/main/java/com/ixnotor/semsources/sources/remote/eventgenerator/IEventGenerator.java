/*
 * Contract for turning a remote stream into events. initialize supplies the config, session and
 * status proxy, startStream opens a reference, nextEvent is called repeatedly for payload bytes,
 * and stopStream closes it.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator;

import com.ixnotor.semsources.sources.remote.IRemoteStreamProviderSystemStatus;
import com.ixnotor.semsources.sources.remote.IRemoteStreamSession;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;

public interface IEventGenerator {

	void initialize(RemoteStreamConfig config, IRemoteStreamSession session, IRemoteStreamProviderSystemStatus systemStatusProxy) throws RemoteStreamException;

	void startStream(RemoteStreamReference streamReference) throws RemoteStreamException;

	void stopStream(RemoteStreamReference streamReference);

	byte[] nextEvent(RemoteStreamReference streamReference) throws RemoteStreamException;

}
