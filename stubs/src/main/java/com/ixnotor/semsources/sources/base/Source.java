/* Stand-in for the host platform: a protocol source: a factory and registry of providers, one per configured
   device. The host calls initFrameworks, creates a provider for each device through
   createProvider, then connect (beforeConnect, then every provider started), and shutdown. */
package com.ixnotor.semsources.sources.base;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.ISourcePayload;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.status.IProviderStatusPersistance;
import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.ProviderSystemStatus;
import host.HostSettings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

public abstract class Source implements SourceMBean, ISourceConfigChange {
	private final List<SourceProvider> providers = Collections.synchronizedList(new ArrayList<SourceProvider>());
	private String name = getClass().getSimpleName();
	private volatile Consumer<ISourcePayload> eventSink = p -> System.out.println(p);
	private volatile boolean connected;
	private Timer statusTimer;

	protected abstract SourceProvider createProvider(SourceProviderInfo info) throws Exception;

	public final void initFrameworks(String name, SystemObject mgr, ConfigurationManager configMgr, EmmlConfig cfg) {
		afterInitFrameworks(name, mgr, configMgr, cfg);
		beforeInitialize();
	}

	/** Before the providers are created. */
	protected void beforeInitialize() { }

	/** After the providers are created, before they start. */
	protected void afterInitialize() { }

	protected IProviderSystemStatus createProviderSystemStatus() { return new ProviderSystemStatus(); }

	/** The status the host writes for a provider every host.status.persistMs (null: none). */
	protected IProviderStatusPersistance getProviderStatusPersistance(SourceProvider provider) { return null; }

	private void persistStatuses() {
		for (SourceProvider provider : new ArrayList<SourceProvider>(providers)) {
			IProviderStatusPersistance status = getProviderStatusPersistance(provider);
			if (status != null)
				status.persistStatus(provider);
		}
	}

	protected void afterInitFrameworks(String name, SystemObject mgr, ConfigurationManager configMgr, EmmlConfig cfg) {
		if (name != null)
			this.name = name;
	}

	protected void beforeConnect() { }

	/** Sets where posted events go (the host's event pipeline). */
	public void setEventSink(Consumer<ISourcePayload> sink) { eventSink = sink; }

	public String getName() { return name; }

	/** Creates the provider for a configured device and registers it. */
	public SourceProvider addProvider(SourceProviderInfo info) throws Exception {
		SourceProvider provider = createProvider(info);
		if (provider != null) {
			provider.setSystemStatus(createProviderSystemStatus());
			// The host's devices behind this provider: property device.<hostname>=<device id>.
			Map<String, Long> deviceIds = new HashMap<String, Long>();
			for (Map.Entry<String, String> e : info.getProperties().entrySet())
				if (e.getKey().startsWith("device."))
					deviceIds.put(e.getKey().substring(7), Long.valueOf(e.getValue()));
			provider.setHostnameToDeviceIdMap(deviceIds);
			providers.add(provider);
			if (connected)
				startProvider(provider, info);
		}
		return provider;
	}

	/** beforeConnect, then every registered provider is started. */
	public void connect() {
		afterInitialize();
		beforeConnect();
		long period = Long.parseLong(HostSettings.get("host.status.persistMs", "10000"));
		statusTimer = new Timer("status-persist", true);
		statusTimer.schedule(new TimerTask() { public void run() { persistStatuses(); } }, period, period);
		connected = true;
		for (SourceProvider provider : new ArrayList<SourceProvider>(providers))
			startProvider(provider, null);
	}

	private void startProvider(SourceProvider provider, SourceProviderInfo info) {
		if (provider.isAlive() || provider.getState() != Thread.State.NEW)
			return;
		String protocolId = provider.getParameter("ProtocolId");
		DeviceProtocol protocol = protocolId == null ? null : DeviceProtocol.getById(Integer.parseInt(protocolId));
		List<DeviceProtocol> list = getDeviceProtocolList();
		if ((protocol == null || protocolId.equals("0")) && list != null && !list.isEmpty())
			protocol = list.get(0);
		provider.attach(this, protocol);
		if (provider.getName().startsWith("Thread-"))
			provider.setName(name + "-" + provider.getParameter("DatabaseId"));
		provider.setDaemon(true);
		provider.start();
	}

	/**
	 * A created device gets its provider; an updated one is stopped and created again; a
	 * deleted one is stopped and dropped. Devices are told apart by DatabaseId.
	 */
	public void onProviderConfigChanged(SourceProviderInfo info, ProviderChangeType changeType) {
		try {
			if (changeType != ProviderChangeType.CREATE) {
				for (SourceProvider provider : new ArrayList<SourceProvider>(providers)) {
					if (String.valueOf(provider.getParameter("DatabaseId")).equals(info.getProperty("DatabaseId"))) {
						stopProvider(provider, 5000);
						providers.remove(provider);
					}
				}
			}
			if (changeType != ProviderChangeType.DELETE)
				addProvider(info);
		} catch (Exception e) {
			getLogger().error("unable to apply the configuration change of a provider", e);
		}
	}

	private void stopProvider(SourceProvider provider, long timeout) throws InterruptedException {
		provider.disconnect();
		provider.join(timeout);
	}

	public void shutdown(long timeout) {
		connected = false;
		if (statusTimer != null)
			statusTimer.cancel();
		for (SourceProvider provider : new ArrayList<SourceProvider>(providers)) {
			try {
				stopProvider(provider, timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public ISourcePayload createPayload(Object data) {
		return new SourcePayloadBase(data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(), null, null);
	}

	/** Builds a payload from raw bytes of a provider's device and posts it. */
	public void postEvent(byte[] data, InetAddress address, SourceProvider provider) {
		ISourcePayload payload = createPayload(data);
		if (payload instanceof SourcePayloadBase) {
			SourcePayloadBase base = (SourcePayloadBase) payload;
			base.setSource(address);
			if (provider.getProtocol() != null)
				base.setProtocol(provider.getProtocol());
			if (provider.getSensorProtocolConfigId() >= 0)
				base.setSensorProtocolConfigId(provider.getSensorProtocolConfigId());
		}
		postEvent(payload);
	}

	/** Hands an event to the host. */
	protected void postEvent(ISourcePayload payload) {
		if (payload instanceof SourcePayloadBase && ((SourcePayloadBase) payload).getSourceName() == null)
			((SourcePayloadBase) payload).setSourceName(name);
		eventSink.accept(payload);
	}

	protected List<SourceProvider> getProviders() { return providers; }

	protected ILogger getLogger() { return LoggerFactory.getLogger(getClass()); }

	public String getProtocolName() { return getClass().getSimpleName(); }

	public String getDisplayText() { return getProtocolName(); }

	public List<DeviceProtocol> getDeviceProtocolList() {
		return Collections.singletonList(DeviceProtocol.getByName(getProtocolName()));
	}

	public List<String> getDeviceProtocolNameList() {
		return Collections.singletonList(getProtocolName());
	}
}
