/* Stand-in for the host platform: the event object a provider hands to postEvent. */
package com.ixnotor.sem.types;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class SourcePayloadBase implements ISourcePayload {
	private byte[] data;
	private DeviceProtocol protocol;
	private InetAddress source;
	private String sourceName;
	private long sensorProtocolConfigId = -1;

	public SourcePayloadBase(byte[] data, DeviceProtocol protocol, InetAddress source) {
		this.data = data;
		this.protocol = protocol;
		this.source = source;
	}

	public byte[] getData() { return data; }
	public DeviceProtocol getProtocol() { return protocol; }
	public void setProtocol(DeviceProtocol protocol) { this.protocol = protocol; }
	public InetAddress getSource() { return source; }
	public void setSource(InetAddress source) { this.source = source; }
	public String getSourceName() { return sourceName; }
	public void setSourceName(String sourceName) { this.sourceName = sourceName; }
	public long getSensorProtocolConfigId() { return sensorProtocolConfigId; }
	public void setSensorProtocolConfigId(long id) { sensorProtocolConfigId = id; }

	/** The payload's text. */
	public String toString() { return data == null ? "" : new String(data, StandardCharsets.UTF_8); }
}
