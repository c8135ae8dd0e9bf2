package com.ixnotor.semsources.sources.tlssyslog;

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
 * Source for syslog events received over TLS.
 *
 */
public class TLSSyslogSource extends Source{
	protected String DISPLAY_TEXT = "TLSSyslog";
	protected String PROTOCOL_NAME = "TLSSyslog";

	public String getDisplayText() {
		return DISPLAY_TEXT ;
	}

	public String getProtocolName(){
		return PROTOCOL_NAME;
	}

	public List<DeviceProtocol> getDeviceProtocolList() {
		List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
		arrProto.add(DeviceProtocol.getByName(PROTOCOL_NAME));
		return arrProto;
	}

	public List<String> getDeviceProtocolNameList() {
		List<String> arrProto = new ArrayList<String>();
		arrProto.add(PROTOCOL_NAME);
		return arrProto;
	}

	@Override
	protected SourceProvider createProvider(SourceProviderInfo info)
			throws Exception {
		TLSSyslogProvider provider =  new TLSSyslogProvider();
		// The provider keeps the parameters that onProviderConfigChanged later compares with new
		// properties.
		provider.setParameters(info.getProperties());
		return provider;
	}

	/**
	 * Create the payload object.
	 * 
	 * @param _data The payload queue data. Type may vary depending on implementation.
	 * 
	 * @return A new payload object for encapsulation by a payload wrapper.
	 */
	public ISourcePayload createPayload(Object _data) {
		return new SyslogSourcePayload(_data);
	}

	public void postEvent(byte[] _data, InetAddress _addr, SourceProvider _provider) {
		SourcePayloadBase payload = (SourcePayloadBase)createPayload(_data);
		payload.setSource(_addr);
		// Payloads are tagged as plain SYSLOG, not with this source's TLSSyslog protocol name.
		payload.setProtocol(DeviceProtocol.SYSLOG);

		long lProtocolConfigId = _provider.getSensorProtocolConfigId();
		// A negative id means the provider had none, so the payload is posted without one.
		if (lProtocolConfigId >= 0) {
			payload.setSensorProtocolConfigId(lProtocolConfigId);
		} else {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("postEvent not setting protocol config id because according to provider %s it wasn't available.", new Object[] { _provider.getProviderName()});
			}
		}

		postEvent(payload);
	}
	
	@Override
	public void onProviderConfigChanged(SourceProviderInfo _info, ISourceConfigChange.ProviderChangeType _nChangeType) {
		// If no active sensor device uses this config any more, treat the change as a delete.
		ISessionContext sess = null;	
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Only devices that are enabled, deployed and have a component id other than -1 count as
		// using the config.
		String activeQuery = new String("SELECT * FROM sensordevice WHERE eccomponentid != -1 AND deviceenabled=true AND deployed=true AND spconfig=?");
		
		try {
			sess = (FrameworksContext.getInstance().createSessionContext());
			sess.beginDatabaseRead();
			conn = sess.getHibernateSession().connection();
			ps = conn.prepareStatement(activeQuery);
			// A DatabaseId that does not parse as a long is caught below, logged, and leaves the
			// change type unchanged.
			ps.setLong(1, Long.parseLong(_info.getProperty("DatabaseId")));
			rs = ps.executeQuery();
			// With no active device row the change becomes DELETE; if the query fails, the change
			// type is left as received.
			if(rs.next() == false) _nChangeType = ISourceConfigChange.ProviderChangeType.DELETE;
		}		
		catch(Exception e) {
			getLogger().error("An error occurred attempting to check for active sensordevices using spconfig "+
					_info.getProperty("DatabaseId"), e);
		}
		finally {
			Utils.closeQuietly(rs);
			Utils.closeQuietly(ps);
			if (sess != null) {
				sess.endDatabaseRead();
				FrameworksContext.getInstance().destroySessionContext(sess);
			}
		}
		
		// Find the existing provider for this config
		SourceProvider providerCurrent = null;
		// The provider list is locked while it is scanned, and the first provider with a matching
		// DatabaseId is used.
		synchronized (getProviders()) {
			for (SourceProvider provider : getProviders()) {
				if (provider.getParameter("DatabaseId").equals(_info.getProperty("DatabaseId"))) {
					providerCurrent = provider;
					break;
				}
			}
		}
		
		// On an update of a known provider, only notify if a listener setting has changed
		if(_nChangeType.equals(ISourceConfigChange.ProviderChangeType.UPDATE) && providerCurrent != null) {
			// Only the four listener settings below are compared; an UPDATE of a known provider
			// that changes any other property is not passed on.
			boolean protocolConfigChanged = false;
			
			// Check if the listener port has changed on the provider
			if(providerCurrent.getParameter("tlsListenPort").equals(
					_info.getProperty("tlsListenPort")) != true) {
				protocolConfigChanged = true;
			}
			// Check max payload size
			else if(providerCurrent.getParameter("maxPayloadSize").equals(
					_info.getProperty("maxPayloadSize")) != true) {
				protocolConfigChanged = true;
			}
			// Check max connections size
			else if(providerCurrent.getParameter("maxConnections").equals(
					_info.getProperty("maxConnections")) != true) {
				protocolConfigChanged = true;
			}
			// Check the socket timeout size
			else if(providerCurrent.getParameter("socketIdleTimeout").equals(
					_info.getProperty("socketIdleTimeout")) != true) {
				protocolConfigChanged = true;
			} 
			
			if(protocolConfigChanged) {
				// Listener settings have changed, notify as usual
				super.onProviderConfigChanged(_info,  _nChangeType);
			}
		}
		// Not an update of a known provider, notify as usual
		else {
			// DELETE, ADD, and an UPDATE with no matching provider always reach the base class.
			super.onProviderConfigChanged(_info, _nChangeType);
		}
	}
}
