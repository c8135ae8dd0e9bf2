/* Stand-in for the host platform: one configured device of a source. The host runs it as a thread:
   preExecuteConfigure once, execute again and again until shouldStop, then postExecuteCleanup.
   Its events go through its Source to the host. */
package com.ixnotor.semsources.sources.base;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.ProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public abstract class SourceProvider extends Thread implements SourceProviderMBean, ISourceEventSink {
	private Map<String, String> parameters = new HashMap<String, String>();
	private IProviderSystemStatus systemStatus = new ProviderSystemStatus();
	private volatile boolean stop;
	private volatile long lastEventTime;
	private volatile ProviderStatus status = ProviderStatus.STARTING;
	private Map<String, Long> hostnameToDeviceIdMap = new HashMap<String, Long>();
	private Source source;
	private DeviceProtocol protocol;
	protected IHeartbeatGenerator heartbeatGenerator;

	protected void preExecuteConfigure() throws Exception { }

	/** One idle round: waits a moment, so that subclasses calling super.execute() do not spin. */
	protected void execute() throws Exception { Thread.sleep(100); }

	protected void postExecuteCleanup() throws Exception { }

	/** The default heartbeat: the provider waits a second between two passive checks. */
	protected IHeartbeatGenerator createHeartbeatGenerator() {
		return new IHeartbeatGenerator() {
			public int getPassiveWaitInterval() { return 1000; }
			public boolean update() { return true; }
		};
	}

	public void run() {
		heartbeatGenerator = createHeartbeatGenerator();
		try {
			preExecuteConfigure();
			updateStatus(ProviderStatus.RUNNING);
			while (!shouldStop())
				execute();
		} catch (InterruptedException e) {
			getLogger().debug("provider " + getProviderName() + " interrupted");
		} catch (Throwable t) {
			getLogger().error("provider " + getProviderName() + " failed", t);
			getSystemStatus().addStatus(StatusType.ERROR, String.valueOf(t));
		} finally {
			try {
				postExecuteCleanup();
			} catch (Throwable t) {
				getLogger().error("provider " + getProviderName() + " cleanup failed", t);
			}
			updateStatus(ProviderStatus.STOPPED);
		}
	}

	protected ILogger getLogger() { return LoggerFactory.getLogger(getClass()); }

	public String getParameter(String key) { return parameters.get(key); }
	public Map<String, String> getParameters() { return parameters; }
	public void setParameters(Map<String, String> parameters) { this.parameters = parameters; }
	public void setParameter(String key, String value) { parameters.put(key, value); }

	public IProviderSystemStatus getSystemStatus() { return systemStatus; }
	void setSystemStatus(IProviderSystemStatus status) { systemStatus = status; }
	protected void addSystemStatus(StatusType type, String message) { systemStatus.addStatus(type, message); }

	protected boolean shouldStop() { return stop; }
	protected void shouldStop(boolean wantStop) { stop = wantStop; }

	/** Asks the provider to stop; the host then waits for its thread. */
	public void disconnect() {
		shouldStop(true);
	}

	public String getProviderName() {
		String name = getParameter("DeviceName");
		return name != null ? name : getName();
	}

	public String getDisplayText() { return getProviderName(); }

	/** The sensor protocol config id (parameter SensorProtocolConfigId), or -1 when it has none. */
	public long getSensorProtocolConfigId() {
		String id = getParameter("SensorProtocolConfigId");
		return id == null ? -1 : Long.parseLong(id);
	}

	public void setSensorProtocolConfigId(long id) { setParameter("SensorProtocolConfigId", String.valueOf(id)); }

	public DeviceProtocol getProtocol() { return protocol; }
	public long getLastEventTime() { return lastEventTime; }
	public ProviderStatus getStatus() { return status; }
	protected void updateStatus(ProviderStatus status) { this.status = status; }
	public Map<String, Long> getHostnameToDeviceIdMap() { return hostnameToDeviceIdMap; }
	public void setHostnameToDeviceIdMap(Map<String, Long> map) { hostnameToDeviceIdMap = map; }

	/** Hands raw event bytes from the given device address to the source. */
	protected void postEvent(byte[] data, InetAddress address) {
		lastEventTime = System.currentTimeMillis();
		source.postEvent(data, address, this);
	}

	/** Hands a payload to the host. */
	protected void postEvent(SourcePayloadBase payload) {
		lastEventTime = System.currentTimeMillis();
		if (payload.getProtocol() == null)
			payload.setProtocol(protocol);
		source.postEvent(payload);
	}

	/** Called by the host when it starts the provider for its source. */
	void attach(Source source, DeviceProtocol protocol) {
		this.source = source;
		if (this.protocol == null)
			this.protocol = protocol;
	}
}
