/* Stand-in for the host platform: the platform's registry of device protocols. A name not yet known is registered on its
   first lookup under the next free id, as the platform does when a protocol is installed. */
package com.ixnotor.sem.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceProtocol {
	private static final Map<String, DeviceProtocol> BY_NAME = new LinkedHashMap<String, DeviceProtocol>();

	public static final DeviceProtocol SYSLOG = getByName("Syslog");
	public static final DeviceProtocol JDBC = getByName("JDBC");
	public static final DeviceProtocol LEA = getByName("LEA");
	public static final DeviceProtocol SDEE = getByName("SDEE");
	public static final DeviceProtocol SNMPv1 = getByName("SNMPv1");
	public static final DeviceProtocol SNMPv2 = getByName("SNMPv2");
	public static final DeviceProtocol SNMPv3 = getByName("SNMPv3");

	private final int id;
	private final String name;

	private DeviceProtocol(int id, String name) { this.id = id; this.name = name; }

	public static synchronized DeviceProtocol getByName(String name) {
		if (name == null)
			return null;
		DeviceProtocol protocol = BY_NAME.get(name);
		if (protocol == null) {
			protocol = new DeviceProtocol(BY_NAME.size(), name);
			BY_NAME.put(name, protocol);
		}
		return protocol;
	}

	public static synchronized DeviceProtocol getById(int id) {
		for (DeviceProtocol protocol : BY_NAME.values())
			if (protocol.id == id)
				return protocol;
		return null;
	}

	public static synchronized DeviceProtocol[] getProtocols() {
		List<DeviceProtocol> all = new ArrayList<DeviceProtocol>(BY_NAME.values());
		return all.toArray(new DeviceProtocol[all.size()]);
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String toString() { return name; }
}
