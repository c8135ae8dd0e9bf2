package com.ixnotor.semsources.sources.LEA;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.net.UDPReceiver;
import com.ixnotor.semsources.sources.base.SourceProvider;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UDP syslog receiver that routes events to LEA providers by address.
 */
public class SyslogListenerOverride extends UDPReceiver
{
    private ILogger logger = null;
    
    private int nIncomingPort = 0;

    /** IP to LEAProvider map for the sources associated with this syslog listener  */
    private Map<String, LEAProvider> mapProviders = new ConcurrentHashMap<String, LEAProvider>();
    
    /**
     * Passed to UDPReceiver as the datagram size limit.
     */
    public static final int MAX_SYSLOG_PAYLOAD = 4096;
    
    /**
     * 
     * @param _nIncomingPort
     */
    public SyslogListenerOverride(int _nIncomingPort)
    {
        super(_nIncomingPort, MAX_SYSLOG_PAYLOAD, "Syslog UDP receiver (port "
                + Integer.toString(_nIncomingPort) + ")");

        nIncomingPort = _nIncomingPort;
        
        // Initialize loggers for the source and bind to static logging methods.
        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(getClass());
    }
    
    /**
     * Returns false when the socket cannot be opened. The debug message is logged before the start
     * attempt.
     */
    public synchronized boolean initialize()
    {
        boolean bSuccess = false;
        if (logger.isDebugEnabled())
        {
            logger.debug("SyslogListener for port %d initialized.", new Object[]{Integer.valueOf(nIncomingPort)});
        }

        try
        {
        	start();
        	bSuccess = true;
        }
        catch (SocketException e)
        {
        	logger.error("SyslogListener for port %d failed to start.", new Object[]{Integer.valueOf(nIncomingPort)});
        }

        return bSuccess;
    }
    
    public synchronized void shutdown()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("SyslogListener for port %d shut down.", new Object[]{Integer.valueOf(nIncomingPort)});
        }

        stop();
    }    
    
    /**
     * "address" is split on commas and each entry is trimmed, so "a, b" registers "b". A provider that is
     * not an LEAProvider throws ClassCastException. A later provider with the same address
     * replaces the earlier one. The return value counts addresses, not providers.
     */
    public synchronized int addProvider(SourceProvider _provider)
    {         
        String strAddresses = _provider.getParameter("address");
        String[] arrAddresses = strAddresses.split(",");

        for (String strAddress: arrAddresses)
        {
            mapProviders.put(strAddress.trim(), (LEAProvider)_provider);      
        }

        // In the case of a message from a mgmt server, the source IP is the device IP, but the
        // provider/loggingAgent IP is in the hostname field.
        mapProviders.put(_provider.getParameter("serverIp"), (LEAProvider)_provider);

        if (logger.isDebugEnabled())
        {
            logger.debug("Adding provider %s", new Object[]{_provider.getProviderName()});
        }
        
        return mapProviders.size();
    }
    
    public synchronized int removeProvider(SourceProvider _provider)
    {
        // ConcurrentHashMap lets keys be removed during this iteration. Matching is by identity.
        for (String strAddress: mapProviders.keySet())
        {
            if (mapProviders.get(strAddress) == _provider)
            {
                mapProviders.remove(strAddress);      
            }
        }
        // Removes the serverIp key only while this provider still owns it.
        mapProviders.remove(_provider.getParameter("serverIp"), _provider);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("Removing provider %s", new Object[]{_provider.getProviderName()});
        }

        return mapProviders.size();
    }

    protected ILogger getLogger()
    {
        return logger;
    }
    
    /**
     * passes a single event along to QRadar.
     *
     * @param _arrData data to send to the payload
     */
	protected synchronized void postEvent(byte[] _arrData, InetAddress _address)
    {
		postEvent(_arrData, _address, _address);
    }

    /**
     * passes a single event along to QRadar.
     *
     * @param _arrData data to send to the payload
     */
	protected synchronized void postEvent(byte[] _arrData, InetAddress _addressDevice, InetAddress _addressProvider)
    {
		// The lookup uses the provider's textual IP. Events with no matching key are dropped
		// without logging.
		String src = _addressProvider.getHostAddress();
        LEAProvider currentProvider = null;
        
        if (mapProviders.containsKey(src) == true)
        {
            currentProvider = mapProviders.get(src);
            if (logger.isDebugEnabled())
            {
                logger.debug("Found source address %s for provider %s.", new Object[]{src, currentProvider.getProviderName()});
            }
            // Do the post
            try 
            {
            	currentProvider.postEvent(_arrData, _addressDevice);
            }
            catch (Exception ex)
            {
            	// Provider exceptions are logged and not rethrown, so one bad event does not stop
            	// the receiver.
            	logger.error("Did not post payload properly.");
            	if (logger.isDebugEnabled())
            	{
            		logger.debug("Did not post payload properly.", ex);
            	}
            }
        }
    }
    
    /**
     * 
     * @param dp
     * @throws InterruptedException
     */
    protected synchronized void handleDatagram(DatagramPacket dp) throws InterruptedException
    {
    	byte[] data = new byte[dp.getLength()];
        System.arraycopy(dp.getData(), 0, data, 0, data.length);
        // The sender's address serves as both device and provider.
        postEvent(data, dp.getAddress());
    }

	/**
	 * @return the nIncomingPort
	 */
	public int getIncomingPort() 
	{
		return nIncomingPort;
	}

}
