/* Stand-in for the host platform: the console's log source (sensor device) form: its values and its session. */
package com.ixnotor.sem.ui.semservices;

import com.ixnotor.frameworks.session.ISessionContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class SensorDeviceForm {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final ISessionContext session;
	private String deviceIdentifier;
	private String protocolId;
	private String protocolConfigId;
	private boolean newObject = true;

	public SensorDeviceForm(ISessionContext session) { this.session = session; }

	public Map<String, Object> getValues() { return values; }

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public void setValue(String key, String value) { values.put(key, value); }

	public ISessionContext getSessionContext() { return session; }

	public boolean isNewObject() { return newObject; }
	public void setNewObject(boolean newObject) { this.newObject = newObject; }
	public String getDeviceIdentifier() { return deviceIdentifier; }
	public void setDeviceIdentifier(String deviceIdentifier) { this.deviceIdentifier = deviceIdentifier; }
	public String getProtocolId() { return protocolId; }
	public void setProtocolId(String protocolId) { this.protocolId = protocolId; }
	public String getProtocolConfigId() { return protocolConfigId; }
	public void setProtocolConfigId(String protocolConfigId) { this.protocolConfigId = protocolConfigId; }
}
