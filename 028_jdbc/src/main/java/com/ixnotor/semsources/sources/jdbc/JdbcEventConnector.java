package com.ixnotor.semsources.sources.jdbc;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.SourceException;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.sql.RAW;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * Provides connectivity to a specified database and proceeds to read all data after a
 * selected compare value starting at startup.
 */
public class JdbcEventConnector extends SourceProvider {
    /**
     * Connection to the target database.
     */
    protected Connection connection = null;

    /**
     * Statement used to query the target database for data
     */
    protected Statement eventStatement = null;

    /**
     * PreparedStatement used to query the target database for data
     */
    protected PreparedStatement eventPreparedStatement = null;

    /**
     * String that holds the sql Statement to be used for eventStatement
     */
    protected String statementSql = null;

    /**
     * Maintains value used for comparing previous batches of event output, used to maintain sequential
     * tracking of events in the target database.
     */
    protected Object comparable;

    /**
     * This holds the java.sql.Types code of the compare column from the max query. It is used to
     * bind the parameter and to choose how the value is persisted and read back.
     */
    protected int comparableType;

    /**
     *  Tracks the last poll time
     */
    protected long lastPollTime = 0;

    /**
     * The number of datagrams being posted, used for throttling EPS
     */
    protected int postCount = 0;

    /**
     * How often to throttle, based on number of posts
     */
    protected int postThrottle = -1;

    /**
     * Keeps track of the logsource identifier - this could be a database name or IP address
     */
    protected String logSourceIdentifier = null;

    /**
     * Ip address of the database server
     */
    protected InetAddress thisAddress = null;

    /**
     * Used to control pause between data collections, in milliseconds
     */
    protected long sleepTime = 1000L;

    /**
     * Used to keep track of the time for the next anticipated poll
     */
    protected long nextTime;

    /**
     * Used to keep the start time of the next poll
     */
    protected long startTime;

    /**
     * Used to keep track of the sleep time after a failure
     */
    protected long failureSleepTime;

    protected boolean keepingTrackOfTime = false;

    // define pattern constants
    protected final static String START_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    /**
     * This matches Date.toString() once the leading day name is removed. It is used to read the
     * store time from the properties file.
     */
    protected final static String POLL_TIME_PATTERN = "MMM dd HH:mm:ss z yyyy";
    protected final static String ORACLE_SERIALIZED_OBJECT_PATTERN = "oracle.sql.";
    protected final static String MYSQL_SERIALIZED_OBJECT_PATTERN = "[B@";

    /**
     * Status code for last error - used to determine newer status updates not interfere with existing status updates (CM status)
     */
    protected JdbcStatusCode lastError = JdbcStatusCode.NOT_CONNECTED;
    private boolean timezoneSet = false;
    /**
     * This is the session time zone applied before converting TIMESTAMP WITH LOCAL TIME ZONE
     * values.
     */
    private String defaultTimezone = "GMT";

    protected Properties sessionProps;
    private static final String DEFAULT_PROPERTIES_LOCATION = "/store/ec/jdbc/";
    protected String propFilename;
    protected File propFile;
    protected File propDir;

    protected boolean longPollReconnected = false;
    protected static final long LONG_POLL_THRESHOLD = 1800000;  //if poll time is over 30 min, actively manage connections
    protected static final long FIVE_MINUTES_OUT = 300000; //5 min prior to execution, connection is reestablished
    protected static final long FIFTEEN_MINUTES_MAX = 60000 * 15;
    protected static final long SEVEN_DAYS = 60000 * 60 * 24 * 7;

    // useful time intervals
    protected static final long ONE_DAY = 60000 * 60 * 24;
    protected static final long ONE_HOUR = 60000 * 60;
    protected static final long ONE_MINUTE = 60000;
    protected static final long TEN_SECONDS = 10000;

    /**
     * Creates a new instance of the specified incremental jdbc handler.
     *
     * @param sleepTime how long to sleep between runs, in milliseconds
     */
    public JdbcEventConnector(long sleepTime) {
        try {
            this.sleepTime = sleepTime;
        } catch (Exception e) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("failed to parse polling interval, using 1 second");
            }
        }
    }

    /**
     * Used for the log line in console when doing start or stop and after each run.
     * @return composed string representing the database name, host and connection type, and instance if set.
     */
    public String getDisplayText() {
        // This produces "type/instance/name@host", or "type/name@host" when no instance is set.
        if (getParameter("databaseInstance") != null) {
            return getParameter("databaseType") + "/" +
                    getParameter("databaseInstance") + "/" +
                    getParameter("databaseName") + "@" +
                    getParameter("databaseServerHostname");
        } else {
            return getParameter("databaseType") + "/" +
                    getParameter("databaseName") + "@" +
                    getParameter("databaseServerHostname");
        }
    }

    /**
     * Executes sql statements based upon the db connection for the current instance and compares event results.
     *
     * @return int representing the number of events processed
     */
    protected int getEvents() {
        long timeHolder = 0;
        int eventCount = 0;
        if ((null != connection) && ((null != eventStatement) || (null != eventPreparedStatement))) {
            ResultSet eventResults;
            try {
                if (getLogger().isDebugEnabled()) {
                    timeHolder = System.currentTimeMillis();
                }
                // check to see if we're using a prepared statement or not
                if (getParameter("usePreparedStatements").equalsIgnoreCase("true")) {
                    // set the new comparable in the query statement (sub in where clause)
                    eventPreparedStatement.setObject(1, comparable, comparableType);
                    // fire query at database, return the results in the result set
                    eventResults = eventPreparedStatement.executeQuery();
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("Approx time in milliseconds to execute query: " + (System.currentTimeMillis() - timeHolder));
                        getLogger().debug("Query Fetch Size: " + eventPreparedStatement.getFetchSize());
                    }

                } else {
                    // The non-prepared mode only works with numeric compare fields. The value is
                    // rendered as a plain literal, and a non-numeric value surfaces as an
                    // SQLException, so getEvents returns -2.
                    String query = statementSql.replace("?", numericLiteral(comparable));
                    // fire query at database, return the results in the result set
                    eventResults = eventStatement.executeQuery(query);
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("Approx in milliseconds to execute query: " + (System.currentTimeMillis() - timeHolder));
                        getLogger().debug("Query Fetch Size: " + eventStatement.getFetchSize());
                    }
                }

                // get the table headers (column names)
                ResultSetMetaData eventMeta = eventResults.getMetaData();
                int columnCount = eventMeta.getColumnCount();
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("got " + columnCount + " columns");
                }

                int rowCount = 0;
                while (eventResults.next()) {
                    rowCount++;
                    // The compare value is taken from every row and kept once that row is posted,
                    // so after the loop it holds the last, and by the query ordering the largest,
                    // value posted. Any failure keeps the value reached so far, and that value is
                    // persisted below.
                    Object rowComparable = eventResults.getObject(getParameter("compareField"));

                    // build the event string from query results
                    StringBuilder sb = new StringBuilder();
                    int j = 0;
                    for (j = 1; j <= columnCount; j++) {
                        sb.append(eventMeta.getColumnName(j));
                        sb.append(": \"");
                        Object value = eventResults.getObject(j);
                        // wasNull reports on the column read last, so getObject must come before
                        // it.
                        if (eventResults.wasNull()) {
                            sb.append("null");
                        } else {
                            switch (eventMeta.getColumnType(j)) {
                                case -101: // Oracle TIMESTAMP WITH TIME ZONE
                                    TIMESTAMPTZ timestamptz = (TIMESTAMPTZ) (value);
                                    sb.append(timestamptz.stringValue(connection));
                                    break;
                                case -102: // Oracle TIMESTAMP WITH LOCAL TIME ZONE
                                    // The session time zone is set once per connection. connect()
                                    // clears timezoneSet because a new connection starts with the
                                    // driver's default zone.
                                    if (!timezoneSet) {
                                        ((OracleConnection) connection).setSessionTimeZone(defaultTimezone);
                                        timezoneSet = true;
                                    }
                                    TIMESTAMPLTZ timestampltz = (TIMESTAMPLTZ) (value);
                                    byte[] bytearrayltz = timestampltz.toBytes();
                                    Timestamp newdate = TIMESTAMPLTZ.toTimestamp(connection, bytearrayltz);
                                    sb.append(newdate);
                                    break;
                                case 2005: // CLOB
                                    // Retrieve the data from the Clob column from the database
                                    Clob aClob = (Clob) value;

                                    long aLength = aClob.length();

                                    // CLOB text is capped at 32768 characters. getSubString counts
                                    // from 1, and a zero-length CLOB yields an empty string.
                                    if (aLength > 32768) {
                                        getLogger().warn("CLOB data in DB too large. Length=" + aLength + ". Truncating.");
                                        aLength = 32768;
                                    }

                                    String theStringValue = aClob.getSubString(1, (int) aLength);

                                    sb.append(theStringValue.trim());
                                    break;
                                case -3: // VARBINARY / Oracle RAW
                                    try {
                                        RAW obj = new RAW(eventResults.getBytes(j));
                                        sb.append(obj.stringValue());
                                    } catch (SQLException e) {
                                        getLogger().warn("Unable to process RAW datatype:" + e.getMessage());
                                        sb.append(value.toString().trim());
                                    }
                                    break;
                                default:
                                    sb.append(value.toString().trim());
                            }
                        }
                        sb.append("\" ");
                    }

                    // if the the post count maxes out to the desired eps throttle, sleep for a moment
                    if ((postThrottle != -1) && (postCount >= postThrottle)) {
                        // The value written here is the compare value of the last row posted.
                        writeCompareToProperties(comparable, comparableType, true);
                        Thread.sleep(1000L);
                        postCount = 0;
                    }
                    postEvent(sb);
                    comparable = rowComparable;
                    eventCount++;
                    postCount++;
                }
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("created " + eventCount + " events");
                    getLogger().debug("NEW " + dumpComparableField(comparable, comparableType));
                }
                postCount = 0;
                eventResults.close();
            } catch (SQLRecoverableException sre) {
                eventCount = -3;
                getLogger().warn("need to recover connection. ", sre);
            } catch (SQLException sqe) {
                eventCount = -2;
                getLogger().warn(sqe.getMessage() + " on " + getDisplayText(), sqe);
                getLogger().warn("returning eventCount=" + eventCount);
            } catch (Throwable t) {
                eventCount = -1;
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("error in event collection", t);
                }
                getLogger().error("error in event collection: " + t.getLocalizedMessage());
            }
            // Progress is persisted after every batch, including failed ones.
            writeCompareToProperties(comparable, comparableType, true);
        } else {
            updateLastError(JdbcStatusCode.EVENT_FAIL_NOT_CONNECTED);
            eventCount = -2;
        }
        return eventCount;
    }

    /**
     * Renders a compare value as a plain numeric SQL literal for use in a non-prepared statement.
     *
     * @param value the compare value
     * @return the numeric literal text
     * @throws SQLException if the value is not numeric
     */
    private static String numericLiteral(Object value) throws SQLException {
        try {
            return new BigDecimal(value.toString().trim()).toPlainString();
        } catch (NumberFormatException nfe) {
            throw new SQLException("compare value is not numeric: " + value);
        }
    }

    /**
     * Transmits an event record to a collector
     *
     * @param data the text to post
     */
    public void postEvent(StringBuilder data) {
        SourcePayloadBase payload = new SourcePayloadBase(data.toString().getBytes(),
                DeviceProtocol.JDBC, this.thisAddress);
        payload.setSourceName(this.logSourceIdentifier);
        // SENSORPROTOCOLCONFIGID for events
        payload.setSensorProtocolConfigId(this.getSensorProtocolConfigId());

        // post the new payload with table row data
        super.postEvent(payload);
    }

    /**
     * Converts a hostname/IP into  valid IP address
     *
     * @param host the host to convert
     *
     * @return an IP address, or localhost if unable to resolve host
     */
    protected InetAddress hostToIp(String host) {
        InetAddress ip = null;
        try {
            ip = InetAddress.getLocalHost();
            ip = InetAddress.getByName(host);
        } catch (UnknownHostException uhe) {
        }
        return ip;
    }

    /**
     * Extracts data from the result set to be output to the debug log
     * @param comparable the value to extract from the result set
     * @param type the type that is being extracted
     */
    protected String dumpComparableField(Object comparable, int type) {
        // This is only used for debug logging. Any conversion failure yields "N/A" instead of an
        // exception.
        String preamble = String.format("MAX VALUE type: %d, value: ", type);
        try {
            switch (type) {
                case -101: // Oracle TIMESTAMP WITH TIME ZONE
                    TIMESTAMPTZ timestamptz = (TIMESTAMPTZ) (comparable);
                    return preamble + timestamptz.stringValue(connection);
                default:
                    return preamble + ((comparable == null) ? "null" : comparable.toString());
            }
        } catch (Exception e) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("unable to convert datatype ", e);
            }
            return preamble + "N/A";
        }
    }

    /**
     * Connects to the target database by initializing the database source. It then creates a comparable to track and executes the
     * target sql statement and determines the maximum value for the comparable.
     */
    protected JdbcStatusCode connect() {
        timezoneSet = false;
        JdbcStatusCode failureReason = JdbcStatusCode.CONNECT_SUCCESS;
        SourceDatabaseType dbType = null;

        // fetch db type
        try {
            dbType = SourceDatabaseType.valueOf(getParameter("databaseType"));
        } catch (Exception e) {
            getLogger().error("invalid database type: [%s]", new Object[]{getParameter("databaseType")});
            failureReason = JdbcStatusCode.CONNECT_FAIL_CONFIG;
            return failureReason;
        }

        // validate config
        boolean validConfig = dbType.isConfigValid(getParameters());
        // An incomplete configuration stops the source, because retrying cannot fix it. An unknown
        // database type only returns CONNECT_FAIL_CONFIG.
        if (!validConfig) {
            getLogger().error("invalid configuration for " + getDisplayText(), new Exception("invalid config object, must be complete"));
            failureReason = JdbcStatusCode.CONNECT_FAIL_CONFIG;
            this.shouldStop(true);
            return failureReason;
        }

        try {
            Class.forName(dbType.getDriver());
            String urlString = dbType.composeUrl(getParameters());

            // check to see if the config is trying to override the db connection url
            String urlOverride = getParameter("connectionUrlOverride");
            // A non-empty override replaces the composed URL entirely.
            if (urlOverride != null && !urlOverride.equals("")) {
                getLogger().info("Attempting overridden connection with url [%s] instead of [%s]", new Object[]{urlOverride, urlString});
                urlString = urlOverride;
            }
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("attempting connection with url [%s]", new Object[]{urlString});
            }

            // connect to the db
            connection = DriverManager.getConnection(urlString, getParameter("databaseUsername"), getParameter("databasePassword"));

            // The table maximum and the persisted value are only consulted on the first connect.
            // Reconnects keep the in-memory compare value.
            if (comparable == null) {
                Object propComparable = readCompareFromProperties();
                // init the comparable
                String initString = "select max(" + getParameter("compareField") +
                        ") from " + getParameter("eventTable");
                // check to see if we're using a prepared statement or not
                if (getParameter("usePreparedStatements").equalsIgnoreCase("true")) {
                    PreparedStatement initPreparedStatement = connection.prepareStatement(initString);
                    getLogger().info("init'd with " + initString);
                    ResultSet initResults = initPreparedStatement.executeQuery();
                    ResultSetMetaData initMeta = initPreparedStatement.getMetaData();
                    // The compare column must be searchable. Otherwise the configuration is
                    // rejected, because it cannot be used in the where clause.
                    if (initResults.next() && initMeta.isSearchable(1)) {
                        comparable = initResults.getObject(1);
                        comparableType = initMeta.getColumnType(1);
                        // An empty table gives a null maximum. That is reported as COMPARABLE_NULL
                        // rather than as a connection failure.
                        if (comparable == null) {
                            getLogger().warn("Unable to obtain comparable value from 'select max' query, eventTable is likely empty.");
                            return JdbcStatusCode.COMPARABLE_NULL;
                        }

                        // check to see if the comparable in the properties file is usable
                        long tmpTime = System.currentTimeMillis();
                        // The persisted value wins over the table maximum only when the file was
                        // last stored within SEVEN_DAYS (604,800,000 ms). If the file could not be
                        // read, lastPollTime stays 0 and the elapsed time always exceeds this, so
                        // the table maximum is used and rows added while stopped are not
                        // collected.
                        if ((propComparable != null) && (tmpTime - lastPollTime <= SEVEN_DAYS)) {
                            getLogger().info("Using existing comparable in session properties: " + propComparable.toString());
                            comparable = propComparable;
                        } else if (tmpTime - lastPollTime > SEVEN_DAYS) {
                            getLogger().warn("JDBC log source has been inactive for more than seven days, ignoring persisted compare value, resetting.");
                        }
                        getLogger().info("writing compare value to session properties");
                        writeCompareToProperties(comparable, comparableType, true);
                        if (getLogger().isDebugEnabled()) {
                            getLogger().debug(dumpComparableField(comparable, comparableType));
                        }
                    } else {
                        failureReason = JdbcStatusCode.CONNECT_FAIL_CONFIG;
                        getLogger().error("connection failed! " + getDisplayText(), new Exception("table does not contain expected fields"));
                    }
                    initResults.close();
                    initPreparedStatement.close();
                } else {
                    Statement initStatement = connection.createStatement();
                    getLogger().info("init'd with " + initString);
                    ResultSet initResults = initStatement.executeQuery(initString);
                    ResultSetMetaData initMeta = initResults.getMetaData();
                    if (initResults.next() && initMeta.isSearchable(1)) {
                        comparable = initResults.getObject(1);
                        comparableType = initMeta.getColumnType(1);
                        if (comparable == null) {
                            getLogger().warn("Unable to obtain comparable value from 'select max' query, eventTable is likely empty.");
                            return JdbcStatusCode.COMPARABLE_NULL;
                        }

                        // check to see if the comparable in the properties file is usable
                        long tmpTime = System.currentTimeMillis();
                        if ((propComparable != null) && (tmpTime - lastPollTime <= SEVEN_DAYS)) {
                            getLogger().info("Using existing comparable in session properties: " + propComparable.toString());
                            comparable = propComparable;
                        } else if (tmpTime - lastPollTime > SEVEN_DAYS) {
                            getLogger().warn("JDBC log source has been inactive for more than seven days, ignoring persisted compare value, resetting.");
                        }
                        getLogger().info("writing compare value to session properties");
                        writeCompareToProperties(comparable, comparableType, true);
                        if (getLogger().isDebugEnabled()) {
                            getLogger().debug(dumpComparableField(comparable, comparableType));
                        }
                    } else {
                        failureReason = JdbcStatusCode.CONNECT_FAIL_CONFIG;
                        getLogger().error("connection failed! " + getDisplayText(), new Exception("table does not contain expected fields"));
                    }
                    initResults.close();
                    initStatement.close();
                }

                if (comparable == null && failureReason.equals(JdbcStatusCode.CONNECT_SUCCESS)) {
                    failureReason = JdbcStatusCode.EVENT_FAIL_NO_DATA;
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("Unable to set initial value for " + getParameter("eventTable"));
                    }
                }
            }

            if (!failureReason.equals(JdbcStatusCode.CONNECT_SUCCESS)) {
                connection.close();
            } else {
                // The query is "select <eventQuery> from <eventTable> where <compareField> > ?
                // order by <compareField>". The strict greater-than skips the row whose value was
                // already sent. The ordering makes the last row read carry the largest value,
                // which becomes the next starting point.
                statementSql = new StringBuilder()
                        .append("select ")
                        .append(getParameter("eventQuery"))
                        .append(" from ").append(getParameter("eventTable"))
                        .append(" where ").append(getParameter("compareField")).append(" > ? ")
                        .append(" order by ").append(getParameter("compareField")).toString();

                // check to see if we're using a Prepared or regular statement object for this connection
                if (getParameter("usePreparedStatements").equalsIgnoreCase("true")) {
                    eventPreparedStatement = connection.prepareStatement(statementSql);
                } else {
                    eventStatement = connection.createStatement();
                }

                getLogger().info("connected. using sql: " + statementSql);
                getLogger().info("connection url: " + urlString);
            }
        } catch (ClassNotFoundException cnfe) {
            // A missing driver also stops the source. SQL errors return CONNECT_FAIL_RETRY so the
            // caller retries with backoff.
            failureReason = JdbcStatusCode.CONNECT_FAIL_DRIVER;
            getLogger().error("driver error connecting to " + getDisplayText(), cnfe);
            this.shouldStop(true);
        } catch (SQLException sqe) {
            failureReason = JdbcStatusCode.CONNECT_FAIL_RETRY;
            getLogger().warn(sqe.getMessage() + " on " + getDisplayText(), sqe);
        } catch (Exception e) {
            failureReason = JdbcStatusCode.CONNECT_FAIL_UNKNOWN;
            getLogger().warn(e.getMessage() + " on " + getDisplayText(), e);
        }

        return failureReason;
    }

    /**
     * Pushes the next attempt back after a failed connection, doubling the delay up to fifteen minutes.
     */
    protected void connectionRetryThreshold() {
        // The delay doubles on each failed attempt whose time has passed, and each step is capped
        // at FIFTEEN_MINUTES_MAX. Starting from a 60000 ms interval, nextTime moves by 120000,
        // 240000, 480000, then 900000 instead of 960000.
        if ((sleepTime < FIFTEEN_MINUTES_MAX) && (nextTime < System.currentTimeMillis())) {
            failureSleepTime *= 2;

            if (failureSleepTime < FIFTEEN_MINUTES_MAX) {
                nextTime += failureSleepTime;
            } else {
                nextTime += FIFTEEN_MINUTES_MAX;
            }
        }
        getLogger().warn("Connection attempt has failed and connection will be retried at regular intervals.");
        // This only changes the status when lastError differs from the code already recorded.
        updateLastError(lastError); // tell the status monitoring about this
    }

    /**
     * If a retry at a set interval has occurred, reset the threshold once a beneficial attempt is performed.
     */
    protected void resetRetryThreshold() {
        // The backoff restarts from the poll interval.
        failureSleepTime = sleepTime;
    }

    /**
     * Attempts to disconnect from the database.
     */
    protected void disconn() {
        try {
            if (eventStatement != null) {
                eventStatement.close();
            } else if (eventPreparedStatement != null) {
                eventPreparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }

            eventStatement = null;
            eventPreparedStatement = null;
            connection = null;
            getLogger().info("disconnected");
        } catch (SQLException sqe) {
        } // a failed disconnect is swallowed on purpose
    }

    /**
     * Retrieves the last status message.
     * @return Status code for the most recent status update.
     */
    public JdbcStatusCode getLastError() {
        return lastError;
    }

    /**
     * Sets the last error status message.
     * @param newErrorCode The status code to set.
     */
    protected void setLastError(JdbcStatusCode newErrorCode) {
        lastError = newErrorCode;
        // The status always holds exactly one entry for the latest code. Failures become warnings,
        // UNKNOWN_ERROR an error, and success or not-connected info.
        getSystemStatus().reset();
        switch (newErrorCode) {
            case CONNECT_FAIL_AUTH:
            case CONNECT_FAIL_CONFIG:
            case CONNECT_FAIL_DRIVER:
            case CONNECT_FAIL_NETWORK:
            case CONNECT_FAIL_UNKNOWN:
            case CONNECT_FAIL_THRESHOLD:
            case EVENT_FAIL_NOT_CONNECTED:
            case EVENT_FAIL_NO_DATA:
            case EVENT_FAIL_UNKNOWN:
            case CONNECT_FAIL_RETRY:
                getSystemStatus().addStatus(StatusType.WARN, newErrorCode.getText());
                break;
            case UNKNOWN_ERROR:
                getSystemStatus().addStatus(StatusType.ERROR, newErrorCode.getText());
                break;
            case CONNECT_SUCCESS:
            case NOT_CONNECTED:
                getSystemStatus().addStatus(StatusType.INFO, newErrorCode.getText());
                break;
            case COMPARABLE_NULL:
                getSystemStatus().addStatus(StatusType.WARN, newErrorCode.getText());
                break;
        }

    }

    /**
     * Updates the last error status message, if a state change has occurred.
     *
     * @param newErrorCode The status code to set.
     */
    protected void updateLastError(JdbcStatusCode newErrorCode) {
        // Repeating the same code leaves the status entries alone.
        if (!newErrorCode.equals(lastError)) {
            setLastError(newErrorCode);
        }
    }

    @Override
    protected void execute() throws Exception {
        if (nextTime >= System.currentTimeMillis()) {
            // on long poll intervals, reconnect shortly before the next poll
            if ((sleepTime > LONG_POLL_THRESHOLD)
                    && ((nextTime - System.currentTimeMillis()) < FIVE_MINUTES_OUT)
                    && (!longPollReconnected)) {
                disconn();
                updateLastError(connect());
                longPollReconnected = true;
            }
            try {
                // Before the poll is due, each call sleeps one second and returns without
                // querying.
                Thread.sleep(1000L);
            } catch (Exception ignore) {
            }
            return;
        }

        // Events are only fetched while the last status is CONNECT_SUCCESS. Any other status, or a
        // failed fetch, leads to a reconnect instead.
        if (lastError.equals(JdbcStatusCode.CONNECT_SUCCESS) && getEvents() >= 0) {
            // everything is hunky dory, do nothing
        } else {
            // restore connection
            disconn();
            updateLastError(connect());
            if (lastError.equals(JdbcStatusCode.CONNECT_SUCCESS)) {
                getLogger().info("reconnected to db. returning.");
                resetRetryThreshold();
                // nextTime is not advanced, so it is still in the past and the next call polls
                // immediately on the new connection.
                return;
            } else {
                getLogger().error("connect failed on " + getName());
                disconn();
                connectionRetryThreshold();
            }
        }
        // This ensures a status entry exists even when the code has not changed since the entries
        // were cleared.
        if (getSystemStatus().getEntries().isEmpty()) {
            setLastError(lastError); // just to set status message
        }
        // With short intervals, a retry keeps the nextTime set by connectionRetryThreshold instead
        // of having it overwritten by the normal schedule below.
        if ((sleepTime < FIFTEEN_MINUTES_MAX) && lastError.equals(JdbcStatusCode.CONNECT_FAIL_RETRY)) {
            return; // keep the retry schedule, don't move to the next poll
        }

        // Causes new startTime... if logger must sleep 2 minutes to next poll right after a poll with a 2minute interval,
        //  this will sleep nearly the full 2 min even if a poll was 5 seconds beforehand.
        if (keepingTrackOfTime) {
            nextTime += sleepTime;
            if (nextTime < System.currentTimeMillis()) {
                getLogger().info("nextTime [" + nextTime + "] < currentTime. Poll missed. Calculating next poll.");
                while (nextTime < System.currentTimeMillis()) {
                    nextTime += sleepTime;
                }
            }
        } else {
            nextTime = System.currentTimeMillis() + sleepTime;
        }
        resetRetryThreshold();
        longPollReconnected = false;
    } // execute()

    @Override
    protected void postExecuteCleanup() throws Exception {
        super.postExecuteCleanup();
        // The connection is closed after the base cleanup runs.
        disconn();
    }

    /**
     * Reads the configuration, prepares the session properties and the poll schedule, then connects.
     */
    @Override
    protected void preExecuteConfigure() throws Exception {
        super.preExecuteConfigure();

        String databaseName = getParameter("databaseName");
        String databaseHostname = getParameter("databaseServerHostname");
        String strLogSourceIdentifier = getParameter("address");
        if ((databaseName != null) && (databaseHostname != null)) {
            String useDBName = getParameter("usingDbName");
            // A blank usingDbName counts as true. Then an explicit address wins, otherwise
            // "databaseName@host" is used. When it is false, only the host is used.
            if ((useDBName == null) || (useDBName.length() == 0)) {
                useDBName = "true";
            }
            if (Boolean.parseBoolean(useDBName)) {
                if (strLogSourceIdentifier != null) {
                    this.logSourceIdentifier = strLogSourceIdentifier;
                } else {
                    this.logSourceIdentifier = databaseName + "@" + databaseHostname;
                }
            } else {
                this.logSourceIdentifier = databaseHostname;
            }

            this.thisAddress = hostToIp(getParameter("databaseServerHostname"));
        } else {
            throw new SourceException("configuration is missing host and db name");
        }
        getLogger().info("Polling interval in milliseconds = " + sleepTime);

        longPollReconnected = false;

        try {
            String throttleVal = getParameter("epsThrottle");
            // A missing or non-numeric epsThrottle disables throttling (-1).
            if (throttleVal != null) {
                postThrottle = Integer.parseInt(throttleVal);
            } else {
                getLogger().warn("no eps throttle specified, not throttling");
                postThrottle = -1;
            }
        } catch (NumberFormatException nfe) {
            getLogger().warn("unable to parse eps throttle value, not throttling. ", nfe);
            postThrottle = -1;
        }

        // tuck the compare value away on disk in the event of collector shutdown.
        sessionProps = new Properties();
        // The file is named after the sensor protocol config id, so each log source keeps its own
        // compare value.
        propFilename = new Long(getSensorProtocolConfigId()).toString();
        propDir = new File(DEFAULT_PROPERTIES_LOCATION);
        propFile = new File(DEFAULT_PROPERTIES_LOCATION + propFilename);
        // The directory may have been created concurrently between the exists check and mkdirs, so
        // existence is checked again before failing.
        if (!propDir.exists() && !propDir.mkdirs()) {
            // check to see if directory was created while attempting to create directories.
            if (!propDir.exists()) {
                throw new Exception("unable to create directory and/or its parents: " + propDir.getAbsolutePath());
            }
        }
        // A newly created file is empty. An existing one is loaded so an earlier compare value can
        // be resumed.
        if (propFile.createNewFile()) {
        } else {
            getLogger().info("jdbc session properties file already exists, loading its values");
            FileInputStream propFileStream = new FileInputStream(propFile);
            try {
                sessionProps.load(propFileStream);
            } finally {
                propFileStream.close();
            }
        }

        String startTime = this.getParameter("startTime");
        if ((startTime != null) && !startTime.trim().equals("")) {
            keepingTrackOfTime = true;
            try {
                SimpleDateFormat sdfStartTime = new SimpleDateFormat(START_TIME_PATTERN);
                Date startDateTime = sdfStartTime.parse(startTime);
                nextTime = startDateTime.getTime();
                // The first poll is the first slot at or after now, stepping from startTime by
                // sleepTime. If parsing fails, polling falls back to now plus sleepTime without a
                // fixed grid.
                if (nextTime < System.currentTimeMillis()) {
                    while (nextTime < System.currentTimeMillis()) {
                        nextTime += sleepTime;
                    }
                }

                getLogger().info("Next poll scheduled for " + nextTime);
            } catch (Exception e) {
                // Time will be off, timing will be based on sleepTime
                nextTime = System.currentTimeMillis() + sleepTime;
                keepingTrackOfTime = false;
                getLogger().warn("Unable to keep track of nextTime. ", e);
            }
        } else {
            keepingTrackOfTime = false;
            nextTime = System.currentTimeMillis() + sleepTime;
        }

        // This seeds the backoff delay before the first connect.
        resetRetryThreshold();

        updateLastError(connect());
    }

    /**
     * Writes the most recent/maximum comparable to session properties, unless its string representation looks like a
     * serialized object identifier. This function is called after every event batch collection, when the eps throttle
     * pauses, and on initialization of the log source if a comparable value is obtained.
     * @param comp The max/most recent comparable to persist.
     * @param compType The sql type of the comparable.
     * @param writeToDisk Whether to write to disk immediately.
     */
    protected void writeCompareToProperties(Object comp, int compType, boolean writeToDisk) {
        String inputString = "";
        switch (compType) {
            case -101: // Oracle TIMESTAMP WITH TIME ZONE
                TIMESTAMPTZ tempts = null;
                try {
                    tempts = (TIMESTAMPTZ) (comparable);
                    inputString = tempts.stringValue(connection);
                } catch (Exception e) {
                    getLogger().warn("Could not persist timestamp comparable. ", e);
                }
                break;
            default:
                inputString = comp.toString();
        }

        // Don't persist serialized objects, this in turn will cause failures on reads
        if (!inputString.startsWith(ORACLE_SERIALIZED_OBJECT_PATTERN) && !inputString.startsWith(MYSQL_SERIALIZED_OBJECT_PATTERN)) {
            sessionProps.setProperty("comparable", inputString);
            sessionProps.setProperty("comparabletype", Integer.toString(compType));
            sessionProps.setProperty("comparefield", getParameter("compareField"));
        } else {
            getLogger().warn("Not persisting serialized object identifier in compare field [" + inputString + "]");
            return;
        }

        // When writeToDisk is false, only the in-memory properties are updated. Each disk write
        // replaces the whole file and records the store time that readCompareFromProperties reads
        // back.
        if (writeToDisk) {
            try {
                FileOutputStream propOutFileStream = new FileOutputStream(propFile);
                try {
                    sessionProps.store(propOutFileStream, logSourceIdentifier);
                } finally {
                    propOutFileStream.close();
                }
            } catch (Exception e) {
                getLogger().warn("Could not write to jdbc session property, comparable. ", e);
            }
        }
    }

    /**
     * Checks if their is a usable comparable value in session properties. This function is called after the log
     * source has connected in the event comparable is null. If a usable comparable is contained within session properties, it will be returned; if not, a null
     * value will be returned so comparable will contain the max value in target table.
     * @return A usable comparable value.
     */
    protected Object readCompareFromProperties() {
        int compType = 0;
        String comparefield = "", compString = "";
        BufferedReader br = null;
        String lastPoll = "";

        try {
            FileInputStream propInFileStream = new FileInputStream(propFile);
            br = new BufferedReader(new FileReader(propFile));
            try {
                sessionProps.load(propInFileStream);
            } finally {
                propInFileStream.close();
            }
            comparefield = sessionProps.getProperty("comparefield");
            compString = sessionProps.getProperty("comparable");
            compType = Integer.parseInt(sessionProps.getProperty("comparabletype"));
            br.readLine(); // header comment line, not needed
            // the store date line, minus the leading '#' and day of week
            lastPoll = br.readLine().substring(5);
            SimpleDateFormat sdf = new SimpleDateFormat(POLL_TIME_PATTERN, Locale.ENGLISH);
            Date d = sdf.parse(lastPoll);
            lastPollTime = d.getTime();
        } catch (Exception e) {
            getLogger().info("Could not retrieve jdbc session property. " + e.getLocalizedMessage());
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                getLogger().warn("Unable to close reader for " + propFile + ".", e);
            }
        }

        // if the compare field from the table and the compare field that was stored for last execution are not the same
        // then we should not use a persisted value, we should use the max value from the DB.
        // if these two fields are indeed the same then we can parse the value in the comparable field and properly assign that to
        // the object by testing the comparable type that was stored at that time. If this works, we should be done and can return the
        // parsed comparable value. But if something fails, we should return null so that the max value is taken from the db.
        if ((comparefield != null) && !comparefield.equals(getParameter("compareField"))) {
            getLogger().warn("Unable to use a persisted value for column: " + comparefield);
            return null;
        } else {
            switch (compType) {
                case -101: // Oracle TIMESTAMP WITH TIME ZONE
                    try {
                        // The stored text starts with a 10-character date whose separating space
                        // sits at index 10. Searching from index 12 therefore finds the space
                        // after the time, and the substring drops the zone text that follows it.
                        int subtempstring = compString.indexOf(" ", 12);
                        TIMESTAMPTZ tempts = new TIMESTAMPTZ(connection, compString.substring(0, subtempstring));
                        return tempts;
                    } catch (Exception e) {
                        getLogger().warn("Could not convert timestamp. " + e.getLocalizedMessage());
                        return null;
                    }

                default:
                    // Test compare value for a few known serialized objects
                    if ((compString == null) || compString.startsWith(ORACLE_SERIALIZED_OBJECT_PATTERN) || compString.startsWith(MYSQL_SERIALIZED_OBJECT_PATTERN)) {
                        getLogger().warn("Serialized or null value stored in compare field.  Not using persisted compare value [" + compString + "]");
                        return null;
                    } else {
                        // Persisted values come back as text. They are bound with setObject using
                        // the column type, or rendered as a numeric literal in non-prepared mode.
                        return compString;
                    }
            }
        }
    }
}
