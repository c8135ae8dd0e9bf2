/* Stand-in for the host platform: one configured device (log source) handed to Source.createProvider. */
package com.ixnotor.semsources.sources.base;

import java.util.HashMap;
import java.util.Map;

public class SourceProviderInfo {
	private final Map<String, String> properties = new HashMap<String, String>();

	public Map<String, String> getProperties() { return properties; }
	public String getProperty(String key) { return properties.get(key); }
	public void setProperty(String key, String value) { properties.put(key, value); }
	public void addProperty(String key, String value) { properties.put(key, value); }
}
