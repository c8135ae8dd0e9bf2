package com.ixnotor.semsources.sources.tcpmultilinesyslog;

import com.ixnotor.frameworks.logging.NotificationMessages;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter.EventFormatterException;
import com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter.EventFormatterType;
import com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter.IEventFormatter;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.map.LRUMap;

/**
 * Listens on one TCP port and splits each client's byte stream into events using startRegex,
 * endRegex or both. Each event goes through the configured formatter and is posted. Data that does
 * not yet form an event is carried over in a per-connection buffer between reads.
 */
public class TCPMultilineSyslogProvider extends SourceProvider implements ITCPMultilineSyslogConfigKeys, TCPMultilineSyslogProviderMBean
{
    /**
     * 1024 * 10 = 10240 bytes. This is the per-connection read buffer size and the point at which
     * carried-over data is halved.
     */
    public static final int DEFAULT_MAX_PAYLOAD_SIZE = 1024*10;
    public static final int DEFAULT_MAX_CONNECTIONS = 50;
    /**
     * In milliseconds: 1000 * 60 * 6 = 360000, so refused connections are logged at info level at
     * most once every six minutes.
     */
    public static final int DEFAULT_LOGGING_REFUSED_CONNECTIONS_THRESHOLD = 1000 * 60 * 6;
    /**
     * In seconds: 15 * 60 = 900, i.e. 15 minutes, held as 900000 ms below.
     */
    public static final long DEFAULT_SOCKET_IDLE_TIMEOUT = 15 * 60;
    
    private int tcpMultilinePort = 0;
    private int maxPayloadSize = DEFAULT_MAX_PAYLOAD_SIZE;
    private int maxConnections = DEFAULT_MAX_CONNECTIONS;
    private int loggingRefusedConnectionsThreshold = DEFAULT_LOGGING_REFUSED_CONNECTIONS_THRESHOLD;
    /**
     * Held in milliseconds, while the configured value is in seconds.
     */
    private long socketIdleTimeout = DEFAULT_SOCKET_IDLE_TIMEOUT * 1000;
    private IEventFormatter eventFormatter;
    private String startRegex = "";
    private String endRegex = "";
    private Pattern startPattern = null;
    private Pattern endPattern = null;
    
    /**
     * Open client channels. The connection cap is checked against its size.
     */
    private LinkedList<SocketChannel> channelList = new LinkedList<SocketChannel>();
    private Map<SelectionKey,ByteBuffer> readBuffers = new HashMap<SelectionKey,ByteBuffer>();
    @SuppressWarnings("unchecked")
    private LRUMap keysLastUsed = new LRUMap();
    private ServerSocketChannel serverSocketChannel;
    private Selector selector;

    // Tracking variables used to log when connections are being refused.
    private long loggingIntervalStart = System.currentTimeMillis();
    private int droppedConnections         = 0;
    private int acceptedConnections        = 0;
    private int closedConnections          = 0;
    private int timedOutConnections        = 0;
    private int bufferedDataDumps          = 0;
    private int failedFormattingAttempts   = 0;
    
    
    public String getDisplayText()
    {
        return "TCP Multiline Syslog listener on port " + tcpMultilinePort;
    }
    
    /**
     * Executes pre-run configuration to initialize the tcp listening socket
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    protected void preExecuteConfigure() throws Exception {
        try
        {
            getSystemStatus().addStatus(StatusType.INFO
                ,"Initializing TCP Multiline Syslog listener for port " + getParameter(TCP_MULTILINE_PORT));
            // A missing or non-numeric port gets no default. The exception reaches the outer
            // catch, which records an error status and rethrows.
            tcpMultilinePort = Integer.parseInt(getParameter(TCP_MULTILINE_PORT));
            startRegex = getParameter(START_REGEX);
            // Null or empty leaves the pattern null. Which patterns are set chooses the splitting
            // mode in readMessageFromKey.
            if((startRegex != null) && !startRegex.equals(""))
            {
            	startPattern = Pattern.compile(startRegex);
            }
            endRegex = getParameter(END_REGEX);
            if((endRegex != null) && !endRegex.equals(""))
            {
            	endPattern = Pattern.compile(endRegex);
            }
            String eventFormatterString = getParameter(EVENT_FORMATTER);
            
            if(getLogger().isDebugEnabled()){ getLogger().debug("EventFormatterType is: " + eventFormatterString); }
            EventFormatterType eventFormatterType = EventFormatterType.getByName(eventFormatterString);
            eventFormatter = eventFormatterType.createInstance();
            
            try
            {
                // Integer.parseInt throws on null as well as on bad text, so a missing value keeps
                // the default.
                maxPayloadSize = Integer.parseInt(getParameter(MAX_PAYLOAD_SIZE));
            }
            catch(Exception e)
            {
                getLogger().error("Could not override default max payload size, leaving at " + maxPayloadSize,e);
            }
            try
            {
                maxConnections = Integer.parseInt(getParameter(MAX_CONNECTIONS));
            }
            catch(Exception e)
            {
                getLogger().error("Could not override default max connections, leaving at " + maxConnections,e);
            }
            try
            {
                // Configured in seconds; for example 600 becomes 600000 ms.
                socketIdleTimeout = Long.parseLong(getParameter(SOCKET_IDLE_TIMEOUT)) * 1000;
            }
            catch(Exception e)
            {
                getLogger().error("Could not override default socket idle timeout, leaving at " + (socketIdleTimeout/1000),e);
            }

            // Track when each socket was last used/checked
            keysLastUsed = new LRUMap(maxConnections);

            // init the serversocketchannel.
            serverSocketChannel = ServerSocketChannel.open(); 
            serverSocketChannel.configureBlocking(false);
            // Must be set before bind to take effect.
            serverSocketChannel.socket().setReuseAddress(true);
            // Binds on all IPv4 interfaces.
            serverSocketChannel.socket().bind(new InetSocketAddress("0.0.0.0",tcpMultilinePort)); 

            // register a server socket, so we can accept connections.
            selector = Selector.open();
            // Only the server channel waits for accepts. Client channels are registered for reads
            // in acceptConnection.
            serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT); 
            getLogger().info(getDisplayText() + " listening on " + tcpMultilinePort);
        }
        catch(Exception e)
        {
            getSystemStatus().addStatus(StatusType.ERROR
                ,"Problem initializing TCP Multiline Syslog listener for port " + getParameter(TCP_MULTILINE_PORT));
            throw e;
        }
    }

    @SuppressWarnings("unchecked")
    protected void execute() throws Exception 
    {
        // clean up idle connections
        if(!keysLastUsed.isEmpty())
        {
            // At most one connection, the least recently used, is closed per call. Its timestamp
            // is refreshed on every read, so it is closed only after socketIdleTimeout ms without
            // data.
            SelectionTime checkTime = (SelectionTime)keysLastUsed.firstKey();
            if(checkTime.timestamp < System.currentTimeMillis() - socketIdleTimeout)
            {
                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("connection timed out from: " 
                        + ((SocketChannel)checkTime.key.channel()).socket().getInetAddress().getHostAddress()
                        + "/"
                        + ((SocketChannel)checkTime.key.channel()).socket().getPort());
                }
                cancelAndCleanUp(checkTime.key,((SocketChannel)checkTime.key.channel()).socket().getInetAddress());
                timedOutConnections++;
            }
        }

        // wait for incoming events
        selector.select(1000); 

        Set<SelectionKey> selectedKeys = selector.selectedKeys();
        for(Iterator<SelectionKey> selectedKeyIt = selectedKeys.iterator(); selectedKeyIt.hasNext();)
        {
            SelectionKey selectedKey = selectedKeyIt.next();
            // The selector never removes keys from its selected set itself. Without this the same
            // key would be handled again on the next pass.
            selectedKeyIt.remove();
            try
            {
                // A failure on one key is logged and does not stop the remaining keys.
                processSelectionKey(selectedKey);
            }
            catch(Exception e)
            {
                getLogger().error("error processing client connection",e);
            }
        }
    }

    /**
     * cleanup connections
     */
    protected void postExecuteCleanup() throws Exception
    {
        selector.close();
        for(SocketChannel sc : channelList)
        {
            sc.close();
        }
        channelList.clear();
        serverSocketChannel.close();
        getLogger().info(getDisplayText() + " server connection closed, all clients disconnected");
    }
    
    
    /**
     * process a single selection key
     */
    protected void processSelectionKey(SelectionKey selectedKey) throws Exception
    {
        // Null for the server channel, which is logged as "undetermined".
        InetAddress remoteAddress = getAddressFromKey(selectedKey);
        String address = (remoteAddress == null) ? "undetermined" : remoteAddress.getHostAddress();
        if(getLogger().isDebugEnabled())
        {
            getLogger().debug("%s processing cxn [%s]",getDisplayText(),address);
        }
        boolean readAttemptedAndFailed = false;
        if(selectedKey.isConnectable())
        {
            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("%s cxn [%s] is connectable",getDisplayText(),address);
            }
            ((SocketChannel)selectedKey.channel()).finishConnect();
        }
        if(selectedKey.isAcceptable())
        {
            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("%s cxn [%s] is acceptable",getDisplayText(),address);
            }
            SocketChannel clientChannel = ((ServerSocketChannel)selectedKey.channel()).accept();
            remoteAddress = clientChannel.socket().getInetAddress();
            address = remoteAddress.getHostAddress();
            boolean shouldDrop = false;
            // Over the cap the connection is still accepted at the TCP level, then closed at once.
            if(isMaxConnectionsReached())
            {
                shouldDrop = true;
            }
            else
            {
                acceptConnection(clientChannel);
            }
            if(shouldDrop)
            {
                dropConnection(clientChannel);
            }                
        }        
        if(selectedKey.isReadable())
        {
            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("%s cxn [%s] is readable",getDisplayText(),address);
            }
            // read also returns false on end-of-stream, so a client disconnect lands here too.
            readAttemptedAndFailed = !read(selectedKey);
        }
        try
        {
            // In effect the connection is kept only if the key is still valid, not writable, and
            // no read failed. Any other case closes it.
            if((selectedKey.isValid()) && ((!selectedKey.isValid()) || (!selectedKey.isWritable())) && (!readAttemptedAndFailed))
            {
                return;
            }
            else
            {
                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("%s cxn [%s] is being cancelled and cleaned-up: "
                        + "!selectedKey.isValid()==[%b] || (selectedKey.isValid() && selectedKey.isWritable())==[%b] || readAttemptedAndFailed==[%b]",
                        getDisplayText(),address,!selectedKey.isValid(),selectedKey.isValid() && selectedKey.isWritable(),readAttemptedAndFailed);
                }
                // Messages do not continue in stream, cleanup connection.
                cancelAndCleanUp(selectedKey,remoteAddress);
            }
        }
        catch(Exception e)
        {
            getLogger().warn("unable to cleanup connection",e);
        }
    }

    /**
     * Reads pending data from a client connection
     * @param selectedKey
     * @return false if the read failed or the connection was closed, true otherwise.
     */
    protected boolean read(SelectionKey selectedKey)
    {
        try
        {
            // One buffer per key, created on first read and released in cancelAndCleanUp.
            ByteBuffer readBuffer = readBuffers.get(selectedKey);
            if(readBuffer == null)
            {
                readBuffer = ByteBuffer.allocateDirect(maxPayloadSize);
                readBuffers.put(selectedKey,readBuffer);
            }
            SelectionTime checkTime = new SelectionTime(selectedKey,System.currentTimeMillis());
            // SelectionTime equality ignores the timestamp, and a put on an existing key keeps the
            // old key object. Removing first stores the new timestamp and moves the entry to the
            // most recently used end.
            keysLastUsed.remove(checkTime);
            keysLastUsed.put(checkTime,checkTime);
            return readMessageFromKey(selectedKey,readBuffer);
        }
        catch(Exception e)
        {
            getLogger().warn(getDisplayText() + " error reading from connected syslog client",e);
            return false;
        }
    }

    
    /**
     * reads the available data, posts complete events and keeps unmatched data in the buffer
     */
    private boolean readMessageFromKey(SelectionKey key, ByteBuffer buffer) throws IOException 
    {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        // A negative count means end-of-stream, and the caller then closes the connection. If
        // carried-over data already fills the buffer, read returns 0 and only the existing data is
        // parsed.
        if (socketChannel.read(buffer) < 0)
        {
            getLogger().info(getDisplayText() + " read failed, connection reset from " 
                + socketChannel.socket().getInetAddress().getHostAddress());
            return false;
        }
        //Event data
        buffer.flip();
        byte[] data = new byte[buffer.limit()];
        buffer.get(data);
        
        //Convert event to String
        String event = new String(data,"UTF-8");

        //If both startPattern and endPattern are null, raise an error
        if(startPattern == null && endPattern == null)
        {
        	getLogger().error("Both the startPattern and endPattern are null, this is an error state");
        }
        else // Determine actual event data via startPattern and endPattern
        {
            String beginningOfNextPayload = "";
            
            if((startPattern != null) && (endPattern != null))
            {
                // Search for event data with both a start and end Regex
                beginningOfNextPayload = findEventWithStartAndEnd(event, socketChannel.socket().getInetAddress());
            }
            else if((startPattern != null) && (endPattern == null))
            {
                // Search for event data with only a start Regex
                beginningOfNextPayload = findEventWithStartOnly(event, socketChannel.socket().getInetAddress());
            }
            else // ((startPattern == null) && (endPattern != null))
            {
                // Search for event data with only an end Regex
                beginningOfNextPayload = findEventWithEndOnly(event, socketChannel.socket().getInetAddress());
            }
            
            //Check to see if we got back a String of unrecognized data
            if (!beginningOfNextPayload.equals("")){
            	// If we did, convert it to byte array
            	byte[] backToBytes = beginningOfNextPayload.getBytes("UTF-8");

                //Check to see if the Byte Array of unrecognized data is too large
                if(backToBytes.length >= maxPayloadSize)
                {
                    if(getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Unrecognized data byte array has reached "
                            +backToBytes.length+" bytes, maxPayloadSize is "
                            +maxPayloadSize+" bytes, dropping half of unrecognized data");
                    }
                    bufferedDataDumps++;

                    //If it is too large, drop half of it.
                    byte[] half = new byte[backToBytes.length / 2];
                    System.arraycopy(backToBytes, (backToBytes.length / 2), half, 0, (backToBytes.length / 2));
                    backToBytes = half;
                }
                // Leftover is written at the start of the buffer, so the next read appends after
                // it.
                buffer.clear();
                // Save unrecognized data to bufferred data for later processing
                buffer.put(backToBytes);
            }
            else
            {
                // Nothing left over, start the next read with an empty buffer
                buffer.clear();
            }
        }
        return true;
    }
        
    /**
     * Posts every complete event delimited by startPattern and endPattern.
     * @param data
     * @return the unmatched data to keep for the next read
     */
    public String findEventWithStartAndEnd(String data, InetAddress address)
    {
        //Search for occurrences of the startPattern in the "data" <String>
        Matcher m = startPattern.matcher(data);
        // Each complete event leads to one recursive call on the rest, so depth grows with the
        // number of events in one buffer.
        boolean matchFound = m.find();
        
        // If the startPattern was found
        //      - Search for endPattern
        //      - If endPattern is found
        //          - Capture "payload" <String> and send off for formatting
        //          - Search for another startPattern in remaining "data" <String>
        //      - If endPattern is not found
        //          - Prepend remaining "data" <String> to the next set of data
        if(matchFound)
        {
            int start_start = m.start();
            int start_end = m.end();
            if(getLogger().isDebugEnabled())
            {
            	getLogger().debug("startPattern [" 
                    + this.startRegex
                    + "] matched data string [" 
                    + data
                    + "] between index " 
                    + start_start
                    + " and " 
                    + start_end);
            }
            
            m = endPattern.matcher(data);
            // The end pattern is searched only after the start match, so one match cannot serve as
            // both.
            matchFound = m.find(start_end);
            
            if(matchFound)
            {
                int end_start = m.start();
                int end_end = m.end();
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("endPattern [" 
                        + this.endRegex
                        + "] matched data string [" 
                        + data
                        + "] between index " 
                        + end_start
                        + " and " 
                        + end_end);
            	}
            	
            	// The payload keeps both matched texts. Example: start "<", end ">", data
            	// "a<x>b<y" posts "<x>", and the recursive call on "b<y" returns "<y" to keep.
            	// Text before a start match is discarded.
            	String payload = data.substring(start_start, end_end);
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("captured payload:["+payload+"]");
            	}
            	//Attempt to format payload and post the formatted event, if applicable
            	try
            	{
					// InetAddress.toString() gives the "hostname/IP" form, with the hostname part
					// empty when none is resolved.
					String formattedEvent = eventFormatter.format(payload, address.toString());
					postEvent(formattedEvent.getBytes(), address);
				}
            	catch(EventFormatterException efe)
            	{
            		if(getLogger().isDebugEnabled())
                	{
                		getLogger().debug("Failed to format payload, not posting event",efe);
                	}
            		failedFormattingAttempts++;
            	}

                String remainder = data.substring(end_end);
                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("remainder:["+remainder+"]");
                }
            	return findEventWithStartAndEnd(remainder, address);
            }
            else
            {
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("startPattern found, but not endPattern ["
                        + endRegex
            			+ "]. Retain incomplete payload and complete on next I/O read");
            	}
            	// If startPattern found, but not endPattern, retain all data after startPattern
                // to prepend to next I/O read.
            	// A new start pattern could exist in the data we're not keeping.
            	return data.substring(start_start);
            }
        }
        else
        {
        	if(getLogger().isDebugEnabled())
        	{
        		getLogger().debug("startPattern ["
                    + startRegex
        			+ "] not found in data string ["
                    + data
        			+ "]. Retain full data string to prepend to next I/O read");
        	}
        	// If startPattern not found, retain the entire data string to prepend to next
            // I/O read. A start pattern could exist in data we're not keeping.
        	return data;
        }
    }
    
    /**
     * Posts every complete event that runs from one startPattern match to the next.
     * @param data
     * @return the unmatched data to keep for the next read
     */
    public String findEventWithStartOnly(String data, InetAddress address){
        //Search for occurrences of the startPattern in the "data" <String>
        Matcher m = startPattern.matcher(data);
        boolean matchFound = m.find();
        
        // If the startPattern was found
        //      - Search for a second startPattern
        //      - If a second startPattern is found
        //          - Capture "payload" <String> up to it and send off for formatting
        //          - Continue searching from the second startPattern
        //      - If no second startPattern is found
        //          - Prepend remaining "data" <String> to the next set of data
        if(matchFound)
        {
            int start_start = m.start();
            int start_end = m.end();
            if(getLogger().isDebugEnabled())
            {
            	getLogger().debug("startPattern [" 
                    + this.startRegex
                    + "] matched data string [" 
                    + data
                    + "] between index " 
                    + start_start
                    + " and " 
                    + start_end);
            }
            
            // The same matcher is reused, searching from the end of the first match.
            matchFound = m.find(start_end);
            
            if(matchFound)
            {
                int end_start = m.start();
                int end_end = m.end();
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("second startPattern matched data string [" 
                        + data
                        + "] between index " 
                        + end_start
                        + " and " 
                        + end_end);
            	}
            	
            	String payload = data.substring(start_start, end_start-1);
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("captured payload:["+payload+"]");
            	}
            	//Attempt to format payload and post the formatted event, if applicable
            	try
            	{
					String formattedEvent = eventFormatter.format(payload, address.toString());
					postEvent(formattedEvent.getBytes(), address);
				}
            	catch(EventFormatterException efe)
            	{
            		if(getLogger().isDebugEnabled())
                	{
                		getLogger().debug("Failed to format payload, not posting event",efe);
                	}
            		failedFormattingAttempts++;
            	}

                // The remainder starts at the second match so that match opens the next event.
                String remainder = data.substring(end_start);
                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("remainder:["+remainder+"]");
                }
            	return findEventWithStartOnly(remainder, address);
            }
            else
            {
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("startPattern found, but no second startPattern. " +
            				"Retain incomplete payload and complete on next I/O read");
            	}
            	// If startPattern found, but no second startPattern, retain all data from startPattern
                // to prepend to next I/O read.
            	return data.substring(start_start);
            }
        }
        else
        {
        	if(getLogger().isDebugEnabled())
        	{
        		getLogger().debug("startPattern ["
                    + startRegex
        			+ "] not found in data string ["
                    + data
        			+ "]. Retain full data string to prepend to next I/O read");
        	}
        	// If startPattern not found, retain the entire data string to prepend to next I/O read.
        	return data;
        }
    }
    
    /**
     * Posts every complete event that lies between one endPattern match and the next.
     * @param data
     * @return the unmatched data to keep for the next read
     */
    public String findEventWithEndOnly(String data, InetAddress address){
        //Search for occurrences of the endPattern in the "data" <String>
        Matcher m = endPattern.matcher(data);
        boolean matchFound = m.find();
        
        // If the endPattern was found
        //      - Search for a second endPattern
        //      - If a second endPattern is found
        //          - Capture "payload" <String> between them and send off for formatting
        //          - Continue searching in the data after the second endPattern
        //      - If no second endPattern is found
        //          - Prepend remaining "data" <String> to the next set of data
        if(matchFound)
        {
            int start_start = m.start();
            int start_end = m.end();
            if(getLogger().isDebugEnabled())
            {
            	getLogger().debug("endPattern [" 
                    + this.endRegex
                    + "] matched data string [" 
                    + data
                    + "] between index " 
                    + start_start
                    + " and " 
                    + start_end);
            }
            
            // The same matcher is reused, searching from the end of the first match.
            matchFound = m.find(start_end);
            
            if(matchFound)
            {
                int end_start = m.start();
                int end_end = m.end();
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("second endPattern matched data string [" 
                        + data
                        + "] between index " 
                        + end_start
                        + " and " 
                        + end_end);
            	}
            	
            	//We want to have the end pattern in every chunk except the last one read in. If there are multiple patterns: 
            	// - the first substring that ends at the second pattern will not have the first pattern in the string 
            	// - we need to resume searching for the end pattern AFTER the end pattern. (Unless we append it) 
            	// - a line break right after the first pattern still belongs to the previous event
            	String payload = data.substring(data.startsWith("\n", start_end) || data.startsWith("\r", start_end) ? start_end+1 : start_end, end_end);
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("captured payload:["+payload+"]");
            	}
            	//Attempt to format payload and post the formatted event, if applicable
            	try
            	{
					String formattedEvent = eventFormatter.format(payload, address.toString());
					postEvent(formattedEvent.getBytes(), address);
				}
            	catch(EventFormatterException efe)
            	{
            		if(getLogger().isDebugEnabled())
                	{
                		getLogger().debug("Failed to format payload, not posting event",efe);
                	}
            		failedFormattingAttempts++;
            	}
                try
                {
                    // The remainder starts at the second match, which marks where the next event begins.
                    String remainder = data.substring(end_start);

                    if(getLogger().isDebugEnabled())
                    {
                        getLogger().debug("remainder:["+remainder+"]");
                    }
                    return findEventWithEndOnly(remainder, address);
                }
                catch(IndexOutOfBoundsException e1)
                {
                    if(getLogger().isDebugEnabled())
                    {
                        getLogger().debug("no remaining data");
                    }
                }
            }
            else
            {
            	if(getLogger().isDebugEnabled())
            	{
            		getLogger().debug("endPattern found, but no second endPattern. " +
            				"Retain incomplete payload and complete on next I/O read");
            	}
            	// If endPattern found, but no second endPattern, retain all data from the endPattern
                // to prepend to next I/O read.
            	return data.substring(start_start);
            }
        }
        else
        {
        	if(getLogger().isDebugEnabled())
        	{
        		getLogger().debug("endPattern ["
                    + endRegex
        			+ "] not found in data string ["
                    + data
        			+ "]. Retain full data string to prepend to next I/O read");
        	}
        	// If endPattern not found, retain the entire data string to prepend to next I/O read.
        	return data;
        }
        // Reached only through that catch; nothing is carried over.
        return "";
    }
    
    @Override
    protected void postEvent(byte[] _data, InetAddress _addr) {
        super.postEvent(_data, _addr);
        
        if(getLogger().isDebugEnabled()){ getLogger().debug("POSTED: " + new String(_data)); }
    }

    protected void acceptConnection(SocketChannel clientChannel) throws Exception
    {
        // A channel must be non-blocking before it can be registered with a selector.
        clientChannel.configureBlocking(false);
        clientChannel.socket().setTcpNoDelay(true);
        SelectionKey clientKey = clientChannel.register(selector, SelectionKey.OP_READ); 
        channelList.addLast(clientChannel);
        getLogger().info(getDisplayText() + "accepted connection from " 
            + clientChannel.socket().getRemoteSocketAddress());
        acceptedConnections++;
        // Timing starts at accept, so a client that never sends is still closed after
        // socketIdleTimeout.
        SelectionTime checkTime = new SelectionTime(clientKey,System.currentTimeMillis());
        keysLastUsed.put(checkTime,checkTime);        
    }

    protected void dropConnection(SocketChannel clientChannel) throws Exception
    {
        // Refusals are logged at info at most once per loggingRefusedConnectionsThreshold ms and
        // otherwise only at debug. The counter still counts every one.
        if((System.currentTimeMillis() - loggingIntervalStart) >= loggingRefusedConnectionsThreshold)
        {
            getLogger().info(NotificationMessages.DSM_DROPPED_CONNECTIONS, getDisplayText() 
                + "refused connection from " + clientChannel.socket().getRemoteSocketAddress());
            loggingIntervalStart = System.currentTimeMillis();
        }
        else if(getLogger().isDebugEnabled())
        {
            getLogger().debug("refused connection from: " + clientChannel.socket().getRemoteSocketAddress());
        }
        clientChannel.close();
        droppedConnections++;        
    }
    
    protected boolean isMaxConnectionsReached()
    {
        // Counts only channels in channelList, which cancelAndCleanUp removes.
        return (channelList.size() >= maxConnections);
    }

    protected InetAddress getAddressFromKey(SelectionKey key)
    {
        SelectableChannel selectable = key.channel();
        if(selectable instanceof SocketChannel)
        {
            SocketChannel sc = (SocketChannel) key.channel();
            return sc.socket().getInetAddress();
        }
        else
        {
            return null;
        }
    }

    private void cancelAndCleanUp(SelectionKey key, InetAddress remoteAddress)
    {
        getLogger().info(getDisplayText() + " closing connection");
        // The clean-up below runs even if closing fails, so the per-key buffer, the cap slot and
        // the idle entry are always released.
        key.cancel();
        try
        {
            key.channel().close();
        }
        catch (IOException e)
        {
            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("error closing Socket Channel",e);
            }
            // don't rethrow.
        }
        readBuffers.remove(key);        
        channelList.remove(key.channel());
        closedConnections++;
        // Timestamp 0 is fine because SelectionTime equality uses only the key.
        keysLastUsed.remove(new SelectionTime(key,0));
    }

    /**
     * Entry type for keysLastUsed. Equality and hash depend only on key identity, the timestamp is
     * plain data, so a new instance finds and replaces an existing entry.
     */
    private class SelectionTime
    {
        public long timestamp = 0;
        public SelectionKey key = null;

        public SelectionTime(SelectionKey key, long timestamp)
        {
            this.key = key;
            this.timestamp = timestamp;
        }

        public int hashCode()
        {
            return key.hashCode();
        }

        public boolean equals(Object o)
        {
            if(o instanceof SelectionTime)
            {
                return ((SelectionTime)o).key == this.key;
            }
            else
            {
                return false;
            }
        }
    }

    // for MBean
    
    /**
     * Get the total number of connections dropped by the TCP Listener.
     * @return
     */
    public int getDroppedConnections()
    {
        return droppedConnections;
    }

    /**
     * Get the total number of connections accepted by the TCP Listener.
     * @return
     */
    public int getAcceptedConnections()
    {
        return acceptedConnections;
    }
    
    /**
     * Get the total number of connections closed by the TCP Listener.
     * @return
     */
    public int getClosedConnections()
    {
        return closedConnections;
    }
    
    /**
     * Get the total number of connections that the listener has timed out.
     * @return
     */
    public int getTimedOutConnections()
    {
        return timedOutConnections;
    }
    
    /**
     * Get the current number of connections open on the TCP Listener.
     * @return
     */
    public int getCurrentConnections()
    {
        return channelList.size();
    }
    
    /**
     *  Get the total number of times that half of the buffered unrecognized data was dropped.
     *   @return
     */
    public int getBufferedDataDumps()
    {
    	return bufferedDataDumps;
    }
    
    /**
     * Get the total number of times a failure occurred when attempting to format event payloads.
     * @return
     */
    public int getFailedFormattingAttempts()
    {
    	return failedFormattingAttempts;
    }
}
