package com.ixnotor.semsources.sources.SDEE.extension;

import com.ixnotor.semsources.sources.SDEE.extension.rdep.RDEPProviderExtension;

import java.util.Map;

/** Builds the vendor extension for a provider's settings; RDEP is the one dialect there is. */
public class SDEEExtensionFactory {

	public static ISDEEProviderExtension createVendorExtension(Map<String, String> params) {
		ISDEEProviderExtension extension = new RDEPProviderExtension();
		extension.setParameters(params);
		return extension;
	}
}
