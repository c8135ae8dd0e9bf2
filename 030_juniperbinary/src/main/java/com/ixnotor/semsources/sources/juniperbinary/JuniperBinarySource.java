package com.ixnotor.semsources.sources.juniperbinary;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class JuniperBinarySource extends Source {

	public static final String DISPLAY_TEXT = "Juniper Security Binary Log Collector";
	/**
	 * Must match the name the provider looks up in DeviceProtocol.getByName, or the two will refer
	 * to different protocols.
	 */
	public static final String PROTOCOL_NAME = "Juniper Binary";
	
	/**
	 * Returns a list containing a single element - the protocol instance for
	 * the Juniper Binary protocol.
	 * 
	 * @return a list containing the Juniper Binary protocol instance
	 */
	public List<DeviceProtocol> getDeviceProtocolList() {
		List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
		arrProto.add(DeviceProtocol.getByName(PROTOCOL_NAME));
		return arrProto;
	}

	public String getDisplayText() {
		return DISPLAY_TEXT;
	}

	/**
	 * Get the name of our protocol
	 * 
	 * @return the name of the protocol we can parse
	 */
	public String getProtocolName() {
		return PROTOCOL_NAME;
	}

	/**
	 * Get a list of the supported protocol names to associate with this source
	 * 
	 * @return a list containing the protocols name we can parse
	 */
	public List<String> getDeviceProtocolNameList() {
		List<String> arrProto = new ArrayList<String>();
		arrProto.add(PROTOCOL_NAME);
		return arrProto;
	}

	protected SourceProvider createProvider(SourceProviderInfo providerInfo) throws Exception {
		// Each call builds a new provider and hands it the properties before the framework
		// configures it.
		SourceProvider currentProvider = new JuniperBinaryProvider();
		currentProvider.setParameters(providerInfo.getProperties());
		return currentProvider;
	}

}
