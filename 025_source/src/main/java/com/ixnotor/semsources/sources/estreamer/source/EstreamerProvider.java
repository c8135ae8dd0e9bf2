/*
 * Connects to an Estreamer server, buffers the messages it delivers in a bounded queue, and turns
 * event data into payloads posted through the base provider. preExecuteConfigure builds the
 * connection from the provider parameters and registers this object as its message sink. The sink
 * callbacks enqueue messages, and the queue drops new ones while it is full. Each execute call
 * takes at most one message: event data goes through PayloadBuilder to postEvent, and an error
 * message ends the call with EstreamerProtocolException. An empty queue instead runs the timed
 * reconnect check. postExecuteCleanup stops the stream and clears the connection, after which the
 * MBean getters report zero or false.
 */
package com.ixnotor.semsources.sources.estreamer.source;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.estreamer.connection.EstreamerConnectionFactory;
import com.ixnotor.semsources.sources.estreamer.connection.IEstreamerConnection;
import com.ixnotor.semsources.sources.estreamer.connection.IEstreamerConnectionMessageSink;
import com.ixnotor.semsources.sources.estreamer.exception.DataMessageRecordTypeNotSupportedException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;
import com.ixnotor.semsources.sources.estreamer.message.IEstreamerMessage;

import java.net.InetAddress;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EstreamerProvider extends SourceProvider implements IEstreamerConnectionMessageSink, EstreamerProviderMBean {
    
    private static final String DISPLAY_TEXT = "Sourcefire Estreamer";
    
    /**
     * Used when the serverPort parameter is absent or empty.
     */
    private static final int DEFAULT_ESTREAMER_CONNECT_PORT = 8302;
    private static final int DEFAULT_ESTREAMER_QUEUE_MAX_SIZE = 25000;
    /**
     * Lower bound for setEstreamerMessageCacheMaxSize, which needs a value strictly above it, so
     * 100 itself is rejected.
     */
    private static final int ESTREAMER_QUEUE_MIN_SIZE = 100;
    /**
     * Percent of the cache size that the queue must drop below before new messages are accepted
     * again after it filled.
     */
    private static final double DEFAULT_QUEUE_FULL_THRESHOLD_LOW = 90;  //90%
    /**
     * Exclusive upper bound for the low threshold setter; accepted values lie strictly between 0
     * and 99.5.
     */
    private static final double ESTREAMER_QUEUE_FULL_THRESHOLD_LOW_MAX = 99.5;
    
    /**
     * Taken from EstreamerConnectionFactory.getDefault and initialized with the keystore and
     * truststore again on every connection attempt.
     */
    private EstreamerConnectionFactory connectionFactory = null;
    
    /**
     * Set from the serverAddress parameter during setup and reported by getServerAddress.
     */
    private String estreamerAddress = null;
    private int estreamerPort = DEFAULT_ESTREAMER_CONNECT_PORT;
    private String estreamerKeystoreFilename = null;
    private String estreamerTruststoreFilename = null;
    /**
     * Replaced by each successful createEstreamerConnection and set to null by postExecuteCleanup,
     * which is why the getters copy it to a local before use.
     */
    private IEstreamerConnection connection = null;
    
    /**
     * Set when the queue reaches queueMaxSize and cleared only once it drains below the low
     * threshold; while set, every incoming message is counted as dropped.
     */
    private boolean queueFull = false;
    /**
     * Becomes true once, on the first execute call that sees a nonzero total message count, so the
     * "Collecting events" status is written a single time.
     */
    private boolean collectingEvents = false;
    /**
     * The queue type itself has no capacity limit; onReceiveMessage enforces queueMaxSize.
     */
    private Queue<IEstreamerMessage> queue = new ConcurrentLinkedQueue<IEstreamerMessage>();    
    /**
     * Holds a metadata cache that later event records depend on, so one builder is kept for the
     * provider's lifetime.
     */
    private PayloadBuilder payloadBuilder = new PayloadBuilder();
    
    /**
     * Looked up once in the constructor and attached to every payload.
     */
    private DeviceProtocol devProtocol = null;
    /**
     * Resolved from the server address during setup and used as the address of each payload.
     */
    private InetAddress address = null;
    
    /**
     * Volatile, so a value written through an MBean setter is seen by other threads without
     * locking.
     */
    private volatile long queueMaxSize = (long) DEFAULT_ESTREAMER_QUEUE_MAX_SIZE;
    private volatile double queueFullThresholdLow = DEFAULT_QUEUE_FULL_THRESHOLD_LOW;
    
    /**
     * Counts every message refused because the queue was full, across the whole lifetime of the
     * provider.
     */
    private volatile long droppedOnQueueFull = 0;
    
    // Fifteen minutes in ms
    private static final long FIFTEEN_MINUTES_MAX = 900000;
    
    // After a failed reconnect, no further attempt is made until nextTime has passed
    private long nextTime = -1;
    /**
     * True after a failed reconnect, blocking further attempts until nextTime passes.
     */
    private boolean reconnectAttempted = false;
    
    /**
     * The device protocol comes from EstreamerSource.PROTOCOL_NAME, so provider and source name
     * the same protocol.
     */
    public EstreamerProvider() {
        super();
        devProtocol = DeviceProtocol.getByName(EstreamerSource.PROTOCOL_NAME);
    }
    
    @Override
    public String getDisplayText() {
        return DISPLAY_TEXT;
    }
    
    /**
     * This method will return either the provider's name, if set, the providers 
     * database ID, prefixed with a message, or the UUID name of the provider.
     * 
     * @return Our name
     */
    public String getProviderName(){
        // Preference order is the "name" parameter, then "DatabaseId" with a text prefix, then
        // getName.
        String strName = getParameter("name");
        if (strName != null)
            return strName;
        
        strName = getParameter("DatabaseId");
        if (strName != null)
            return "Estreamer Provider " + strName;
        
        return getName();
    }
    
    @Override
    protected void preExecuteConfigure() throws Exception {
        // Any setup failure propagates from here, after createEstreamerConnection has recorded an
        // error status.
        createEstreamerConnection();
    }
    
    @Override
    protected void execute() throws Exception {       
        // Only adds the waiting message when no status entry exists, so it never overwrites an
        // error or initialization entry.
        if (getSystemStatus().getEntries().isEmpty()) {
            getSystemStatus().addStatus(StatusType.INFO, "Connected. Waiting for events...");
        }
        // Non-blocking: returns null when nothing is queued, which sends control to the reconnect
        // branch.
        IEstreamerMessage msg = queue.poll();
        String payloadString = null;
        SourcePayloadBase payload;        
        
        if (msg != null) {
            if (msg.getMessageType() == EstreamerMessageType.EVENT_DATA_MESSAGE) {
                // Returns null for metadata records, which only feed the builder's cache, so no
                // payload is posted for them.
                payloadString = payloadBuilder.buildPayloadFromMessage(connection.getServerAddress(), msg);
                if (payloadString != null) {
                    // The text is encoded as UTF-8 bytes before it is wrapped in the payload.
                    payload = new SourcePayloadBase(payloadString.getBytes("UTF-8"), devProtocol, address);
                    payload.setSourceName(connection.getServerAddress());
                    payload.setSensorProtocolConfigId(getSensorProtocolConfigId());
                    super.postEvent(payload);
                }
            } else if (msg.getMessageType() == EstreamerMessageType.ERROR) {
                // Status is reset so the server error is the only entry; the throw ends this
                // execute call.
                getSystemStatus().reset();
                getSystemStatus().addStatus(StatusType.ERROR, "Estreamer server returned an error: " + msg);
                throw new EstreamerProtocolException(msg.toString());                
            }
        }
        else {
            // A reconnect is tried only when the connection is down and has recorded an error, not
            // merely idle.
            if (!connection.isConnected() && connection.getLastError() != null) {
                // A failed attempt sets nextTime to now plus 900000 ms and sets the flag. Later
                // calls do nothing until the time passes, then one call clears the flag and the
                // next call retries. Example: a failure at 1,000,000 ms gives nextTime 1,900,000.
                if (!reconnectAttempted) {
                    try {
                        getSystemStatus().reset();
                        getSystemStatus().addStatus(StatusType.WARN, "Disconnected from Estreamer server. Reconnection to be attempted periodically.");
                        // On success this replaces the connection field, and the timer state is
                        // cleared.
                        createEstreamerConnection();
                        nextTime = -1;
                        reconnectAttempted = false;
                    }
                    catch (Exception e) {
                        nextTime = System.currentTimeMillis() + FIFTEEN_MINUTES_MAX;
                        reconnectAttempted = true;
                        getLogger().warn("Estreamer Reconnect attempt failed.  Will reattempt at " + nextTime, e);
                    }
                }
                else if ((nextTime != -1) && (System.currentTimeMillis() >= nextTime)) {
                    reconnectAttempted = false;
                }
            }
            // The base execute runs only when no message was taken from the queue.
            super.execute();
        }
        
        // The total comes from the current connection's counters.
        if (!collectingEvents && getMessageEventCountTotal() > 0) {
            getSystemStatus().reset();
            getSystemStatus().addStatus(StatusType.INFO, "Connected. Collecting events.");
            collectingEvents = true;
        }
    }
    
    @Override
    protected void postExecuteCleanup() throws Exception {
        if (connection != null)
        {
            // Stops the stream before the reference is dropped, so later getter calls see no
            // connection.
            connection.stopEventStream();
            connection = null;
        }
    }
    
    /**
     * Shared intake for error and event data messages. After shouldStop, messages are discarded
     * without being counted as dropped.
     */
    protected void onReceiveMessage(IEstreamerMessage message) {
        if (shouldStop())
            return;
        
        // Hysteresis: once the queue reaches its maximum, new messages are counted as dropped
        // until it drains below the threshold percent of max. With 25000 and 90, intake resumes
        // below 22500.
        if (queue.size() >= queueMaxSize) {
            // The warning is logged once per full episode, not once per dropped message.
            if (!queueFull) {
                getLogger().warn("Estreamer event cache full! Dropping new Estreamer events until cache drains to %.0f%% capacity.", 
                    queueFullThresholdLow);
                queueFull = true;
            }
            ++droppedOnQueueFull;
        }
        else {            
            // Checked only below max. With max 25000 and threshold 90, a queue that has drained to
            // 23000 is still full because 23000 is not below 22500, so the message is dropped.
            if (queueFull && queue.size() < (queueMaxSize * queueFullThresholdLow / 100)) {
                queueFull = false;
            }
            
            if (!queueFull)
                queue.offer(message);
            else
                ++droppedOnQueueFull;            
        }        
    }
    
    @Override
    public void onReceiveErrorMessage(IEstreamerMessage message) {
        // Error messages share the bounded queue, so they can be dropped while the queue is full.
        onReceiveMessage(message);
    }
    
    @Override
    public void onReceiveEventDataMessage(IEstreamerMessage message) {
        onReceiveMessage(message);        
    }

    @Override
    public void onReceiveHostDataMessage(IEstreamerMessage message) {
        // Host data messages are not forwarded.
    }
    
    /**
     * Only the two listed exception types are logged; any other recoverable exception passes
     * silently.
     */
    public void onRecoverableException(Throwable exception) {
        if (exception instanceof DataMessageRecordTypeNotSupportedException) {
            DataMessageRecordTypeNotSupportedException nse = (DataMessageRecordTypeNotSupportedException) exception;
            getLogger().warn("Unsupported data message record type: %s", nse.getRecordType());
        }
        if (exception instanceof PartialElementReadException) {
            PartialElementReadException per = (PartialElementReadException) exception;
            getLogger().warn("Partial element read: %s", per.getLocalizedMessage());
        }
    }
    
    @Override
    public long getMessageEventCountData() {
        // Reads the field once so the null check and the call use the same object.
        IEstreamerConnection c = connection;
        return c == null ? 0 : c.getMessageEventCountData();
    }
    @Override
    public long getMessageEventCountError() {
        IEstreamerConnection c = connection;
        return c == null ? 0 : c.getMessageEventCountError();
    }
    @Override
    public long getMessageEventCountKeepAlive() {
        IEstreamerConnection c = connection;
        return c == null ? 0 : c.getMessageEventCountKeepAlive();
    }
    @Override
    public long getMessageEventCountTotal() {
        IEstreamerConnection c = connection;
        return c == null ? 0 : c.getMessageEventCountTotal();
    }
    @Override
    public long getMessageEventCountDroppedOnQueueFull() {
        return droppedOnQueueFull;
    }
    @Override
    public boolean getQueueFull() {
        return queueFull;
    }
    @Override
    public String getServerAddress() {
        return estreamerAddress;
    }
    @Override
    public long getUptime() {
        IEstreamerConnection c = connection;
        return c == null ? 0 : c.getUptime();
    }
    @Override
    public long getLastEventTime() {
        IEstreamerConnection c = connection;
        return c == null ? 0 : c.getLastEventTime();
    }
    @Override
    public boolean isConnected() {
        IEstreamerConnection c = connection;
        // False when there is no connection, as after cleanup or before setup.
        return c != null && c.isConnected();
    }

    @Override
    public long getEstreamerMessageCacheMaxSize() {
        return queueMaxSize;
    }

    @Override
    public void setEstreamerMessageCacheMaxSize(long newMaxSize) {
        // A value equal to the minimum is rejected; the new size affects the next size check in
        // onReceiveMessage.
        if (newMaxSize > ESTREAMER_QUEUE_MIN_SIZE) {
            getLogger().info("New Estreamer cache size changed from %d to %d.", queueMaxSize, newMaxSize);
            queueMaxSize = newMaxSize;            
        }
        else {
            getLogger().warn("New Estreamer cache size too small. Ignoring request to change from %d to %d.", queueMaxSize, newMaxSize);
        }
    }
    
    @Override
    public long getEstreamerMessageCacheCurrentSize() {
        // Counts the messages waiting to be turned into payloads.
        return queue.size();
    }
    @Override
    public double getEstreamerMessageCacheLowThresholdPercent() {
        return queueFullThresholdLow;
    }

    @Override
    public void setEstreamerMessageCacheLowThresholdPercent(double newThreshold) {
        // Both bounds are exclusive; out-of-range values are logged and the old threshold stays in
        // effect.
        if (newThreshold > 0 && newThreshold < ESTREAMER_QUEUE_FULL_THRESHOLD_LOW_MAX) {
            getLogger().info("New Estreamer cache threshold (low) changed from %.2f to %.2f.", queueFullThresholdLow, newThreshold);
            queueFullThresholdLow = newThreshold;
        }
        else {
            getLogger().warn("New Estreamer cache threshold (low) invalid (must be between %.2f and %.2f). Ignoring request to change from %.2f to %.2f.", 
                0.0, ESTREAMER_QUEUE_FULL_THRESHOLD_LOW_MAX, queueFullThresholdLow, newThreshold);            
        }        
    }
       
    /**
     * Reads and validates the parameters, resolves the address, initializes the factory with the
     * key and trust stores, creates a connection with this object as its message sink, and starts
     * the event stream. On failure the exception is rethrown after an error status is added.
     */
    protected void createEstreamerConnection() throws Exception {
        String server = getParameter(IEstreamerConfigKeys.SERVER_ADDRESS);
        String port = getParameter(IEstreamerConfigKeys.SERVER_PORT);
        String keystore = getParameter(IEstreamerConfigKeys.KEYSTORE_FILENAME);
        String truststore = getParameter(IEstreamerConfigKeys.TRUSTSTORE_FILENAME);
        String initialTimestamp = getParameter(IEstreamerConfigKeys.INITIAL_TIMESTAMP);
        String requestFlags = getParameter(IEstreamerConfigKeys.REQUEST_FLAGS);
        
        try {
            // Added without a reset, so after a failure both this entry and the error entry
            // remain.
            getSystemStatus().addStatus(StatusType.INFO, "Initializing");
            try {
                // Missing address, keystore or truststore raises EstreamerProtocolException, which
                // the outer handler reports as an initialization error.
                if (server == null || server.length() == 0)
                    throw new EstreamerProtocolException("There was no Estreamer connection address specified.");
                estreamerAddress = server;
    
                if (port == null || port.length() == 0) {
                    getLogger().info("There was no Estreamer connection port specified; using default of %d.", DEFAULT_ESTREAMER_CONNECT_PORT);
                    estreamerPort = DEFAULT_ESTREAMER_CONNECT_PORT;
                }
                else    
                    estreamerPort = Integer.parseInt(port);
    
                if (keystore == null || keystore.length() == 0)
                    throw new EstreamerProtocolException("There was no Estreamer keystore filename specified.");
                estreamerKeystoreFilename = keystore;
    
                if (truststore == null || truststore.length() == 0)
                    throw new EstreamerProtocolException("There was no Estreamer truststore filename specified.");
                estreamerTruststoreFilename = truststore;
    
                // An unresolvable host throws here, before the factory or connection is touched,
                // and is reported as an unexpected error.
                address = InetAddress.getByName(estreamerAddress); 
    
                connectionFactory = EstreamerConnectionFactory.getDefault();
                connectionFactory.initialize(estreamerKeystoreFilename, estreamerTruststoreFilename);
                // Passing this registers the provider as the sink that receives the connection's
                // messages.
                connection = connectionFactory.createConnection(estreamerAddress, this, estreamerPort);
    
                // Without a valid initialTimestamp parameter the stream starts at the current
                // time.
                long timestamp = System.currentTimeMillis();
                // Default request flags (all event data)
                int flags = 33481330;
    
                // A value that does not parse as a long is logged and replaced by the current time
                // rather than failing setup.
                if ((initialTimestamp != null) && (initialTimestamp.length() > 0)) {
                    try {
                        timestamp = Long.parseLong(initialTimestamp);
                    }
                    catch (NumberFormatException e) {
                        getLogger().info("An invalid start time for the event stream was specified; using <now>");
                        timestamp = System.currentTimeMillis();
                    }
                }
    
                if ((requestFlags != null) && (requestFlags.length() > 0)) {
                    try {
                        flags = Integer.parseInt(requestFlags);
                    }
                    catch (NumberFormatException e) {
                        getLogger().info("Invalid request flags for the event stream were specified; using <all>");
                        // Unparsable flags fall back to the same default as an empty parameter.
                        flags = 33481330;
                    }
                }
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("Starting event stream with timestamp [" + timestamp + "] and flags [" + flags + "]");
                }
                // Starting the stream is the last step; any earlier failure leaves it unstarted.
                connection.startEventStream(timestamp, flags);
            }
            catch (Exception e) {
                // Logs and rethrows so the outer handlers can choose the status text by exception
                // type.
                getLogger().error("There was a problem initializing the secure connection for this provider: %s", e.getLocalizedMessage());
                throw e;
            }
        }
        catch (EstreamerProtocolException spe) {
            getSystemStatus().addStatus(StatusType.ERROR, "An error occurred during initialization: " + spe.getLocalizedMessage());
            throw spe;
        }
        catch (Exception e) {
            getSystemStatus().addStatus(StatusType.ERROR, "An unexpected error occurred during initialization: " + e.getLocalizedMessage());
            throw e;
        }
        // Reached only on success; clears the Initializing entry.
        getSystemStatus().reset();
        getSystemStatus().addStatus(StatusType.INFO, "Initialization complete");
    }
}
