package com.ixnotor.semsources.sources.LEA;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.semsources.sources.base.SyslogListener;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Receives the syslog events produced locally for OPSEC LEA and posts them with the
 * originating device and provider addresses taken from the syslog text.
 */
public class SyslogAddressListener extends SyslogListener implements SyslogAddressListenerMBean {
	/**
	 * Group 6 is the host token after the timestamp. Groups 1 to 5 capture month, day and time but
	 * are not read.
	 */
	private static final Pattern ORIGINATING_DEVICE_PATTERN =
		//example: "<14>Apr  6 21:02:11 10.74.183.10 CET opsec_LEA: host: 10.74.183.10; orig: 172.16"
		Pattern.compile("^<\\d{1,3}>(\\w{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2}):(\\d{1,2})\\s+((\\w|\\.|\\-){1,254})\\s+");
		
	private static final Pattern PROVIDER_DEVICE_PATTERN =
							Pattern.compile("\\s+((\\w|\\.|\\-){1,254})\\s+product:");
	private static final Pattern ORIGINATING_DEVICE_NAME_PATTERN = Pattern.compile("orig_name: (.*?);");
	
	
	/**
	 * Registration uses getIncomingPort, so it must follow the superclass constructor.
	 */
	public SyslogAddressListener(int _nIncomingPort) {
		super(_nIncomingPort);
		initMBean();
	}
	
	private void initMBean() {
		try {
  		ObjectName name = new ObjectName("com.ixnotor.sem:application=" 
					+ FrameworksContext.getInstance().getApplicationName() 
					+ ",type=sources,name=OPSEC LEA Syslog Listener Port " 
					+ String.valueOf(getIncomingPort()));

  		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    	if ((mbs != null)) {
  			// A second listener on the same port in the same application replaces the existing
  			// registration.
  			if (mbs.isRegistered(name))
	    			mbs.unregisterMBean(name);
  			mbs.registerMBean(this, name);
    	}
    	else
   			getLogger().warn("Failed to get instance of MBean server for LEA syslog listener for " + 
   					"port " + String.valueOf(getIncomingPort()));
  	}
  	catch (Exception e) {
  		getLogger().error("Failed to install source MBean for LEA syslog listener for port " + String.valueOf(getIncomingPort()), e);
  	}
	}

	/**
	 * These counters are written only inside synchronized handleDatagram. They are volatile so the
	 * MBean getters on other threads see current values.
	 */
	private volatile long lEventsReceivedNotLoopback = 0L;
	private volatile long lEventsReceivedBadOriginatingPattern = 0L;
	private volatile long lEventsReceivedBadProviderPattern = 0L;
	private volatile long lTotalEventsPosted = 0L;
	private volatile long lTotalBytesReceived = 0L;

	@Override
	protected synchronized void handleDatagram(DatagramPacket dp) throws InterruptedException {
		// Only getLength bytes are copied, because the packet buffer can be longer than the
		// datagram.
		byte[] data = new byte[dp.getLength()];
		System.arraycopy(
		      dp.getData(), 0,
		      data, 0,
		      data.length);
		lTotalBytesReceived += data.length;

		if (dp.getAddress().isLoopbackAddress()) {
			String text = new String(data);
			Matcher originMatcher = ORIGINATING_DEVICE_PATTERN.matcher(text);
			if (originMatcher.find()) {
				Matcher providerMatcher = PROVIDER_DEVICE_PATTERN.matcher(text);
				// The search starts where the header match ended, so the header host cannot be
				// taken as the provider.
				if (providerMatcher.find(originMatcher.end())) {
					if (originMatcher.group(6).equals("0.0.0.0")) {
						//event didn't have a valid IP in the header
						Matcher nameMatcher = ORIGINATING_DEVICE_NAME_PATTERN.matcher(text);
						// orig_name is searched only after the "product:" match.
						if (nameMatcher.find(providerMatcher.end())) {
							//surgically replace the IP with the text name if we know it.
							int pos = 0;
							text = text.substring(0, pos = text.indexOf("0.0.0.0")) + nameMatcher.group(1) + text.substring(pos+7, text.length());
							data = text.getBytes();
						}
					}
					try {
						postEvent(data, InetAddress.getByName(originMatcher.group(6)), 
								InetAddress.getByName(providerMatcher.group(1)));
						lTotalEventsPosted++;
					}
					catch (UnknownHostException uhe) {
						// events whose addresses can't be resolved are dropped
					}
				}
				else {
					lEventsReceivedBadProviderPattern++;
				}
			}
			else {
				lEventsReceivedBadOriginatingPattern++;
			}
		}
		else {
			lEventsReceivedNotLoopback++;
		}
	}

	@Override
	public long getEventsReceivedBadOriginatingPattern() {
		return lEventsReceivedBadOriginatingPattern;
	}

	@Override
	public long getEventsReceivedBadProviderPattern() {
		return lEventsReceivedBadProviderPattern;
	}

	@Override
	public long getEventsReceivedNotLoopback() {
		return lEventsReceivedNotLoopback;
	}

	@Override
	public long getTotalBytesReceived() {
		return lTotalBytesReceived;
	}

	@Override
	public long getTotalEventsPosted() {
		return lTotalEventsPosted;
	}
	
	
	
	
}
