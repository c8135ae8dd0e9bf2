package com.ixnotor.semsources.sources.LEA;

import com.ixnotor.frameworks.core.FrameworksContext;

import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * This class listens for incoming syslog messages. If the source of the messages is a
 * loopback address, the provider which originated them will be processed and the message
 * passed on.
 * 
 * In order to support correct routing, the hostname of the messages is modified if it
 * is 0.0.0.0.
 * 
 */
public class SyslogAddressListener extends SyslogListenerOverride implements SyslogAddressListenerMBean
{
 
    private static final Pattern ORIGINATING_DEVICE_PATTERN = 
        Pattern.compile("^<\\d{1,3}>(\\w{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2}):(\\d{1,2})\\s+((\\w|\\.|\\-){1,254})\\s+");

    /**
     * The provider address is the token directly before " product:". Group 1 must be an IP or a
     * resolvable name.
     */
    private static final Pattern PROVIDER_DEVICE_PATTERN = 
        Pattern.compile("\\s+((\\w|\\.|\\-){1,254})\\s+product:");

    /**
     * The lazy match stops at the first semicolon after "orig_name: ".
     */
    private static final Pattern ORIGINATING_DEVICE_NAME_PATTERN = 
        Pattern.compile("orig_name: (.*?);");
    
    /**
     * Counters are exposed through the MBean and are written only inside the synchronized
     * handleDatagram.
     */
    private volatile long lEventsReceivedNotLoopback = 0;
    
    private volatile long lEventsReceivedBadOriginatingPattern = 0;
    
    private volatile long lEventsReceivedBadProviderPattern = 0;
    
    private volatile long lTotalEventsPosted = 0;
    
    private volatile long lTotalBytesReceived = 0;
    
    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    public SyslogAddressListener(int _nIncomingPort)
    {
        // Must run before initMBean, which reads the incoming port into the MBean name.
        super(_nIncomingPort);
        // Initialize the MBean
        initMBean();
    }
    
    private void initMBean()
    {
        try 
        {
            ObjectName name = 
                new ObjectName(
                        "com.ixnotor.sem" 
                        + ":application=" + FrameworksContext.getInstance().getApplicationName()
                        + ","
                        + "type="+"sources"
                        + ","
                        + "name="+"OPSEC LEA Syslog Listener Port "
                        + String.valueOf(getIncomingPort()));
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        
            if (mbs != null)
            {
                // An existing registration under the name is replaced. Any failure is logged and does not
                // stop construction.
                if (mbs.isRegistered(name))
                {
                	mbs.unregisterMBean(name);
                }
                mbs.registerMBean(this, name);
            }
            else
            { 
                getLogger().warn(
                    "Failed to get instance of MBean server for LEA syslog listener for port " + 
                    String.valueOf(getIncomingPort()));
            }

        }
        catch (Exception e)
        {
            getLogger().error(
                "Failed to install source MBean for LEA syslog listener for port " + 
                String.valueOf(getIncomingPort()), e);
        }
    }

    @Override
    protected synchronized void handleDatagram(DatagramPacket dp) throws InterruptedException
    {
        // Copies only the received length, because the packet buffer can be longer.
        byte[] data = new byte[dp.getLength()];
        System.arraycopy(dp.getData(), 0, data, 0, data.length);
        
        // Counted for every datagram, including ones that are later dropped.
        lTotalBytesReceived += data.length;
        
        // If loopback is sending the syslog then
        if (dp.getAddress().isLoopbackAddress() == true)
        {
            // Process
            String s = null;
            try
            {
            	// ISO-8859-1 maps each byte to one char, so string positions line up with the
            	// bytes received.
            	s = new String(data, DEFAULT_ENCODING);
            }
            catch (UnsupportedEncodingException ex)
            {
            	getLogger().debug("Falling back to UTF8, failed in convert data to " + DEFAULT_ENCODING + " encoding - " + String.valueOf(data));
            	s = new String(data);
            }
            Matcher originMatcher = ORIGINATING_DEVICE_PATTERN.matcher(s);
            // Ensure the syslog begins with <PRI>TIMESTAMP HOST
            if (originMatcher.find() == true)
            {
            	Matcher providerMatcher = PROVIDER_DEVICE_PATTERN.matcher(s);
            	// Ensure there is a set of characters after the originating device
            	// that fits the designator for a provider device address and is
            	// immediately followed by "product:"
            	if (providerMatcher.find(originMatcher.end())  == true)
            	{
            		// If the originating device was 0.0.0.0 then extract the 
            		// orig_name from element and replace the 0.0.0.0 with this name
            		// so that we can send off a valid hostname along with the payload
            		if (originMatcher.group(6).equals("0.0.0.0") == true)
            		{
            			Matcher nameMatcher = ORIGINATING_DEVICE_NAME_PATTERN.matcher(s);
                        // Look for the orig_name element after the provider device.
                		if (nameMatcher.find(providerMatcher.end()) == true)
                		{
                			// Replace 0.0.0.0 with the content of the orig_name element  
                			int pos = s.indexOf("0.0.0.0");
            				s = s.substring(0, pos) + nameMatcher.group(1) + s.substring(pos + 7, s.length());
                		}
            		}
            		try
            		{
            			// The device address comes from originMatcher, which still holds the
            			// original header, so a replaced host is still passed as 0.0.0.0.
            			// getByName may do a DNS lookup while the lock is held. The bytes are
            			// re-encoded with the same charset used to decode them.
            			postEvent(
            					s.getBytes(Charset.forName(DEFAULT_ENCODING)), 
            					InetAddress.getByName(originMatcher.group(6)), 
            					InetAddress.getByName(providerMatcher.group(1)));
            			lTotalEventsPosted++;
            		}
            		catch (UnknownHostException e)
            		{
            			// If we end up here, either the parse segment turned 
            			// out to be worthless, or the data contained within the
            			// parsing segment was worthless. Being a udp 
            			// transport mechanism, it doesn't much matter in practice.
            			getLogger().debug(e);
            		}
            	}
            	else
            	{
            		// The datagram is dropped. Only the matching counter records it.
            		lEventsReceivedBadProviderPattern++;
            	}
            }
            else
            {
            	lEventsReceivedBadOriginatingPattern++;
            }
        }   // if (dp.getAddress().isLoopbackAddress() == true)
        else
        {
        	// The message was not sent from loopback, it will not be posted as
        	// we are unable to ascertain the provider.
        	lEventsReceivedNotLoopback++;
        }
    }

	@Override
	public long getEventsReceivedBadOriginatingPattern() 
	{
		return lEventsReceivedBadOriginatingPattern;
	}

	@Override
	public long getEventsReceivedBadProviderPattern() 
	{
		return lEventsReceivedBadProviderPattern;
	}

	@Override
	public long getEventsReceivedNotLoopback() 
	{
		return lEventsReceivedNotLoopback;
	}

	@Override
	public long getTotalBytesReceived() 
	{
		return lTotalBytesReceived;
	}

	@Override
	public long getTotalEventsPosted() 
	{
		return lTotalEventsPosted;
	}
}
