/*
 * A source type that reports one protocol name, builds its providers through
 * TransferProtocolProviderFactory, and reacts to provider changes. On an update or delete it finds
 * the running provider with the same DatabaseId and, if that provider has a session, marks the
 * session to purge on its next state load before passing the change to the base class.
 */
package com.ixnotor.semsources.sources.remote;

import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.ISourceConfigChange;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import com.ixnotor.semsources.sources.remote.transferprotocol.TransferProtocolProviderFactory;

import java.util.ArrayList;
import java.util.List;

public class RemoteStreamSource extends Source {

	protected String DISPLAY_TEXT = "LogFileProtocol";

	public String getProtocolName() {
		return DISPLAY_TEXT;
	}

	public String getDisplayText() {
		return DISPLAY_TEXT;
	}

	public List<DeviceProtocol> getDeviceProtocolList() {
		List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();

		// The list always holds exactly one entry: the device protocol looked up by DISPLAY_TEXT.
		arrProto.add(DeviceProtocol.getByName(DISPLAY_TEXT));

		return arrProto;
	}

	protected SourceProvider createProvider(SourceProviderInfo _providerInfo) throws Exception {
		SourceProvider currentProvider = TransferProtocolProviderFactory.createProvider(_providerInfo);

		return currentProvider;
	}

	@Override
	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.base.ISourceConfigChange#onProviderConfigChanged(com.ixnotor.semsources.sources.base.SourceProviderInfo,
	 * com.ixnotor.semsources.sources.base.ISourceConfigChange.ProviderChangeType)
	 */
	public void onProviderConfigChanged(SourceProviderInfo _info,
			ISourceConfigChange.ProviderChangeType _nChangeType) {
		switch (_nChangeType) {
			case UPDATE:
			case DELETE:
				SourceProvider providerCurrent = null;
	
				// The scan holds the provider collection's monitor and stops at the first provider
				// whose DatabaseId parameter equals the changed info's property.
				synchronized (getProviders()) {
					for (SourceProvider provider : getProviders()) {
						if (provider.getParameter("DatabaseId").equals(_info.getProperty("DatabaseId"))) {
							providerCurrent = provider;
							break;
						}
					}
				}
	
				// instanceof is false for null as well, so only a matching RemoteStreamProvider
				// goes on.
				if (providerCurrent != null && providerCurrent instanceof RemoteStreamProvider) {
					RemoteStreamProvider currentRemoteProvider = (RemoteStreamProvider) providerCurrent;
					if (currentRemoteProvider.getSession() != null) {
						// setPurgeOnLoad reads the provider config, so this waits in one-second
						// steps until the provider has started, or until its thread has ended
						// without a config (a failed start).
						while (currentRemoteProvider.getConfig() == null && currentRemoteProvider.isAlive()) {
							try {
								// We have to wait for the provider to start before we can set properties.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								// No purge with the config unknown, nor a half-done update.
								Thread.currentThread().interrupt();
								return;
							}
						}
						try {
							// Failures are logged and not rethrown, so the base class still
							// receives the change.
							currentRemoteProvider.getSession().setPurgeOnLoad(true);
							LoggerFactory.getLogger(getClass()).info("session state cleared for remote log provider " + currentRemoteProvider.getDisplayText());
						} catch (Exception e) {
							LoggerFactory.getLogger(getClass()).error("unable to clear state on config update", e);
						}
					}
				}
	
				break;
	
				default:
					break;
		}
		// Runs for every change type, including after a purge, but not when an interrupt returned
		// early.
		super.onProviderConfigChanged(_info, _nChangeType);
	}
}
