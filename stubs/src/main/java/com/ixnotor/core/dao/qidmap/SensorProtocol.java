/* Stand-in for the host platform: a sensor protocol record of the console's database, loaded by
   ISessionContext.createPersistentObject. Its fields come from the host settings
   host.sensorprotocol.<id>.<field>, as its row would from the platform's database. */
package com.ixnotor.core.dao.qidmap;

import host.HostSettings;

public class SensorProtocol {
	public static final String NAME = "SensorProtocol";
	private final int autoDiscoveryPort;

	/** Loads protocol id; a protocol with no record fails as a missing row does. */
	public SensorProtocol(long id) {
		String port = HostSettings.get("host.sensorprotocol." + id + ".autoDiscoveryPort");
		if (port == null)
			throw new IllegalStateException("no sensor protocol " + id + " (host.sensorprotocol." + id + ".autoDiscoveryPort)");
		autoDiscoveryPort = Integer.parseInt(port);
	}

	public int getAutoDiscoveryPort() { return autoDiscoveryPort; }
}
