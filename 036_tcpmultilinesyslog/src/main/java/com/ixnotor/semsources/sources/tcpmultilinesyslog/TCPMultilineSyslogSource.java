package com.ixnotor.semsources.sources.tcpmultilinesyslog;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.ISourcePayload;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.sem.types.SyslogSourcePayload;
import com.ixnotor.semsources.sources.base.ISourceConfigChange;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Source for syslog received over TCP. It filters provider config changes so that only changes to
 * its own listener or parsing parameters restart a provider.
 */
public class TCPMultilineSyslogSource extends Source
{
    protected String DISPLAY_TEXT = "TCPMultilineSyslog";		// the display name of this source in QRadar
    protected String PROTOCOL_NAME = "TCPMultilineSyslog";		// the internal name of this protocol in QRadar
 
    /**
     * @see com.ixnotor.semsources.sources.base.Source#createProvider(com.ixnotor.semsources.sources.base.SourceProviderInfo)
     */
    protected SourceProvider createProvider(SourceProviderInfo _info) throws Exception 
    {
        TCPMultilineSyslogProvider provider = new TCPMultilineSyslogProvider();
        provider.setParameters(_info.getProperties());
        return provider;
    }
    
    /**
     * @see com.ixnotor.semsources.sources.base.Source#getDeviceProtocolList()
     */
	public List<DeviceProtocol> getDeviceProtocolList() 
	{
        List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
        
        arrProto.add(DeviceProtocol.getByName(PROTOCOL_NAME));

        return arrProto;
	}
    
    /**
     * @see com.ixnotor.semsources.sources.base.Source#getDeviceProtocolNameList()
     */
	public List<String> getDeviceProtocolNameList()
	{
        List<String> arrProto = new ArrayList<String>();

        arrProto.add(PROTOCOL_NAME);

        return arrProto;
	}
    
	/**
	 * @see com.ixnotor.semsources.sources.base.Source#getDisplayText()
	 */
	public String getDisplayText() 
	{
		return DISPLAY_TEXT;
	}
    
	/**
	 * @see com.ixnotor.semsources.sources.base.Source#getProtocolName()
	 */
	public String getProtocolName() 
	{
		return PROTOCOL_NAME;
	}
    
    /** 
     * @see com.ixnotor.semsources.sources.base.Source#createPayload(java.lang.Object)
     */
    public ISourcePayload createPayload(Object _data)
    {
        return new SyslogSourcePayload(_data);
    }
    
    /**
     * Create a syslog payload and post it to the writer for storage
     * @param _data The payload data
     * @param _addr The address that the syslog was received from
     * @param _provider The source provider handling the device
     */
    public void postEvent(byte[] _data, InetAddress _addr, SourceProvider _provider )
    {   
        SourcePayloadBase payload = (SourcePayloadBase) createPayload(_data);
        payload.setSource(_addr);
        // The payload is tagged as SYSLOG, not with this source's PROTOCOL_NAME.
        payload.setProtocol(DeviceProtocol.SYSLOG);
        
        long lProtocolConfigId = _provider.getSensorProtocolConfigId();
        // A negative id means the provider had none, so the payload is posted without one.
        if(lProtocolConfigId >= 0) 
        { 
        	payload.setSensorProtocolConfigId(lProtocolConfigId);
        } 
        else if(getLogger().isDebugEnabled()) 
        { 
        	getLogger().debug(
        			"postEvent not setting protocol config id because according to provider %s it wasn't available.",
        			new Object[]{_provider.getProviderName()}
        	);
        }
        
        postEvent(payload);
    }
    
    /**
     * A DELETE passes through unchanged. An UPDATE is rewritten to DELETE when no deployed,
     * enabled device uses this config. Otherwise an UPDATE reaches super only if one of the listed
     * parameters differs.
     */
    @Override
	public void onProviderConfigChanged(SourceProviderInfo _info, ISourceConfigChange.ProviderChangeType _nChangeType)
    {
    	// wrap provider changed, to check for other config changes not contained in sensor config, that do reqire a restart
    	ISessionContext sessionContext = null;
    	Connection connection = null;
    	PreparedStatement statement = null;
    	ResultSet results = null;
    	String activeQuery = new String("SELECT * FROM sensordevice WHERE eccomponentid != -1 AND deviceenabled=true AND deployed=true AND spconfig=?");
    	
    	try 
    	{
    		sessionContext = FrameworksContext.getInstance().createSessionContext();
    		sessionContext.beginDatabaseRead();
    		connection = sessionContext.getHibernateSession().connection();
    		
    		statement = connection.prepareStatement(activeQuery);
    		// DatabaseId must parse as a long. A NumberFormatException is caught below and leaves
    		// the change type as received.
    		statement.setLong(1, Long.parseLong(_info.getProperty("DatabaseId")));
    		
    		results = statement.executeQuery();
    		
    		// Only whether any row exists matters; the columns are never read.
    		if(results.next() == false) 
    		{ 
    			// if no deployed devices are assigned to this sp config, return delete to bypass restart
    			_nChangeType = ISourceConfigChange.ProviderChangeType.DELETE;
    		}
    	} 
    	catch(Exception e) 
    	{
    		// On any failure the change type is left as received, so normal handling continues.
    		getLogger().error("An error occurred attempting to check for active sensordevices using spconfig " + _info.getProperty("DatabaseId"), e);
    	}
    	finally 
    	{
    		Utils.closeQuietly(results);
    		Utils.closeQuietly(statement);
    		if(sessionContext != null)
    		{
    			sessionContext.endDatabaseRead();
    			FrameworksContext.getInstance().destroySessionContext(sessionContext);
    		}
    	}
    	
    	// see if we can get the current config provider corresponding to the information received
    	// in case we want to compare properties
    	SourceProvider providerCurrent = null;
    	// The lock is held while iterating, so this does not overlap with other code that locks
    	// the same collection.
    	synchronized(getProviders()) {
    		for(SourceProvider provider : getProviders()) {
    			// The first provider with the same DatabaseId is taken as the current one.
    			if(provider.getParameter("DatabaseId").equals(_info.getProperty("DatabaseId"))) 
    			{ 
    				providerCurrent = provider; 
    				break; 
    			}
    		}
    	}
    	
		// if the provider was updated and we can check current config, enforce more fine-grained change
		if(_nChangeType.equals(ISourceConfigChange.ProviderChangeType.UPDATE) && providerCurrent != null) 
		{
			boolean protocolConfigChanged = false;
			
			// The chain stops at the first differing parameter; any single difference is enough to
			// restart.
			if(!providerCurrent.getParameter("tcpMultilinePort").equals(_info.getProperty("tcpMultilinePort")))
			{
				protocolConfigChanged = true;
			}
			else if(!providerCurrent.getParameter("maxPayloadSize").equals(_info.getProperty("maxPayloadSize")))
			{
				protocolConfigChanged = true;
			}
			else if(!providerCurrent.getParameter("maxConnections").equals(_info.getProperty("maxConnections")))
			{
				protocolConfigChanged = true;
			}
			else if(!providerCurrent.getParameter("socketIdleTimeout").equals(_info.getProperty("socketIdleTimeout")))
			{
				protocolConfigChanged = true;
			}
			else if(!providerCurrent.getParameter("startRegex").equals(_info.getProperty("startRegex")))
			{
				protocolConfigChanged = true;
			}
			else if(!providerCurrent.getParameter("endRegex").equals(_info.getProperty("endRegex")))
			{
				protocolConfigChanged = true;
			}
			else if(!providerCurrent.getParameter("eventFormatter").equals(_info.getProperty("eventFormatter")))
			{
				protocolConfigChanged = true;
			}
			
			// If none of these seven parameters differ, the update is dropped. super is not
			// called, so changes to any other property do not reach the running provider.
			if(protocolConfigChanged)
			{
				// now call super
				super.onProviderConfigChanged(_info, _nChangeType);
			}
		} 
		else 
		{
			// always propagate deletes (or updates when we cannot identify the old property values...)
			super.onProviderConfigChanged(_info, _nChangeType);
		}
    }
}
