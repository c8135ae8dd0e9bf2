/*
 * Plugs the multiline syslog provider into the source framework: each configured provider entry
 * becomes a UDPMultilineSyslogProvider given that entry's properties, and the source reports one
 * protocol name for device matching and display.
 */
package com.ixnotor.semsources.sources.udpmultilinesyslog;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class UDPMultilineSyslogSource extends Source {
	protected String DISPLAY_TEXT = "UDPMultilineSyslog";
	protected String PROTOCOL_NAME = "UDPMultilineSyslog";

	@Override
	protected SourceProvider createProvider(SourceProviderInfo providerInfo)
			throws Exception {

		SourceProvider currentProvider = new UDPMultilineSyslogProvider();
		// The provider's preExecuteConfigure reads listenPort, the map limits and messageIdRegex
		// from these properties.
		currentProvider.setParameters(providerInfo.getProperties());

		return currentProvider;
	}

	@Override
	public List<DeviceProtocol> getDeviceProtocolList() {
		List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
		// The lookup uses the same name that getProtocolName returns.
		arrProto.add(DeviceProtocol.getByName(PROTOCOL_NAME));
		return arrProto;
	}

	@Override
	public List<String> getDeviceProtocolNameList() {
		List<String> arrProto = new ArrayList<String>();
		arrProto.add(PROTOCOL_NAME);
		return arrProto;
	}

	@Override
	public String getDisplayText() {
		return DISPLAY_TEXT;
	}

	@Override
	public String getProtocolName() {
		return PROTOCOL_NAME;
	}	
	
}
