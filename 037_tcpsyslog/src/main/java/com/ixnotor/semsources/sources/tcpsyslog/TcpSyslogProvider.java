package com.ixnotor.semsources.sources.tcpsyslog;

import com.ixnotor.frameworks.logging.NotificationMessages;
import com.ixnotor.frameworks.logging.TimeThresholdLogger;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.LRUMap;

public class TcpSyslogProvider extends SourceProvider {

	private long SOCKET_IDLE_TIMEOUT = 15 * 60 * 1000; // 15 minutes
	
	/** map of hosts and the number of connections currently open from each */
	private Map<InetAddress,Integer> numConnectionsPerHost = new HashMap<InetAddress,Integer>();
	private int maxNumConnectionsPerHost = 10;
	
	private LinkedList<SocketChannel> channelList = new LinkedList<SocketChannel>();
	private Map<SelectionKey,ByteBuffer> readBuffers = new HashMap<SelectionKey,ByteBuffer>();
	@SuppressWarnings("unchecked")
	private LRUMap keysLastUsed = new LRUMap();
	private ServerSocketChannel serverSocketChannel;
	private Selector selector;

	private class SelectionTime {
		
		public long timestamp = 0;
		public SelectionKey key = null;
		
		public SelectionTime(SelectionKey key, long timestamp) {
			this.key = key;
			this.timestamp = timestamp;
		}
		
		public int hashCode() {
			return key.hashCode();
		}
		
		public boolean equals(Object o) {
			if (o instanceof SelectionTime) {
				return ((SelectionTime)o).key == this.key;
			}
			return false;
		}
		
	}
	
	private TimeThresholdLogger timedLogger = new TimeThresholdLogger(getLogger(), 30000L);
	private int connectionsDroppedInInterval = 0;
	private long loggingIntervalStart = System.currentTimeMillis();
	
	private byte NEWLINE = (byte)'\n';
	private byte RETURN = (byte)'\r';
	private byte NULCHAR = (byte)'\u0000';
	
	private void initTerminators() {
		try {
			NEWLINE = "\n".getBytes("UTF-8")[0];
			RETURN = "\r".getBytes("UTF-8")[0];
			NULCHAR = "\u0000".getBytes("UTF-8")[0];
		} catch (Exception e) {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("charset UTF-8 is invalid for some bizarre reason", e);
			}
		}
	}
	
	private int droppedConnections = 0;
	private int acceptedConnections = 0;
	private int closedConnections = 0;
	private int timedOutConnections = 0;
	
	public TcpSyslogProvider() {
		initTerminators();
	}
	
	public String getDisplayText() {
		String bindAddress = getParameter("bindAddress");
		return "TcpSyslog(" + (bindAddress==null?"0.0.0.0":bindAddress) + "/" + getParameter("bindPort") + ")";
	}
	
	/**
	 * closes a refused connection; logs at info level at most once per logging
	 * threshold interval, otherwise only at debug level
	 */
	protected void dropConnection(SocketChannel clientChannel) throws Exception {
		if ((System.currentTimeMillis() - loggingIntervalStart) >= Integer.parseInt(getParameter("loggingRefusedConnectionsThreshold")) * 1000) {
			getLogger().info(NotificationMessages.DSM_DROPPED_CONNECTIONS, 
					getDisplayText() + "refused connection from " 
					+ clientChannel.socket().getRemoteSocketAddress()); 
			loggingIntervalStart = System.currentTimeMillis();
			connectionsDroppedInInterval = 0;
		}
		else {
			connectionsDroppedInInterval++;
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("refused connection from: " + clientChannel.socket().getRemoteSocketAddress());
			}
		}
		clientChannel.close();
		droppedConnections++;
	}
	
	/**
	 * if isMaxConnectionsFromSingleHostReached()==false, then this method can be called.
	 */
	protected void incrementNumConnectionsPerHost(InetAddress remoteAddress) {
		Integer numConnectionsPerHost = this.numConnectionsPerHost.get(remoteAddress);
		if (! remoteAddress.isLoopbackAddress()) {
			numConnectionsPerHost++;
		}
		this.numConnectionsPerHost.put(remoteAddress,numConnectionsPerHost);
	}
	
	/**
	 * when a connection is closed, this can be called to decrement the number of connections for
	 * the connecting host.
	 */
	protected void decrementNumConnectionsPerHost(InetAddress remoteAddress) {
		Integer numConnectionsPerHost = this.numConnectionsPerHost.get(remoteAddress);
		if (numConnectionsPerHost == null) {
			return;
		}
		// Do not count loopback connections toward maximum per host count
		if (! remoteAddress.isLoopbackAddress()) {
			numConnectionsPerHost--;
		}
		this.numConnectionsPerHost.put(remoteAddress,numConnectionsPerHost);
	}
	
	/**
	 * if the connection is acceptable, this method will be called.
	 * it is up to the caller to close the socket connection if the connection
	 * is not acceptable for any reason.
	 */
	protected void acceptConnection(SocketChannel clientChannel) throws Exception {
		clientChannel.configureBlocking(false);
		clientChannel.socket().setTcpNoDelay(true);
		SelectionKey clientKey = clientChannel.register(selector, SelectionKey.OP_READ);
		channelList.addLast(clientChannel);
		getLogger().info(getDisplayText() + "accepted connection from " + clientChannel.socket().getRemoteSocketAddress());
		acceptedConnections++;
		incrementNumConnectionsPerHost(clientChannel.socket().getInetAddress());
		SelectionTime checkTime = new SelectionTime(clientKey, System.currentTimeMillis());
		keysLastUsed.put(checkTime, checkTime);
	}
	
	/**
	 * returns true if the maximum allowable number of connections has been reached,
	 * the connection should be dropped
	 * 
	 * @return boolean
	 */
	protected boolean isMaxConnectionsReached() {
		return channelList.size() >= Integer.parseInt(getParameter("maxConnections"));
	}
	
	/**
	 * if the maximum simultaneous connections (set via the configuration file) exists for this
	 * remote address, then the socket must be closed and the connection not serviced.
	 * 
	 * @return true if the connection should be dropped
	 */
	protected boolean isMaxConnectionsFromSingleHostReached(InetAddress remoteAddress) {
		Integer num = numConnectionsPerHost.get(remoteAddress);
		
		if (num == null) {
			numConnectionsPerHost.put(remoteAddress,num=0);
		}
		
		boolean reached = num >= maxNumConnectionsPerHost;
		
		if (reached) {
			// warn because if this condition exists, we're dropping connections
			getLogger().warn("connectionsPerHost[%d] maximum [%d] reached for host [%s] ... dropping connection", 
					num,maxNumConnectionsPerHost,remoteAddress);
		}
		else if (getLogger().isDebugEnabled()) {
			getLogger().debug("connectionsPerHost[%d] for host [%s]",num,remoteAddress);
		}
		
		return reached;
	}

	protected boolean read(SelectionKey selectedKey) {
		try {
			ByteBuffer readBuffer = readBuffers.get(selectedKey);
			if (readBuffer == null) {
				readBuffer = ByteBuffer.allocateDirect(Integer.parseInt(getParameter("bufferSize")));
				readBuffers.put(selectedKey, readBuffer);
			}
			SelectionTime checkTime = new SelectionTime(selectedKey, System.currentTimeMillis());
			keysLastUsed.remove(checkTime);
			keysLastUsed.put(checkTime,checkTime);
			
			return readMessageFromKey(selectedKey, readBuffer);
		}
		catch (Exception e) {
			getLogger().warn(getDisplayText() + " error reading from connected syslog client", e);
		}
		return false;
	}
	
	protected void processSelectionKey(SelectionKey selectedKey) throws Exception {
		InetAddress remoteAddress = getAddressFromKey(selectedKey);
		String address = remoteAddress==null?"undetermined":remoteAddress.getHostAddress();
		if (getLogger().isDebugEnabled()) {
			getLogger().debug("%s processing cxn [%s]",getDisplayText(),address);
		}
		boolean readAttemptedAndFailed = false;
		if(selectedKey.isConnectable()) {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("%s cxn [%s] is connectable",getDisplayText(),address);
			}
			((SocketChannel)selectedKey.channel()).finishConnect();
		}
		
		if (selectedKey.isAcceptable()) {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("%s cxn [%s] is acceptable",getDisplayText(),address);
			}
			SocketChannel clientChannel = ((ServerSocketChannel)selectedKey.channel()).accept();
			
			remoteAddress = clientChannel.socket().getInetAddress();
			address = remoteAddress.getHostAddress();
			boolean shouldDrop = false;
			if (isMaxConnectionsReached()) {
				shouldDrop = true;
			}
			else {
				remoteAddress = clientChannel.socket().getInetAddress();
				if (isMaxConnectionsFromSingleHostReached(remoteAddress)) {
					shouldDrop = true;
				}
				else {
					acceptConnection(clientChannel);
				}
			}
			
			if (shouldDrop) {
				dropConnection(clientChannel);
			}
		}
		
		if(selectedKey.isReadable()) {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("%s cxn [%s] is readable",getDisplayText(),address);
			}
			readAttemptedAndFailed = ! read(selectedKey);
		}
		
		// catch any exception raised while cleaning up the connection
		try {
			// clean-up connections which are no longer valid
			if ((! selectedKey.isValid()) ||
			    selectedKey.isValid() && selectedKey.isWritable() ||
			    readAttemptedAndFailed) {
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("%s cxn [%s] is being cancelled and cleaned-up: " +
							"!selectedKey.isValid()==[%b] || " +
							"(selectedKey.isValid() && selectedKey.isWritable())==[%b] || " +
							"readAttemptedAndFailed==[%b]",
							getDisplayText(),address,!selectedKey.isValid(),
							selectedKey.isValid()&&selectedKey.isWritable(),readAttemptedAndFailed);
				}
				cancelAndCleanUp(selectedKey,remoteAddress);
			}
		}
		catch (Exception e) {
			// just warn, this is unlikely unless the connection is somehow borked
			getLogger().warn("unable to cleanup connection", e);
		}
	}

	protected InetAddress getAddressFromKey(SelectionKey key) {
		SelectableChannel selectable = key.channel();
		if (selectable instanceof SocketChannel) {	
			SocketChannel sc = (SocketChannel) key.channel();
			return sc.socket().getInetAddress();
		}
		return null;
		
	}
	@Override
	protected void execute() throws Exception {
		// sweep to get rid of a timed out connection
		// first check if there are any tracked keys
		if(! keysLastUsed.isEmpty()) {
			// get the oldest key
			SelectionTime checkTime = (SelectionTime) keysLastUsed.firstKey();
			
			// if the timestamp is out of bounds  
			if (checkTime.timestamp < System.currentTimeMillis() - SOCKET_IDLE_TIMEOUT) { 
				// log timed-out connection
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("connection timed out from: " + ((SocketChannel) checkTime.key.channel()).socket().getInetAddress().getHostAddress() + "/" + ((SocketChannel) checkTime.key.channel()).socket().getPort());
				}
				
				// cancel and clean up
				cancelAndCleanUp(checkTime.key,((SocketChannel)checkTime.key.channel()).socket().getInetAddress());
				timedOutConnections++;
			}
		}
		selector.select(1000);
		Set<SelectionKey> selectedKeys = selector.selectedKeys();
		Iterator<SelectionKey> selectedKeyIt = selectedKeys.iterator();
		while(selectedKeyIt.hasNext()) {
			SelectionKey selectedKey = selectedKeyIt.next();
			selectedKeyIt.remove();
			try {
				processSelectionKey(selectedKey);
			}
			catch (Exception e) {
				getLogger().error("error processing client connection", e);
			}
		}
	}
	
	/**
	 * Prints log to indicate connection is closing, decrement connections per host,
	 * cancel socket, close socket channel, clean up socket from buffers, channel list,
	 * and last used lists.
	 */
	private void cancelAndCleanUp(SelectionKey key, InetAddress remoteAddress) {
		getLogger().info(getDisplayText() + " closing connection");
		
		if (remoteAddress != null) {
			decrementNumConnectionsPerHost(remoteAddress);
		}
		
		key.cancel();
		
		try {
			key.channel().close();
		} catch (IOException e) {
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("error closing Socket Channel", e);
			}
		}
		
		readBuffers.remove(key);
		channelList.remove(key.channel());
		closedConnections++;
		keysLastUsed.remove(new SelectionTime(key,0));
	}
	
	@Override
	protected void postExecuteCleanup() throws Exception {
		selector.close();
		for (SocketChannel clientChannel : channelList) {
			try {
				clientChannel.close();
			} catch (IOException e) {
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("error closing Socket Channel", e);
				}
			}
		}
		channelList.clear();
		numConnectionsPerHost.clear();
		serverSocketChannel.close();
		getLogger().info(getDisplayText() + " server connection closed, all clients disconnected");
	}

	@Override
	protected void preExecuteConfigure() throws Exception {
		try {
			getSystemStatus().addStatus(StatusType.INFO,"Initializing TCP syslog listener for port " + getParameter("bindPort"));
			keysLastUsed = new LRUMap(Integer.parseInt(getParameter("maxConnections")));
			serverSocketChannel = ServerSocketChannel.open();
			serverSocketChannel.configureBlocking(false);
			serverSocketChannel.socket().setReuseAddress(true);
			String bindAddress = getParameter("bindAddress");
			serverSocketChannel.socket().bind(new InetSocketAddress(bindAddress==null?"0.0.0.0":bindAddress, Integer.parseInt(getParameter("bindPort"))));
			selector = Selector.open();
			serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);
			getLogger().info(getDisplayText() + " listening on " + (bindAddress==null?"0.0.0.0":bindAddress) + "/" + getParameter("bindPort"));
			try {
				maxNumConnectionsPerHost = Integer.parseInt(getParameter("maxConnectionsPerHost"));
			}
			catch (Exception e) {
				String msg = "invalid integer value: " + getParameter("maxConnectionsPerHost");
				getLogger().warn(msg + " ... defaulting to " + maxNumConnectionsPerHost);
				if (getLogger().isDebugEnabled()) {
					getLogger().debug(msg,e);
				}
			}
			try {
				SOCKET_IDLE_TIMEOUT = Long.parseLong(getParameter("readTimeout")) * 1000;
			}
			catch (Exception e) {
				String msg = "Invalid integer value '" + getParameter("readTimeout") + "'... defaulting to " + (SOCKET_IDLE_TIMEOUT/1000) + " second(s).";
				getLogger().warn(msg);
				if (getLogger().isDebugEnabled()) {
					getLogger().debug(msg,e);
				}
			}
		}
		catch (Exception e) {
			getSystemStatus().addStatus(StatusType.ERROR,"Problem initializing TCP syslog listener for port " + getParameter("bindPort"));
			throw e;
		}
	}
	
	private boolean readMessageFromKey(SelectionKey key, ByteBuffer buffer) throws IOException {
		SocketChannel socketChannel = (SocketChannel) key.channel();

		int index = 0;

		byte current = (byte) ' ';
		
		// if we read the buffer
		if (socketChannel.read(buffer) >= 0) {
			buffer.flip();

			boolean forcedMessage = false;
			boolean completeMessage;
			do {
				// take out the terminator chars
			  	// this allows the buffer to contain multiple messages
			  	// if the buffer overflows, then it will force a "complete message" to
				// be written
				completeMessage = true;
				do {
					if (index == buffer.limit()) {
						completeMessage = false;
						break;
					}
					current = buffer.get(index++);
				} while (current != NEWLINE && current != RETURN && current != NULCHAR);
				while ((index < buffer.limit()) && ((current = buffer.get(index)) == NEWLINE || current == RETURN || current == NULCHAR)) index++;
				if ((! completeMessage) && ((buffer.position() == 0) && (index == buffer.capacity()))) {
					timedLogger.warn("buffer overrun, tcp syslog message > " + Integer.parseInt(getParameter("bufferSize")) + " bytes, message will be split");
					completeMessage = true;
					forcedMessage = true;
				}
				if (! completeMessage) {
					break;
				}
				byte[] data = new byte[index-buffer.position()];
				buffer.get(data);
				postEvent(data,socketChannel.socket().getInetAddress());
				index = buffer.position();
			} while (! forcedMessage);
			// if we didn't consume the entire buffer reading the message
			if (buffer.hasRemaining()) {
				buffer.compact();
			}
			else {
				buffer.clear();
			}
			return true;
		}
		else {
			getLogger().info(getDisplayText() + " read failed, connection reset from "
					+ socketChannel.socket().getInetAddress().getHostAddress());
		}
		return false;
	}
	
	@Override
	protected void postEvent(byte[] _data, InetAddress _addr) {
		super.postEvent(_data, _addr);
		if (getLogger().isDebugEnabled()) {
			getLogger().debug("POSTED: " + new String(_data));
		}
	}

	public int getDroppedConnections() { return droppedConnections; }		
	public int getAcceptedConnections() { return acceptedConnections; }
	public int getClosedConnections() { return closedConnections; }
	public int getTimedOutConnections() { return timedOutConnections; }	
	public int getCurrentConnections() { return channelList.size(); }
	public int getNumConnectionsPerHost(InetAddress remoteAddress) { Integer num = numConnectionsPerHost.get(remoteAddress); return num == null ? 0 : num; }
	public int getNumConnectionsPerHost(String remoteAddress) throws Exception { return getNumConnectionsPerHost(InetAddress.getByName(remoteAddress)); }
	
}
