/*
 * Receives UDP syslog datagrams on one port and routes each one to a provider chosen by the
 * sender's IP address; that provider then merges the text into multi-part messages. Each provider
 * registers every comma-separated entry of its "address" parameter as a key. Datagrams from
 * unknown senders, or whose text yields no message id, raise an invalid-event counter. That
 * counter and a byte total are published through a platform MBean registered at construction.
 */
package com.ixnotor.semsources.sources.udpmultilinesyslog;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.semsources.sources.base.SourceProvider;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class SyslogAddressListener extends SyslogListener implements SyslogAddressListenerMBean{

	private volatile long lInvalidEvents = 0;
	private volatile long lTotalBytesReceived = 0;
	
	private Map<String, SourceProvider> mapProviders;

	public SyslogAddressListener(int _nIncomingPort) {
		super(_nIncomingPort);
		mapProviders = new ConcurrentHashMap<String, SourceProvider>();
		initMBean();
	}
	
	/**
	 * Any MBean already registered under the same port-based name is replaced, so re-creating a
	 * listener for a port keeps one counter set visible; failures are only logged.
	 */
	private void initMBean() {
		try {
			ObjectName name = new ObjectName("com.ixnotor.sem:application="
					+ FrameworksContext.getInstance().getApplicationName()
					+ ",type=sources,name=UDP Multiline Syslog Listener Port "
					+ String.valueOf(getIncomingPort()));
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			if (mbs != null) {
				if (mbs.isRegistered(name)) {
					mbs.unregisterMBean(name);
				}
				mbs.registerMBean(this, name);
			} else {
				getLogger()
						.warn("Failed to get instance of MBean server for UDP Mutliline Syslog "
								+ "listener for port "
								+ String.valueOf(getIncomingPort()));
			}
		} catch (Exception e) {
			getLogger()
					.error("Failed to install source MBean for UDP Mutliline Syslog "
							+ "listener for port "
							+ String.valueOf(getIncomingPort()), e);

		}
	}
	
	@Override
	protected synchronized void handleDatagram(DatagramPacket dp)
			throws InterruptedException {
		byte[] data = new byte[dp.getLength()];
		System.arraycopy(dp.getData(), 0, data, 0, data.length);
		lTotalBytesReceived += (long)data.length;
		String s = new String(data);

		// InetAddress.toString() gives "hostname/address", or "/address" when no name is known;
		// only the second form is reduced to the bare address here, so map keys must be written as
		// bare numeric addresses.
		String lookupAddress = dp.getAddress().toString();
		
		if(lookupAddress.startsWith("/"))
		{
			lookupAddress = lookupAddress.substring(1);
		}
		
		UDPMultilineSyslogProvider sp = (UDPMultilineSyslogProvider) mapProviders
				.get(lookupAddress);

		// .get will be null if the sender is not among the providers' addresses
		if (sp == null) {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("Unable to find provider with IP: "
						+ lookupAddress);
			}
			lInvalidEvents++;
		} else {
			boolean bExtractedMessage = sp.updateMessageMap(s, dp.getAddress());
			if(!bExtractedMessage)
			{
				lInvalidEvents++;
			}
		}
	}

	public synchronized int addProvider(SourceProvider _provider) {

		String strAddresses = _provider.getParameter("address");
		// Entries are trimmed, so "a, b" registers "a" and "b"; a later provider listing the same
		// address replaces the earlier one for that key.
		String[] arrAddresses = strAddresses.split(",");

		for (String strAddress : arrAddresses) {
			mapProviders.put(strAddress.trim(), _provider);
		}

		return mapProviders.size();
	}

	public synchronized int removeProvider(SourceProvider _provider) {

		for (String strAddress : mapProviders.keySet()) {
			if (mapProviders.get(strAddress) == _provider) {
				mapProviders.remove(strAddress);
			}
		}

		return mapProviders.size();
	}
	
	public long getInvalidEvents() {
		return lInvalidEvents;
	}

	public long getTotalBytesReceived() {
		return lTotalBytesReceived;
	}	
}
