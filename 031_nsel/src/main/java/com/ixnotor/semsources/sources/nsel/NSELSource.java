/*
 * Registers the NSEL source type under a single protocol name and display text. It creates one
 * NSELProvider per configured source and hands that provider the source's properties, from which
 * the provider reads the collector port and address.
 */
package com.ixnotor.semsources.sources.nsel;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class NSELSource extends Source
{
	// Constants ===============================================================

	public static final String DISPLAY_TEXT = "Cisco NSEL NetFlowV9";
	public static final String PROTOCOL_NAME = "Cisco NSEL";

	// Public interface ========================================================

	public String getProtocolName()
	{
		return PROTOCOL_NAME;
	}

	public String getDisplayText()
	{
		return DISPLAY_TEXT;
	}

	public List<DeviceProtocol> getDeviceProtocolList()
	{
		final List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
		// Both protocol lists hold exactly this one protocol.
		arrProto.add(DeviceProtocol.getByName(PROTOCOL_NAME));
		return arrProto;
	}

	public List<String> getDeviceProtocolNameList()
	{
		final List<String> arrProto = new ArrayList<String>();
		arrProto.add(PROTOCOL_NAME);
		return arrProto;
	}

	protected SourceProvider createProvider(final SourceProviderInfo providerInfo) throws Exception
	{
		final SourceProvider currentProvider = new NSELProvider();
		// The parameters must be set here because NSELProvider reads them in preExecuteConfigure.
		currentProvider.setParameters(providerInfo.getProperties());
		return currentProvider;
	}
}
