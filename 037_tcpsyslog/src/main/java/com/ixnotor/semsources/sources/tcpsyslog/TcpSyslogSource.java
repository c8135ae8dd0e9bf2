/*
 * Builds the TCP syslog listener and reports its connection counters. afterInitFrameworks parses
 * source-level settings into fields. beforeConnect calls createProvider only when no provider
 * exists yet. createProvider copies those fields into any property the provider info lacks, then
 * keeps the provider as the delegate for the counter getters. Settings parsed in
 * afterInitFrameworks therefore reach only providers created after it runs.
 */
package com.ixnotor.semsources.sources.tcpsyslog;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.ISourcePayload;
import com.ixnotor.sem.types.SyslogSourcePayload;
import com.ixnotor.semsources.sources.base.ISourceConfigChange;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.Collections;
import java.util.List;

public class TcpSyslogSource extends Source implements TcpSyslogMBean {
	
	private int configuredPort = 514;
	private int configuredBuffer = 2048;
	private int configuredConnections = 256;
	private int maxConnectionsPerHost = 10;
	private int configuredLoggingThreshold = 360;
	private long readTimeout = 15 * 60; // 15 minutes, in seconds as the provider reads it
	private List<DeviceProtocol> protocols;
	private TcpSyslogProvider mBeanDelegate = null;

	public TcpSyslogSource() {
	}
	
	/**
	 * Only absent properties are filled, so values already in info override the source-level
	 * settings. Each value is passed as a string because the provider parses it itself.
	 */
	@Override
	protected SourceProvider createProvider(SourceProviderInfo info) throws Exception
    {
		// add any missing parameters to the provider info object
        if(info.getProperty("bindPort") == null)
            info.getProperties().put("bindPort", String.valueOf(configuredPort));
        // The provider allocates one direct buffer of this size per connection. Longer messages
        // are split into several events.
        if(info.getProperty("bufferSize") == null)
            info.getProperties().put("bufferSize", String.valueOf(configuredBuffer));
        if(info.getProperty("maxConnections") == null)
            info.getProperties().put("maxConnections", String.valueOf(configuredConnections));
        // The provider does not count loopback connections toward this per-host limit.
        if (info.getProperty("maxConnectionsPerHost") == null) {
        	info.getProperties().put("maxConnectionsPerHost", String.valueOf(maxConnectionsPerHost));
        }
        // No configuration parameter sets this. The provider multiplies it by 1000, so with 360 it
        // logs refused connections at info level at most once every 360 seconds.
        if (info.getProperty("loggingRefusedConnectionsThreshold") == null) {
        	info.getProperties().put("loggingRefusedConnectionsThreshold", String.valueOf(configuredLoggingThreshold));
        }
        if(info.getProperty("readTimeout") == null) {
        	info.getProperties().put("readTimeout", String.valueOf(readTimeout));
        }
        TcpSyslogProvider provider = new TcpSyslogProvider();
        provider.setParameters(info.getProperties());
        // Each call replaces the delegate, so only the most recently created provider backs the
        // counter getters.
        mBeanDelegate = provider;
        return provider;
    }

	@Override
	public List<DeviceProtocol> getDeviceProtocolList() {
		return protocols;
	}

	@Override
	public String getDisplayText() {
		return "TcpSyslogSource(0.0.0.0/" + String.valueOf(configuredPort) + ")";
	}

	@Override
	public String getProtocolName() {
		return "Syslog";
	}

	@Override
	protected void afterInitFrameworks(String name, SystemObject myMgr,
			ConfigurationManager configMgr, EmmlConfig cfg) {
		super.afterInitFrameworks(name, myMgr, configMgr, cfg);
		// getDeviceProtocolList returns null until this line has run.
		protocols = Collections.singletonList(DeviceProtocol.getByName("Syslog"));
		// These parameter names map to the provider properties bindPort, bufferSize,
		// maxConnections, maxConnectionsPerHost and readTimeout.
		String strPort = (String)cfg.getParmObject("Port", 0);
        String strBuff = (String)cfg.getParmObject("MaxPayload", 0);
        String strConn = (String)cfg.getParmObject("Connections", 0);
        String strConnPerHost = (String)cfg.getParmObject("MaxConnectionsPerHost", 0);
        String strReadTimeout = (String)cfg.getParmObject("ReadTimeout", 0);

        // One try covers every parse, so the first bad value stops all later ones. For example,
        // Port "abc" leaves the port at 514, and valid MaxPayload or Connections values after it
        // are also skipped.
        try
        {
            if(strPort != null)
                configuredPort = Integer.parseInt(strPort);
            if(strBuff != null)
                configuredBuffer = Integer.parseInt(strBuff);
            if(strConn != null)
                configuredConnections = Integer.parseInt(strConn);
            if(strConnPerHost != null)
            	maxConnectionsPerHost = Integer.parseInt(strConnPerHost); 
            if(strReadTimeout != null)
            	readTimeout = Long.parseLong(strReadTimeout);
        }
        catch(Exception e)
        {
            getLogger().error("unable to parse configuration values for port and buffer size", e);
        }
	}

	@Override
	public ISourcePayload createPayload(Object _data) {
		return new SyslogSourcePayload(_data);
	}
	
	@Override
	protected void beforeConnect() {
		super.beforeConnect();
		
		// When no provider exists, a default listener is created with database and protocol ids
		// "0". If that fails, the error is logged and the source runs without a provider.
		if(getProviders().isEmpty())
        {
            SourceProviderInfo info = new SourceProviderInfo();
            info.addProperty("DatabaseId", "0");
            info.addProperty("ProtocolId", "0");
            try
            {
                SourceProvider provider = createProvider(info);
                getProviders().add(provider);
            }
            catch(Exception e)
            {
                getLogger().error("unable to start default syslog listener", e);
            }
        }
	}
	
	/**
	 * Config changes are ignored. Settings only take effect when a provider is created.
	 */
	@Override
	public void onProviderConfigChanged(SourceProviderInfo _info, ISourceConfigChange.ProviderChangeType changeType) {
	}
	
	@Override
	public int getAcceptedConnections() { return mBeanDelegate!=null?mBeanDelegate.getAcceptedConnections():0; }
	public int getClosedConnections() { return mBeanDelegate!=null?mBeanDelegate.getClosedConnections():0; }
	public int getCurrentConnections() { return mBeanDelegate!=null?mBeanDelegate.getCurrentConnections():0; }
	public int getDroppedConnections() { return mBeanDelegate!=null?mBeanDelegate.getDroppedConnections():0; }
	public int getTimedOutConnections() { return mBeanDelegate!=null?mBeanDelegate.getTimedOutConnections():0; }

}
