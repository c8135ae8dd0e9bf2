/*
 * Plugs the SOAP provider into the source framework. createProvider builds a TEMSOAPProvider and
 * passes it the provider info's properties. The two protocol list methods both report the single
 * PROTOCOL_NAME.
 */
package com.ixnotor.semsources.sources.temsoap;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class TEMSOAPSource
	extends Source
{
	protected String 
		PROTOCOL_NAME = "IBMTivoliEndpointManagerSOAP";

	protected String 
		DISPLAY_TEXT = "IBMTivoliEndpointManagerSOAP";
	
	public TEMSOAPSource() 
	{
		super();
	}

	@Override
	protected SourceProvider 
		createProvider(
				SourceProviderInfo providerInfo)
			throws Exception
	{
		SourceProvider currentProvider = new TEMSOAPProvider();
        // The provider's preExecuteConfigure later reads its port, address, credentials and wait
        // time from these parameters by key.
        currentProvider.setParameters( providerInfo.getProperties() );
        return currentProvider;
	}

	
	@Override
	public List<DeviceProtocol> 
	    getDeviceProtocolList()
	{
	    List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
	    // The list always holds exactly one entry: whatever DeviceProtocol.getByName returns for
	    // PROTOCOL_NAME.
	    arrProto.add(DeviceProtocol.getByName(PROTOCOL_NAME));
	    return arrProto;
	}

	@Override
	public List<String> 
		getDeviceProtocolNameList() 
	{
	    List<String> arrProto = new ArrayList<String>();
	    arrProto.add(PROTOCOL_NAME);
	    return arrProto;
	}

	@Override
	public String 
	    getDisplayText()
	{
	    return DISPLAY_TEXT;
	}

	public String
		getProtocolName() 
	{
	    return this.PROTOCOL_NAME;
	}
}
