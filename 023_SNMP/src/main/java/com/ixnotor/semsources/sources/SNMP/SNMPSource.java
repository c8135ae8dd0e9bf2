package com.ixnotor.semsources.sources.SNMP;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.log.Log4jLogFactory;
import org.snmp4j.log.LogFactory;

public class SNMPSource extends Source {
	/*
	 * The DISPLAY_TEXT string will be displayed in the map in the config
	 * interface that associates an arbitrary string with this source type.
	 */
	public static final String DISPLAY_TEXT = "SNMP";

	/**
	 * Returns the protocol name.
	 */
	@Override
	public String getProtocolName() {
		return "SNMPv1";
	}

	/**
	 * Returns the display text.
	 */
	@Override
	public String getDisplayText() {
		return DISPLAY_TEXT;
	}

	/**
	 * Returns the supported device protocols.
	 */
	@Override
	public List<DeviceProtocol> getDeviceProtocolList() {
		List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
		arrProto.add(DeviceProtocol.SNMPv1);
		arrProto.add(DeviceProtocol.SNMPv2);
		arrProto.add(DeviceProtocol.SNMPv3);
		return arrProto;
	}

	/**
	 * Returns the names of the supported device protocols.
	 */
	@Override
	public List<String> getDeviceProtocolNameList() {
		List<String> arrProto = new ArrayList<String>();
		arrProto.add("SNMPv1");
		arrProto.add("SNMPv2");
		arrProto.add("SNMPv3");
		return arrProto;
	}

	/*
	 * Use createProvider() to initiate and configure your components.
	 */
	@Override
	protected SourceProvider createProvider(SourceProviderInfo _providerInfo)
			throws Exception {
		SourceProvider currentProvider = new SNMPProvider();
		currentProvider.setParameters(_providerInfo.getProperties());
		return currentProvider;
	}

	/*
	 * lets us override the default logging level for snmp sources 
	 */
    @Override
    protected void afterInitFrameworks(String name, SystemObject myMgr,
		    					       ConfigurationManager configMgr, EmmlConfig cfg) {
		super.afterInitFrameworks(name, myMgr, configMgr, cfg);
		
	    String Snmp4jDebuggingEnabled = (String) cfg.getParmObject("Snmp4jDebuggingEnabled", 0);
	    try{
		    if( Snmp4jDebuggingEnabled != null ){
		    	boolean enabled = Boolean.parseBoolean(Snmp4jDebuggingEnabled);
		    	if(enabled)
		    		LogFactory.setLogFactory(new Log4jLogFactory());
		    	else
		    		LogFactory.setLogFactory(new LogFactory());
		    }else{
		    	LogFactory.setLogFactory(new LogFactory());
		    }
	    }catch(Exception e){
	    	getLogger().error("Unable to parse value for Snmp4jDebuggingEnabled, defaulting to false.",e );
	    }
    }
}
