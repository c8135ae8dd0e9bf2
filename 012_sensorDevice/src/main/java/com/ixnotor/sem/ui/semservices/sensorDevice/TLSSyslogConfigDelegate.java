package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTLSSyslog;
import com.ixnotor.semsources.sources.tlssyslog.ITLSSyslogConfigKeys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Protocol config delegation object for configuring
 * tls syslog sources
 */
public class TLSSyslogConfigDelegate implements IProtocolConfigDelegate, ITLSSyslogConfigKeys
{
	/**
	 * Finds another TLS syslog source (protocol id 22) on the same port. The config id is excluded
	 * so that a source being edited does not count against itself.
	 */
	private final String PORT_IN_USE_QUERY = "SELECT spcp.* FROM sensorprotocolconfigparameters spcp JOIN " +
		"sensorprotocolconfig spc ON spcp.sensorprotocolconfigid = spc.id JOIN sensordevice sd ON sd.spconfig = spc.id " +
		"WHERE sd.eccomponentid != -1 AND spc.spid = 22 AND spcp.name = 'tlsListenPort' " +
		"AND spcp.value = ? AND spcp.sensorprotocolconfigid != ?";
	/**
	 * Used for a new source, which has no config id yet, so nothing is excluded.
	 */
	private final String PORT_IN_USE_QUERY_NEW_OBJECT = "SELECT spcp.* FROM sensorprotocolconfigparameters spcp JOIN " +
    	"sensorprotocolconfig spc ON spcp.sensorprotocolconfigid = spc.id JOIN sensordevice sd ON sd.spconfig = spc.id " +
    	"WHERE sd.eccomponentid != -1 AND spc.spid = 22 AND spcp.name = 'tlsListenPort' AND spcp.value = ?";
	
	private static ArrayList<Param> params = null;
	
	/** Logger instance */
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(TLSSyslogConfigDelegate.class);
	
	static
    {
		int index = 0;
		// Entries are appended in order. Hidden entries have an empty label key, and setDefaults
		// fills their values.
		params = new ArrayList<>();
		// tlsListenPort
    	params.add(index++, new Param(Param.ParamType.TEXT, "tlsListenPort",
    			"jsp.eventviewer.TLSSyslogConfig.tlsListenPort"));
    	
		params.add(index++, new Param(Param.ParamType.HIDDEN, "maxPayloadSize",""));
		
		params.add(index++, new Param(Param.ParamType.HIDDEN, "maxConnections",""));
		params.add(index++, new Param(Param.ParamType.HIDDEN, "socketIdleTimeout",""));
	}
	
	/**
	 * No JS implemented.
	 * @return no javascript for now		
	 */
	public String getOnload()
	{
		return null;
	}
	public String getJavaScript()
	{
		return null;
	}

	/**
	 * Returns list of params we care about
	 * @return the configuration params
	 */
	public List<Param> getParams()
	{
		// This is the shared static list itself, not a copy, so changes made by a caller affect
		// every user.
		return params;
	}

	/**
	 * no drop down lists
	 * @param request
	 */
	public void populateCollections(HttpServletRequest request) 
	{
	}
	/**
	 * Sets the default values of the tls syslog parameters.
	 * @param sensorDevice  
	 * @throws Exception 
	 */
	public void setDefaults(SensorDeviceForm sensorDevice) throws Exception 
	{

		// set up default for TLS listen port
		sensorDevice.getValues().put("tlsListenPort", 
				"6514");
		
		// set up default for max message size
		sensorDevice.getValues().put("maxPayloadSize", 
				Integer.toString(4096));
		
		// set up default for max connections
		sensorDevice.getValues().put("maxConnections", 
				Integer.toString(50));
		
		// set up default for socket idle timeout
		sensorDevice.getValues().put("socketIdleTimeout", 
				Long.toString(900L));
	}
	
	/**
	* Validation method. 
	* This will check the port is valid and against other TLSSyslog log sources.
	*/
	@Override
	public void validate(SensorDeviceForm sensorDevice) throws Exception 
	{
		ISessionContext sessionContext = sensorDevice.getSessionContext();
		String tlsListenPort = sensorDevice.getString("tlsListenPort");
		
		boolean portValid = ValidatorUtils.validatePort(tlsListenPort,
				ErrorCodeTLSSyslog.PC_TLSSYSLOG_PORT_INVALID, 
				"TLS Listen Port must be an integer between 1 and 65535", sessionContext);
		
		// The port-in-use lookup runs only after the format check passes. An invalid port yields
		// only the invalid-port error.
		if (portValid)
		{
		    Connection connection = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try
			{
				connection = sessionContext.getHibernateSession().connection();
				
				// check for existing log source which uses this port
				if (sensorDevice.isNewObject())
				{
					pstmt = connection.prepareStatement(PORT_IN_USE_QUERY_NEW_OBJECT);
					pstmt.setString(1, tlsListenPort);
				}
				else
				{
					pstmt = connection.prepareStatement(PORT_IN_USE_QUERY);
					pstmt.setString(1, tlsListenPort);
					// A non-numeric protocol config id throws here and is reported through the
					// catch block as the unknown-availability error.
					pstmt.setLong(2, Long.parseLong(sensorDevice.getProtocolConfigId()));
				}
				
				rs = pstmt.executeQuery();
				// A single matching row is enough to reject the port.
				if (rs.next())
					sessionContext.createErrorMessage(ErrorCodeTLSSyslog.PC_TLSSYSLOG_PORT_IN_USE, 
						"There is already a TLS Syslog listener using the specified TLS Listen Port");
			}
			catch (Exception ex)
			{
				logger.error("Unable to check ports currently in use by TLSSyslog log sources", ex);
				sessionContext.createErrorMessage(ErrorCodeTLSSyslog.PC_TLSSYSLOG_PORT_IN_USE_UNKNOWN, 
					"Unable to verify that specified TLS Listen Port is available, try again");
				
				return;
			}
			finally
			{
				// Only the result set and statement are closed. The connection comes from the
				// session and is left open.
				Utils.closeQuietly(rs);
				Utils.closeQuietly(pstmt);
			}
		}
		
	}

}
