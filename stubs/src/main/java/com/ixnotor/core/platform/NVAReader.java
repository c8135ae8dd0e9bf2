/* Stand-in for the host platform: the appliance's settings file; here the host settings host.nva.<key>. */
package com.ixnotor.core.platform;

import host.HostSettings;

public class NVAReader {
	public static String getProperty(String key, String defaultValue) {
		return HostSettings.get("host.nva." + key, defaultValue);
	}
}
