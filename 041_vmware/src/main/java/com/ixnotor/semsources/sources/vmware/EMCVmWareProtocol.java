package com.ixnotor.semsources.sources.vmware;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class EMCVmWareProtocol extends Source {

	private static List<DeviceProtocol> PROTOCOLS = new ArrayList<DeviceProtocol>();
	static {
		PROTOCOLS.add(DeviceProtocol.getByName(VmWareConfigKeys.getName()));
	}
	
	/**
	 * Create a provider and configure it with the given provider properties
	 * 
	 * @param providerInfo 
	 */
	protected SourceProvider createProvider(SourceProviderInfo providerInfo)
		throws Exception 
	{
	    SourceProvider provider = createProvider();
	    provider.setParameters(providerInfo.getProperties());
	    return provider;
	}

	/**
	 * Create a VmWareAPIProvider instance and return it
	 * 
	 * @return
	 * 		A new VmWareAPIProvider instance
	 */
	protected SourceProvider createProvider() {
		SourceProvider sp = new VmWareAPIProvider();
		return sp;
	}



	/**
	 * Returns the list of device protocols that this source exposes.
	 * 
	 * @return
	 * 		The list of protocols
	 */
	public List<DeviceProtocol> getDeviceProtocolList() {
	    return PROTOCOLS;
	}
	
	/**
	 * Returns the display name for this source
	 * 
	 * @return
	 * 		The display name
	 */
	public String getDisplayText() {
		return VmWareConfigKeys.getDisplayName();
	}

	public String getProtocolName(){
		return VmWareConfigKeys.getName();
	}

}
