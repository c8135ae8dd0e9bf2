/*
 * Builds the OPSEC LEA event source: after framework initialization it reads the port, verbosity
 * flag and retry interval from the configuration, and each LEAProvider it creates gets those
 * values as string parameters on top of the provider properties. Incoming data is wrapped as
 * syslog payloads. createProvider copies whatever the fields hold when it is called. The
 * configured values therefore reach a provider only if afterInitFrameworks has already run with a
 * non-null config.
 */
package com.ixnotor.semsources.sources.LEA;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.eventgnosis.util.Util;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.ISourcePayload;
import com.ixnotor.sem.types.SyslogSourcePayload;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Event source for LEA input to QRadar.
 */
public class LEASource extends Source {
	private boolean bOPSECVerbose = false;
	private int nQRadarPort = 18184;
	/**
	 * Stays 0 until afterInitFrameworks sets it, because it has no initializer.
	 */
	private int nRetryTimeoutInterval;
	
	public static final String DISPLAY_TEXT = "OPSEC LEA";
	public static final int RETRY_TIMEOUT_INTERVAL_DEFAULT = 10000;

	@Override
	public String getProtocolName() {
		return "LEA";
	}
	
	@Override
	public String getDisplayText() {
		return DISPLAY_TEXT;
	}

	@Override
	public List<DeviceProtocol> getDeviceProtocolList() {
		List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
		arrProto.add(DeviceProtocol.LEA);
		return arrProto;
	}

	@Override
	protected SourceProvider createProvider(SourceProviderInfo _providerInfo)
			throws Exception {
		SourceProvider currentProvider = new LEAProvider();
		currentProvider.setParameters(_providerInfo.getProperties());

		// The flag travels as the text "true" or "false", and the numbers as decimal strings.
		currentProvider.setParameter("opsec_verbose", (bOPSECVerbose ? "true" : "false"));
		currentProvider.setParameter("port", Integer.toString(nQRadarPort));
		currentProvider.setParameter("retry_timeout_interval", Integer.toString(nRetryTimeoutInterval));
		return currentProvider;
	}

	@Override
	public ISourcePayload createPayload(Object payloadData) {
		return new SyslogSourcePayload(payloadData);
	}
	
	@Override
	public void afterInitFrameworks(String name, SystemObject myMgr, 
			ConfigurationManager configMgr, EmmlConfig eCfg) 
	{
		super.afterInitFrameworks(name, myMgr, configMgr, eCfg);
		if (eCfg != null) {
			nQRadarPort = Util.strToInt((String)eCfg.getParmObject("Port", 0));
			// Any nonzero integer turns verbose mode on, so "1" or "5" both enable it.
			bOPSECVerbose = Util.strToInt((String)eCfg.getParmObject("OPSECVerbose", 0)) != 0;
			// The retry interval is read from the parameter named "Number", in milliseconds.
			nRetryTimeoutInterval = Util.strToInt((String)eCfg.getParmObject("Number", 0));
			// Anything under 2000 falls back to the default. A configured 1500 becomes 10000,
			// while 2000 is kept.
			if (nRetryTimeoutInterval < 2 * 1000) {
				getLogger().info("The disconnect/retry timeout interval was not set or was set too low. Using default of %d msec", 
						RETRY_TIMEOUT_INTERVAL_DEFAULT);
				nRetryTimeoutInterval = RETRY_TIMEOUT_INTERVAL_DEFAULT;
			}
		}
	}

}
