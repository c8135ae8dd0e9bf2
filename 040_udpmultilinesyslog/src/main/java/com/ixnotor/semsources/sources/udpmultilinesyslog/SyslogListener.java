/*
 * Base UDP listener for one port: it keeps providers keyed by address, starts and stops the
 * receive thread, and discards datagram contents unless a subclass overrides handleDatagram.
 * initialize() starts receiving and returns false when the socket cannot be bound; shutdown()
 * stops the thread. addProvider registers each raw comma-separated "address" entry plus the
 * "serverIp" parameter. removeProvider drops every key mapped to that same provider instance.
 */
package com.ixnotor.semsources.sources.udpmultilinesyslog;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.base.SourceProvider;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyslogListener extends UDPReceiver {

	private ILogger logger = null;
	private int nIncomingPort = 0;
	/**
	 * Receive buffer size in bytes; DatagramPacket cuts longer datagrams to this length, so each
	 * multiline fragment must fit in 1024 bytes.
	 */
	public static final int MAX_SYSLOG_PAYLOAD = 1024;
	private Map<String, SourceProvider> mapProviders;

	/**
	 * @param _nIncomingPort
	 *            Port to listen on
	 */
	public SyslogListener(int _nIncomingPort) {
		super(_nIncomingPort, MAX_SYSLOG_PAYLOAD, "Syslog UDP receiver (port "
				+ Integer.toString(_nIncomingPort) + ")");
		mapProviders = new ConcurrentHashMap<String, SourceProvider>();

		nIncomingPort = _nIncomingPort;
		LoggerFactory.initLoggers();
		logger = LoggerFactory.getLogger(this.getClass());
	}

	public synchronized boolean initialize() {
		boolean bSuccess = false;

		if (logger.isDebugEnabled()) {
			logger.debug("SyslogListener for port %d initialized.",
					nIncomingPort);

		}

		try {
			start();
			bSuccess = true;
		} catch (SocketException e) {
			logger.error("SyslogListener for port %d failed to start.",
					nIncomingPort);
		}

		return bSuccess;
	}

	public synchronized void shutdown() {
		if (logger.isDebugEnabled()) {
			logger.debug("SyslogListener for port %d shut down.", nIncomingPort);
		}

		stop();
	}

	public synchronized int addProvider(SourceProvider _provider) {
		String strAddresses = _provider.getParameter("address");
		String[] arrAddresses = strAddresses.split(",");

		for (String strAddress : arrAddresses) {
			mapProviders.put(strAddress, _provider);
		}

		// The serverIp value is also a key, so a lookup by that value finds this provider too.
		// Unlike the subclass, entries are not trimmed here, so "a, b" stores " b" with its
		// leading space.
		mapProviders.put(_provider.getParameter("serverIp"), _provider);

		if (logger.isDebugEnabled()) {
			logger.debug("Adding provider %s", _provider.getProviderName());
		}
		return mapProviders.size();
	};

	public synchronized int removeProvider(SourceProvider _provider) {

		for (String strAddress : mapProviders.keySet()) {
			if (mapProviders.get(strAddress) == _provider) {
				mapProviders.remove(strAddress);
			}
		}

		mapProviders.remove(_provider.getParameter("serverIp"));
		if (logger.isDebugEnabled()) {
			logger.debug("Removing provider %s", _provider.getProviderName());
		}
		return mapProviders.size();
	};

	protected ILogger getLogger() {
		return logger;
	}

	/**
	 * This is the only method some applications need to override. The
	 * DatagramPacket passed in is the same over and over, so handle it (e.g. by
	 * copying the data into a new datagram) before returning from this method.
	 */
	@Override
	protected synchronized void handleDatagram(DatagramPacket dp)
			throws InterruptedException {
		byte[] data = new byte[dp.getLength()];
		System.arraycopy(dp.getData(), 0, data, 0, data.length);
	}

	/**
	 * 
	 * @return the port that the listener is listening to
	 */
	public int getIncomingPort() {
		return nIncomingPort;
	}
}
