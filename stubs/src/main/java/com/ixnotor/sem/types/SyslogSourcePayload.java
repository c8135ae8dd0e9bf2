/* Stand-in for the host platform: a syslog event; its data is the raw bytes (or text) received. */
package com.ixnotor.sem.types;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class SyslogSourcePayload extends SourcePayloadBase {
	public SyslogSourcePayload(Object data) {
		super(data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8),
				DeviceProtocol.SYSLOG, null);
	}

	public SyslogSourcePayload(byte[] data, DeviceProtocol protocol, InetAddress source) {
		super(data, protocol, source);
	}
}
