/*
 * Reassembles syslog messages that arrive split over several UDP datagrams and posts each complete
 * message as one event. Configuration reads the port, the map size and time limits, and a regex
 * whose first group is the message id. It then attaches to a shared per-port
 * SyslogAddressListener, creating and starting one if none exists; that listener calls
 * updateMessageMap for each datagram from this provider's addresses. Fragments are kept per id
 * with their last-extended time. execute() posts entries idle longer than the time limit, and
 * exceeding the size limit posts the least recently touched entries early.
 */
package com.ixnotor.semsources.sources.udpmultilinesyslog;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UDPMultilineSyslogProvider extends SourceProvider {

	private static final String DISPLAY_TEXT = "UDP Multiline Syslog";

	private ConcurrentHashMap<String, Triplet> messageMap = new ConcurrentHashMap<String, UDPMultilineSyslogProvider.Triplet>();
	/**
	 * Shared by all providers in the process, so providers on the same port reuse one listener;
	 * setup and teardown guard it with lkReceiver.
	 */
	private static Map<Integer, SyslogAddressListener> mapPortToReceiver = new ConcurrentHashMap<Integer, SyslogAddressListener>();
	private static ReentrantLock lkReceiver = new ReentrantLock();
	private int listenPort = 0;
	
	private Pattern MESSAGE_ID_REGEX = null;

	// time limit for an event to hit storage, in milliseconds
	private int TIME_LIMIT_MILLIS = 10000;
	private int MAP_SIZE_LIMIT = 100;

	@Override
	public String getDisplayText() {
		return DISPLAY_TEXT;
	}

	@Override
	protected void preExecuteConfigure() throws Exception {
		String strListenPort = getParameter(IUDPMultilineSyslogConfigKeys.LISTEN_PORT);
		// Each parameter is required: a missing or non-numeric value makes parseInt throw, and a
		// null regex makes Pattern.compile throw, before any receiver is set up.
		listenPort = Integer.parseInt(strListenPort);
		String strMapSizeLimit = getParameter(IUDPMultilineSyslogConfigKeys.MAP_SIZE_LIMIT);
		MAP_SIZE_LIMIT = Integer.parseInt(strMapSizeLimit);
		String strMapTimeLimit = getParameter(IUDPMultilineSyslogConfigKeys.MAP_TIME_LIMIT);
		TIME_LIMIT_MILLIS = Integer.parseInt(strMapTimeLimit);
		String strMessageIdRegex = getParameter(IUDPMultilineSyslogConfigKeys.MESSAGE_ID_REGEX);
		// The pattern needs at least one capture group, because updateMessageMap reads group(1) as
		// the message id.
		MESSAGE_ID_REGEX = Pattern.compile(strMessageIdRegex);
		
		setupReceiver();
	}

	@Override
	protected void postExecuteCleanup() throws Exception {
		tearDownReceiver();
	}
	
	public void setupReceiver() {
		SyslogAddressListener receiver = null;
		try {
			lkReceiver.lock();

			getSystemStatus().addStatus(StatusType.INFO, "Initializing receiver for port "
					+ Integer.toString(listenPort));

			// check if we already have a receiver on that port
			if (mapPortToReceiver.containsKey(listenPort)) {
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("Using an already initialized receiver on port "
									+ Integer.toString(this.listenPort));
				}
				receiver = mapPortToReceiver.get(this.listenPort);
				getSystemStatus().addStatus(StatusType.INFO, 
						"Using an already initialized receiver on port "
								+ Integer.toString(this.listenPort));
			} else {
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("Creating a new UDP Mutliline Syslog receiver on port "
									+ Integer.toString(listenPort));
				}
				getSystemStatus().addStatus(StatusType.INFO,
						"Creating a new UDP Mutliline Syslog receiver on port "
								+ Integer.toString(listenPort));
				// create a new listener
				receiver = new SyslogAddressListener(listenPort);
				// A failed bind leaves the port map unchanged and this provider unregistered, so a
				// later provider on this port tries to create a listener again.
				if (!receiver.initialize()) {
					getSystemStatus().addStatus(StatusType.ERROR,
							"Problem initializing receiver for port "
									+ Integer.toString(listenPort));
					shouldStop(true);
					return;
				}
				// update the map
				mapPortToReceiver.put(listenPort, receiver);
			}
			// add this provider to the receiver
			receiver.addProvider(this);

		} catch (Exception e) {
			getSystemStatus().addStatus(StatusType.ERROR,
					"Problem initializing receiver for port "
							+ Integer.toString(listenPort));
			getLogger().error(
							"UDP Mutliline Syslog provider could not be initialized.",
							e);
			shouldStop(true);
			return;
		} finally {
			lkReceiver.unlock();
		}
	}
	
	public void tearDownReceiver() {
		
		SyslogAddressListener receiver = null;

		lkReceiver.lock();

		try {
			// shut down receiver if no other providers are using it
			if (mapPortToReceiver.containsKey(listenPort)) {
				receiver = mapPortToReceiver.get(listenPort);
				// removeProvider returns the number of address keys still held, so the listener is
				// shut down only when no provider keeps any address on this port.
				if (0 == receiver.removeProvider(this)) {
					// shutdown listener
					if (getLogger().isDebugEnabled()) {
						getLogger().debug("after removing provider, no providers left, shutdown receiver");
					}
					try {
						receiver.shutdown();
					} finally {
						// remove listener from listener map, even after a failed shutdown
						mapPortToReceiver.remove(listenPort);
					}
				}
			}
		} catch (Exception e) {
			getLogger().error("Unable to tear down receiver: ",
					e);
			return;
		} finally {
			lkReceiver.unlock();
		}
	}

	@Override
	protected void execute() throws Exception {
		// Post any messages that have not been touched within the time limit
		sendAndRemove();

		// Wait 1 second before checking message map for completed messages
		Thread.sleep(1000);
	}

	private void sendAndRemove() {
		synchronized(messageMap)
		{
			for (Map.Entry<String, Triplet> pair : messageMap.entrySet()) {
				Triplet t = pair.getValue();
				long currentTime = System.currentTimeMillis();
				// For example, with a 10000 ms limit, an entry last extended at t=0 is posted on
				// the first pass after t=10000, which the one-second sleep in execute() delays by
				// at most about a second.
				if (currentTime - t.lastTouched > TIME_LIMIT_MILLIS) {
					postEvent(t.value.getBytes(), t.address);
					if (getLogger().isDebugEnabled()) {
						getLogger().debug("Posting event: " + t.value);
					}
					messageMap.remove(pair.getKey());
				}
			}
		}
	}

	private void sendAndRemove(String key, Triplet t) {
		synchronized(messageMap)
		{
			postEvent(t.value.getBytes(), t.address);
			if (getLogger().isDebugEnabled()) {
				getLogger().debug(
						"(EVENT MAP FULL) Posting event: " + t.value);
			}
			messageMap.remove(key);
		}
	}

	// Returns true if a message id was found in the datagram, false if not
	public boolean updateMessageMap(String s, InetAddress ip) {
		
		// Check if we have got too many message ids
		// Remove oldest if necessary
		while(messageMap.size() > MAP_SIZE_LIMIT)
		{
			//find oldest item
			long minTime = Long.MAX_VALUE;
			Map.Entry<String, Triplet> removeMe = null;
			Iterator<Map.Entry<String, Triplet>> it = messageMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Triplet> pair = it.next();
				if(pair.getValue().lastTouched < minTime)
				{
					minTime = pair.getValue().lastTouched;
					removeMe = pair;
				}
			}
			
			sendAndRemove(removeMe.getKey(), removeMe.getValue());
		}
		
		// find() searches anywhere in the text; a datagram with no match is neither stored nor
		// posted, and the caller counts it as invalid.
		Matcher m = MESSAGE_ID_REGEX.matcher(s);
		if (m.find()) {
			String id = m.group(1);
			synchronized(messageMap) {
			if (messageMap.containsKey(id)) {
				synchronized(messageMap)
				{
					Triplet d = messageMap.get(id);
					// A continuation datagram adds only the text after the id match, so the header
					// appears once; the first fragment of an id is stored whole.
					d.value += s.substring(m.end());
					d.lastTouched = System.currentTimeMillis();
					messageMap.put(id, d);
					if (getLogger().isDebugEnabled()) {
						getLogger().debug("Adding to event for id " + id);
					}
				}
			}
			else {
				Triplet d = new Triplet(s, System.currentTimeMillis(), ip);
				synchronized(messageMap)
				{
					if (getLogger().isDebugEnabled()) {
						getLogger().debug("New event id " + id);
					}
					messageMap.put(id, d);
				}
			}
			}
			return true;
		}
		return false;
	}

	public int getListenPort() {
		return listenPort;
	}

	private class Triplet {
		public String value;
		public long lastTouched;
		public InetAddress address;

		public Triplet(String value, long lastTouched, InetAddress address) {
			this.value = value;
			this.lastTouched = lastTouched;
			this.address = address;
		}
	}
}
