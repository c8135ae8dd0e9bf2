/*
 * Polls a Sophos console database over JDBC, turning each new row of the configured event table
 * into a tab-separated LEEF line and posting it. preExecuteConfigure reads the configuration,
 * builds the schema-prefixed lookup queries and loads the session properties file, then calls
 * connect. connect opens the connection, fills the computer host map, seeds the compare value
 * (preferring the stored one) and builds the event query. Each getEvents call fetches rows whose
 * compare field exceeds the current comparable, adds host data and type-specific detail rows, and
 * advances the comparable. The comparable is saved to the properties file after each poll and at
 * each throttle pause, so collection resumes where it stopped.
 */
package com.ixnotor.semsources.sources.jdbcsophos;

import com.ixnotor.semsources.sources.base.SourceException;
import com.ixnotor.semsources.sources.jdbc.JdbcEventConnector;
import com.ixnotor.semsources.sources.jdbc.JdbcStatusCode;
import com.ixnotor.semsources.sources.jdbc.SourceDatabaseType;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class contains the control logic for event collection
 */
public class JdbcSophosEventConnector extends JdbcEventConnector {

	/**
	 * Used when no defaultPropertiesLocation parameter is given. The session file name is appended
	 * directly to it, so it ends with a separator.
	 */
	private static final String DEFAULT_PROPERTIES_LOCATION = "/store/ec/jdbcsophos/";
	/**
	 * Static, so it is shared by all connector instances; each preExecuteConfigure call overwrites
	 * it before building its own file paths.
	 */
	private static String defaultPropertiesLocation;
	/**
	 * Each START and END fragment is joined around the schema prefix with no separator added, so
	 * the schema value has to carry its own, e.g. "dbo." gives "select ComputerID, IPAddress,
	 * Name, Domain from dbo.vComputerHostData".
	 */
	private static final String COMPUTER_IP_MAPPINGS_QUERY_START = 
		"select ComputerID, IPAddress, Name, Domain from ";
	private static final String DEVICE_QUERY_START = 
		"select Model, DeviceID from ";
	private static final String THREAT_QUERY_START = 
		"select ActionTakenName, StatusName from ";
	private static final String FIREWALL_QUERY_START = 
		"select DirectionText, ProtocolText, LocalAddress, RemoteAddress, " +
		"LocalPort, RemotePort from ";
	private static final String COMPUTER_IP_MAPPINGS_QUERY_END = 
		"vComputerHostData";
	/**
	 * These three fragments end with "EventID = " so that getEvents can append the numeric event
	 * ID directly.
	 */
	private static final String DEVICE_QUERY_END = 
		"vEventsDeviceControlData where EventID = ";
	private static final String THREAT_QUERY_END =
		"vThreatEventData where EventID = ";
	private static final String FIREWALL_QUERY_END = 
		"vEventsFirewallData where EventID = ";
	private static final String BLANK = "";
	/**
	 * Each connector instance holds its own schema and derived queries, set by its own
	 * preExecuteConfigure call.
	 */
	private String databaseSchema;
	private String computerIpMappingsQuery;
	private String deviceQuery;
	private String threatQuery;
	private String firewallQuery;
	/**
	 * Maps a ComputerID to a three-element array {IP address, computer name, domain}. populateMap
	 * clears it and refills it.
	 */
	private Map<String, String[]> computerIpMappings = new HashMap<String, String[]>();
	/**
	 * Five minutes in milliseconds; a lookup miss reloads the map at most once per this interval.
	 */
	private static final long MIN_MAP_REFRESH_INTERVAL = 300000;
	/**
	 * Each instance keeps its own refresh timer. It starts at 0, so the first miss always
	 * reloads.
	 */
	private long LAST_MAP_REFRESH;
	/**
	 * 1-based column positions in the event result, written into the LEEF header as "value5 -
	 * value10". Which columns they are depends on the configured eventQuery.
	 */
	private static final int EVENT_COLUMN_INDEX_1 = 5;
	private static final int EVENT_COLUMN_INDEX_2 = 10;
	/**
	 * Fixed LEEF header fields. Each row adds its own event-ID part and a closing "|" after them.
	 */
	private static String LEEF_FILLER = " LEEF:1.0|Sophos|Enterprise Console|1.0|";
	private static String EVENT_CATEGORY_STRING = "cat=EnterpriseConsole";
	private static String EVENT_DATE_FORMAT = "devTimeFormat=yyyy-MM-dd HH:mm:ss";
	/**
	 * Renames these source columns to LEEF keys in the attribute list. Any other column keeps its
	 * own name.
	 */
	private static final Map<String, String> attributeMappings = new HashMap<String, String>();

	static {
		attributeMappings.put("UserName", "usrName");
		attributeMappings.put("EventTime", "devTime");
	}

	/**
	 * sleepTime is the polling interval in milliseconds.
	 */
	public JdbcSophosEventConnector(long sleepTime) {
		super(sleepTime);
	}

	/*
	 * Renders the compare value as a SQL literal: numbers as they are,
	 * anything else as a quoted string.
	 */
	private static String toSqlLiteral(Object value) {
		String text = value.toString();
		try {
			// The BigDecimal parse serves only as a number test: "42" and "1.5E3" come back
			// unquoted.
			new BigDecimal(text);
			return text;
		} catch (NumberFormatException nfe) {
			// Text that is not a number is quoted, with embedded single quotes doubled, e.g. it's
			// becomes 'it''s'.
			return "'" + text.replace("'", "''") + "'";
		}
	}

	/*
	 * see JdbcEventConnector
	 */
	protected int getEvents() {
		// Returns the number of events posted. On failure it returns -1 for an unexpected error,
		// -2 for a SQL error or a missing connection, and -3 when the connection needs recovering.
		int eventCount = 0;

		// The statements exist only after a successful connect, and which one exists depends on
		// usePreparedStatements.
		if (this.connection != null && (eventStatement != null
				|| eventPreparedStatement != null)) {
			try {
				ResultSet eventResults;
				if (getParameter("usePreparedStatements").
						equalsIgnoreCase("true")) {
					// comparable is bound with the SQL type recorded in connect, so the driver
					// compares it in the column's own type.
					eventPreparedStatement.setObject(1, comparable, comparableType);
					eventResults = eventPreparedStatement.executeQuery();
				} else {
					// Every "?" in the text from connect is replaced by the literal form of
					// comparable, e.g. 1500 gives "where compareField > 1500".
					String query = statementSql.replace("?", toSqlLiteral(comparable));
					eventResults = eventStatement.executeQuery(query);
				}

				// create the metadata object to get event information
				ResultSetMetaData eventMeta = eventResults.getMetaData();
				int columnCount = eventMeta.getColumnCount();

				if (getLogger().isDebugEnabled()) {
					getLogger().debug("got " + columnCount + " columns");
				}

				// Each row becomes one posted event.
				while (eventResults.next()) {
					// Because the query orders by compareField, comparable ends at the highest
					// value posted, which becomes the next starting point.
					Object rowComparable = eventResults.getObject(
							getParameter("compareField"));

					StringBuilder sb = new StringBuilder();
					// The line starts with the current epoch milliseconds and the database host's
					// IP from preExecuteConfigure, followed by the LEEF header.
					sb.append(System.currentTimeMillis()).append(" ");
					sb.append(thisAddress.getHostAddress());
					sb.append(LEEF_FILLER);
					sb.append(eventResults.getObject(EVENT_COLUMN_INDEX_1) 
							+ " - ");
					sb.append(eventResults.getObject(EVENT_COLUMN_INDEX_2));
					sb.append("|");
					sb.append(EVENT_CATEGORY_STRING).append("\t");
					sb.append(EVENT_DATE_FORMAT).append("\t");

					int j = 0;

					// Both are filled while the columns are scanned and are used afterwards to
					// choose a detail query. They stay blank and 0 if the event query lacks those
					// columns.
					String eventtypekey = BLANK;
					int eventid = 0;

					for (j = 1; j <= columnCount; j++) {

						String columnName = eventMeta.getColumnName(j);

						if (columnName.equals("EventTypeName")) {
							eventtypekey = String.valueOf(eventResults.getObject(j));
						}  else if (columnName.equals("EventID")) {
							// A non-numeric EventID throws NumberFormatException. The outer
							// Throwable handler catches it, and the poll ends with -1.
							eventid = Integer.parseInt(eventResults.getObject(j).toString());
						}

						// The value is read once as text, so the host-map lookup and the written
						// attribute use the same string.
						String value = eventResults.getString(j);	

						// Populate IP Address into the LEEF

						if (columnName.equals("ComputerID")) {
							// A miss reloads the map only if MIN_MAP_REFRESH_INTERVAL has passed
							// since the last load. For example, with a load at time t and a miss
							// at t+120000 ms, nothing reloads and the row is posted without src,
							// ComputerName and domain.
							if (!computerIpMappings.containsKey(value)) {
								if (getLogger().isDebugEnabled()) {
									getLogger().debug("ComputerID [" + value
											+ "] was not found in the Computer Host Data map, "
											+ "requesting reload from source table.");
								}
								if ((System.currentTimeMillis() 
										- LAST_MAP_REFRESH) 
											>= MIN_MAP_REFRESH_INTERVAL) {
									if (getLogger().isDebugEnabled()) {
										getLogger().debug("Performing Computer Host Data map "
												+ "refresh, minimum refresh interval has "
												+ "been reached");
									}
									populateMap();
								} else {
									if (getLogger().isDebugEnabled()) {
										getLogger().debug("Computer Host Data map refresh "
												+ "request aborted, minimum refresh interval "
												+ "has not been reached");
									}
								}
							}
							// Checked again because the reload may have added the ID. The host
							// fields go just before the ComputerID attribute itself.
							if (computerIpMappings.containsKey(value)) {
								sb.append("src=");
								sb.append(computerIpMappings.get(value)[0]).append("\t");
								sb.append("ComputerName=");
								sb.append(computerIpMappings.get(value)[1]).append("\t");
								sb.append("domain=");
								sb.append(computerIpMappings.get(value)[2]).append("\t");
							}
						}
						// Every column, ComputerID included, is also written as key=value.
						if (attributeMappings.containsKey(columnName)) {
							sb.append(attributeMappings.get(columnName));
						} else {
							sb.append(eventMeta.getColumnName(j));
						}
						sb.append("=");
						// wasNull refers to the getString just above, so a SQL NULL prints as
						// "null" and trim is never called on a null value.
						if (eventResults.wasNull()) {
							sb.append("null");
						} else {
							sb.append(value.toString().trim());
						}
						sb.append("\t");
					}

					try {
						String query = BLANK;
						boolean obtainAdditionalData = false;
						//get other event data
						if (eventtypekey.equals("Device control")) {
							query = deviceQuery + eventid;
							obtainAdditionalData = true;
						} else if (eventtypekey.equals("Viruses/spyware") || eventtypekey.equals("Adware or PUA")) {
							query = threatQuery + eventid;
							obtainAdditionalData = true;
						} else if (eventtypekey.equals("Firewall")) {
							query = firewallQuery + eventid;
							obtainAdditionalData = true;
						}

						if (obtainAdditionalData) {
							if (query.length() > 1) {
								// Each detail row appends all of its columns as key=value, with a
								// null value printed as "null".
								PreparedStatement additionalData = connection.prepareStatement(query);
								try {
								ResultSet additionalResults = additionalData.executeQuery();
								while (additionalResults.next()) {
									ResultSetMetaData eventMetaAdditional = 
										additionalResults.getMetaData();
									int columnCountAdditional = eventMetaAdditional.getColumnCount();
									for (int k = 1; k <= columnCountAdditional; k++) {
										String additionalColumnName = eventMetaAdditional.getColumnName(k);
										if (attributeMappings.containsKey(additionalColumnName)) {
											sb.append(attributeMappings.get(additionalColumnName));
										} else {
											sb.append(additionalColumnName);
										}
										sb.append("=");
										sb.append(additionalResults.getObject(k));	
										sb.append("\t");
									}
								}
								} finally {
									additionalData.close();
								}
							} 
						} 
					} catch (SQLException se) {
						// A failed detail query is only logged at debug level, and the event is
						// still posted without the extra attributes.
						if (getLogger().isDebugEnabled()) {
							getLogger().debug(se);
						}
					}

					// throttle if supposed to
					if (postThrottle != -1) {
						// Once postThrottle events have been posted in this poll, the comparable
						// is saved and the thread pauses one second before the count restarts.
						// With epsThrottle 100, for example, the 101st row waits.
						if (postCount >= postThrottle) {
							// save the parameters for the new comparable
							writeCompareToProperties(comparable, comparableType, true);

							Thread.sleep(1000);
							postCount = 0;
						}
					}

					postEvent(sb);
					// comparable advances only after the row is posted, so an exception mid-row
					// leaves it at the last posted row, and that value is saved below.
					comparable = rowComparable;
					eventCount++;
					postCount++;
				}

				if (getLogger().isDebugEnabled()) {
					getLogger().debug("created " + eventCount + " events");
					getLogger().debug("NEW " + dumpComparableField(comparable, comparableType));
				}

				// Reset so that each poll starts its throttle count from zero.
				postCount = 0;

				eventResults.close();

			} catch (SQLRecoverableException sre) {
				eventCount = -3;
				getLogger().warn("need to recover connection. ", sre);
				if (getLogger().isDebugEnabled()) {
					getLogger().debug(sre);
				}
			} catch (SQLException sqe) {
				eventCount = -2;
				getLogger().warn(sqe.getMessage() + " on " + getDisplayText(), sqe);
				getLogger().warn("returning eventCount=" + eventCount);
				if (getLogger().isDebugEnabled()) {
					getLogger().debug(sqe);
				}
			} catch (Throwable t) {
				eventCount = -1;
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("error in event collection", t);
				}
				getLogger().error("error in event collection: " + t.getLocalizedMessage());
			}


			// save the parameters for the new comparable
			writeCompareToProperties(comparable, comparableType, true);

		} else {
			updateLastError(JdbcStatusCode.EVENT_FAIL_NOT_CONNECTED);
			eventCount = -2;
		}

		return eventCount;
	}

	/*
	 * see JdbcEventConnector
	 */
	protected JdbcStatusCode connect() {
		// Returns CONNECT_SUCCESS or the failure reason. A failure found by the initial max query
		// closes the connection again.
		JdbcStatusCode failureReason = JdbcStatusCode.CONNECT_SUCCESS;

		SourceDatabaseType dbType = null;

		try {
			// databaseType must match a SourceDatabaseType constant name exactly. valueOf throws
			// on null or unknown names, and that returns CONNECT_FAIL_CONFIG without stopping the
			// source.
			dbType = SourceDatabaseType.valueOf(getParameter(
					"databaseType"));
		} catch (Exception e) {
			getLogger().error("invalid database type: [%s]", new Object[]{getParameter("databaseType")});
			return JdbcStatusCode.CONNECT_FAIL_CONFIG;
		}

		if (!dbType.isConfigValid(this.getParameters())) {
			getLogger().error("invalid configuration for " + this.getDisplayText(),
					new Exception("invalid config object, must be complete"));
			// An incomplete configuration also stops the source, unlike an unknown database type.
			shouldStop(true);
			return JdbcStatusCode.CONNECT_FAIL_CONFIG;
		}

		try {
			// Loads the driver class by name. If the class is absent, the result is
			// CONNECT_FAIL_DRIVER and the source stops.
			Class.forName(dbType.getDriver());
			String urlString = dbType.composeUrl(this.getParameters());

			// debugging
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("attempting connection with url [%s]", new Object[]{urlString});
			}

			connection = DriverManager.getConnection(
					urlString,
					getParameter("databaseUsername"),
					getParameter("databasePassword"));

			// The map is filled before any events are read. A failure here goes to the
			// SQLException or Exception handlers below.
			populateMap();

			// see if we have began processing on this system before, and if so
			// where did we leave off?
			if (this.comparable == null) {
				// get the comparable from the properties
				Object propComparable = readCompareFromProperties();

				// Runs only while comparable is null. It seeds the comparable from the table's
				// current maximum of the compare field, so a first run starts after existing rows
				// instead of replaying them, e.g. "select max(EventID) from dbo.Events".
				String initString = "select max("
					+ getParameter("compareField") + ") from "
					+ databaseSchema 
					+ getParameter("eventTable");

				if (getParameter("usePreparedStatements").equalsIgnoreCase("true")) {
					PreparedStatement initPreparedStatement = connection.prepareStatement(initString);
					getLogger().info("init'd with " + initString);

					ResultSet initResults = initPreparedStatement.executeQuery();
					// The prepared path reads metadata from the statement, while the plain path
					// reads it from the result set.
					ResultSetMetaData initMeta = initPreparedStatement.getMetaData();
					// With no row, or a max column that cannot be used in a WHERE clause, connect
					// fails with CONNECT_FAIL_CONFIG.
					if (initResults.next() && initMeta.isSearchable(1)) {
						this.comparable = initResults.getObject(1);
						this.comparableType = initMeta.getColumnType(1);

						// prefer the value saved in the session properties
						if (propComparable != null) {
							getLogger().info("Using existing comparable in session properties: " + propComparable.toString());
							{
								// Only the value is replaced; comparableType still comes from the
								// max query.
								this.comparable = propComparable;
							}
						}

						getLogger().info("writing compare value to session properties");
						// Written back at once so the properties file holds the starting point
						// before any event is posted.
						writeCompareToProperties(this.comparable, this.comparableType, true);

						// debug message
						if (getLogger().isDebugEnabled()) {
							getLogger().debug(dumpComparableField(this.comparable, this.comparableType));
						}

					} else {
						failureReason = JdbcStatusCode.CONNECT_FAIL_CONFIG;
						getLogger().error("connection failed! " + getDisplayText(),
								new Exception("table does not contain expected fields"));
					}

					initResults.close();
					initPreparedStatement.close();
				} else {
					Statement initStatement = this.connection.createStatement();
					getLogger().info("init'd with " + initString);

					ResultSet initResults = initStatement.executeQuery(initString);
					ResultSetMetaData initMeta = initResults.getMetaData();
					if (initResults.next() && initMeta.isSearchable(1)) {
						this.comparable = initResults.getObject(1);
						this.comparableType = initMeta.getColumnType(1);

						// prefer the value saved in the session properties
						if (propComparable != null) {
							getLogger().info("Using existing comparable in session properties: " + propComparable.toString());
							{
								this.comparable = propComparable;
							}
						}

						getLogger().info("writing compare value to session properties");
						writeCompareToProperties(this.comparable, this.comparableType, true);

						// debug message
						if (getLogger().isDebugEnabled()) {
							getLogger().debug(dumpComparableField(this.comparable, this.comparableType));
						}

					} else {
						failureReason = JdbcStatusCode.CONNECT_FAIL_CONFIG;
						getLogger().error("connection failed! " + getDisplayText(),
								new Exception("table does not contain expected fields"));
					}

					initResults.close();
					initStatement.close();
				}

				// An empty table makes max() NULL, so with no stored value comparable stays null
				// and connect reports EVENT_FAIL_NO_DATA.
				if (comparable == null && failureReason.equals(JdbcStatusCode.CONNECT_SUCCESS)) {
					failureReason = JdbcStatusCode.EVENT_FAIL_NO_DATA;
					if (getLogger().isDebugEnabled())
						getLogger().debug("Unable to set initial value for "
								+ getParameter("eventTable"));
				}
			}

			// Any non-success reason closes the connection opened above.
			if (!failureReason.equals(JdbcStatusCode.CONNECT_SUCCESS)) {
				connection.close();
			} else {

				// construct the sql statement
				statementSql = "select "
					+ getParameter("eventQuery")
					+ " from "
					+ databaseSchema
					+ getParameter("eventTable")
					+ " where "
					+ getParameter("compareField")
					+ " > ? "
					+ " order by "
					+ getParameter("compareField");

				// statementSql reads "select <eventQuery> from <schema><eventTable> where
				// <compareField> > ? order by <compareField>". Every later getEvents call reuses
				// the statement created here.
				if (getParameter("usePreparedStatements").equalsIgnoreCase("true")) {
					eventPreparedStatement = this.connection.prepareStatement(statementSql);
				} else {
					eventStatement = this.connection.createStatement();
				}

				getLogger().info("connected. using sql: " + statementSql);
				getLogger().info("connection url: " + urlString);
			}

		} catch (java.lang.ClassNotFoundException cnfe) {
			failureReason = JdbcStatusCode.CONNECT_FAIL_DRIVER;
			getLogger().error("driver error connecting to "
					+ this.getDisplayText(), cnfe);
			shouldStop(true);
		} catch (java.sql.SQLException sqe) {
			// SQL failures are reported as retryable and, unlike driver errors, do not stop the
			// source.
			failureReason = JdbcStatusCode.CONNECT_FAIL_RETRY;
			getLogger().warn(sqe.getMessage() + " on " + getDisplayText(), sqe);
		} catch (Exception e) {
			failureReason = JdbcStatusCode.CONNECT_FAIL_UNKNOWN;
			getLogger().warn(e.getMessage() + " on " + getDisplayText(), e);
		}

		return failureReason;
	}

	/*
	 * see JdbcEventConnector
	 *
	 * @throws SourceException
	 */
	@Override
	protected void preExecuteConfigure() throws Exception {
		// someone left us off their config
		String databaseName = getParameter("databaseName");
		String databaseHostname = getParameter("databaseServerHostname");
		String strLogSourceIdentifier = getParameter("address");
		// Host and database name are both required, even when an address parameter supplies the
		// identifier.
		if (databaseName == null || databaseHostname == null) {
			throw new SourceException("configuration is missing host and db name");
		}

		// Determine whether to use the databaseName in the logsourceIdentifier
		String useDBName = getParameter("usingDbName");
		// usingDbName defaults to true when it is absent or empty. Any value other than "true"
		// (case-insensitive) counts as false.
		if (useDBName == null || useDBName.length() == 0) {
			useDBName = "true";
		}

		// When true, the address parameter is used if it is set, otherwise name@host, e.g.
		// "events@db1". When false, the host alone is used.
		if (Boolean.parseBoolean(useDBName)) {
			if (strLogSourceIdentifier != null) {
				logSourceIdentifier = strLogSourceIdentifier;
			} else {
				logSourceIdentifier = databaseName + "@" + databaseHostname;
			}
		} else {
			logSourceIdentifier = databaseHostname;
		}

		// set the source IP
		thisAddress = this.hostToIp(getParameter("databaseServerHostname"));

		getLogger().info("Polling interval in milliseconds = " + sleepTime);
		longPollReconnected = false;

		try {
			// epsThrottle is the number of events posted before a one-second pause. If it is
			// absent or not an integer, postThrottle is -1 and no throttling happens.
			String throttleVal = getParameter("epsThrottle");
			if (throttleVal != null)
				postThrottle = Integer.parseInt(throttleVal);
			else {
				getLogger().warn("no eps throttle specified, not throttling");
				postThrottle = -1;
			}
		} catch (NumberFormatException nfe) {
			getLogger().warn("unable to parse eps throttle value, not throttling. ", nfe);
			if (getLogger().isDebugEnabled())
				getLogger().debug(nfe);
			postThrottle = -1;
		}

		// get the schema if using the Reporting Interface
		databaseSchema = getParameter(IJdbcSophosConfigKeys.DATABASE_SCHEMA);
		// A missing schema becomes empty, so the queries name the views without qualification.
		if (databaseSchema == null) {
			getLogger().info("No database schema for Sophos Reporting Interface is used.");
			databaseSchema = "";
		}
		// The queries are built here, before connect, because populateMap in connect and every
		// getEvents call need them.
		computerIpMappingsQuery = COMPUTER_IP_MAPPINGS_QUERY_START 
			+ databaseSchema + COMPUTER_IP_MAPPINGS_QUERY_END;
		deviceQuery = DEVICE_QUERY_START + databaseSchema + DEVICE_QUERY_END;
		threatQuery = THREAT_QUERY_START + databaseSchema + THREAT_QUERY_END;
		firewallQuery = FIREWALL_QUERY_START + databaseSchema + FIREWALL_QUERY_END;

		// set up file to store comparable info
		defaultPropertiesLocation = getParameter(IJdbcSophosConfigKeys.DEFAULT_PROPERTIES_LOCATION);
		if (defaultPropertiesLocation == null) {
			defaultPropertiesLocation = DEFAULT_PROPERTIES_LOCATION;
		}

		sessionProps = new Properties();
		// The file is named by the sensor protocol config ID, so each configured source keeps its
		// own stored comparable.
		propFilename = new Long(getSensorProtocolConfigId()).toString();
		propDir = new File(defaultPropertiesLocation);
		propFile = new File(defaultPropertiesLocation + propFilename);

		// A directory that exists after a failed mkdirs is accepted; only a still-missing
		// directory aborts.
		if (!propDir.exists() && !propDir.mkdirs()) {
			if (!propDir.exists()) {
				throw new Exception("unable to create directory and/or its parents: " + propDir.getAbsolutePath());
			}
		}

		// createNewFile returns false when the file already exists, and its stored values are then
		// loaded. A newly created file leaves sessionProps empty.
		if (!propFile.createNewFile()) {
			getLogger().info("jdbc session properties file already exists, loading its values");
			FileInputStream propFileStream = new FileInputStream(propFile);
			try {
				sessionProps.load(propFileStream);
			} finally {
				propFileStream.close();
			}
		}

		// handle start times
		String startTime = getParameter("startTime");

		if ((startTime != null) && (!startTime.trim().equals(""))) {
			keepingTrackOfTime = true;
			try {
				// The start time uses the format "yyyy-MM-dd HH:mm" and anchors the schedule.
				SimpleDateFormat sdfStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date startDateTime = sdfStartTime.parse(startTime);
				nextTime = startDateTime.getTime();
				//get first execution time
				if (nextTime < System.currentTimeMillis()) {
					// A start in the past is advanced in sleepTime steps until it lies in the
					// future. A start 25 minutes ago with a 10-minute interval, for example,
					// schedules the next poll 5 minutes from now.
					while (nextTime < System.currentTimeMillis()) {
						nextTime += sleepTime;
					}
				}
				getLogger().info("Next poll scheduled for " + nextTime);
			} catch (Exception e) {
				// A start time that cannot be parsed falls back to one interval from now, with no
				// fixed schedule.
				nextTime = System.currentTimeMillis() + sleepTime;
				keepingTrackOfTime = false;
				getLogger().warn("Unable to keep track of nextTime. ", e);
			}
		} else {
			keepingTrackOfTime = false;
			nextTime = System.currentTimeMillis() + sleepTime;
		}

		resetRetryThreshold();
		// Connects once and records the result, success included, as the last error status.
		updateLastError(connect());
	}

	/*
	 * Takes the Computer Host Data from a query and populates a map
	 * for later use in the configuration.
	 *
	 * @throws  SQLException  On DB driver errors
	 * @throws  Exception     On incomplete map population
	 */
	protected void populateMap() throws SQLException, Exception {
		// The caller must have connected and built computerIpMappingsQuery first.
		PreparedStatement mapStatements = connection.prepareStatement(computerIpMappingsQuery);

		String computer;
		String ip;
		String computername;
		String domain;
		try {
			ResultSet mapResults = mapStatements.executeQuery();
			// The time is recorded as soon as the query runs, so a failure while reading rows
			// still counts toward the refresh limit.
			LAST_MAP_REFRESH = System.currentTimeMillis();
			// The map is cleared only after the query succeeds, so a failed query keeps the old
			// map; a failure while reading leaves it partly filled.
			computerIpMappings.clear();
			while (mapResults.next()) {
				computer = (mapResults.getString(1) == null)
					? BLANK : mapResults.getString(1);
				ip = (mapResults.getString(2) == null) 
					? BLANK : mapResults.getString(2);
				computername = (mapResults.getString(3) == null)
					? BLANK : mapResults.getString(3);
				domain = (mapResults.getString(4) == null) 
					? BLANK : mapResults.getString(4);
				// Rows with a null ComputerID are skipped. A null IP, name or domain becomes an
				// empty string, e.g. "src=\t". For a duplicate ID, the later row wins.
				if (mapResults.getString(1) != null) {
					String[] mapData = {ip, computername, domain};
					computerIpMappings.put(computer, mapData);
				}
			}
		} catch (SQLException sqe) {
			getLogger().warn("SQL Error populating Computer Host Data map." 
					+ sqe.getLocalizedMessage());
			throw sqe;
		} catch (Exception e) {
			getLogger().warn("Incomplete Computer Host Data map populated." 
					+ e.getLocalizedMessage());
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("Size of Computer Host Data map: " 
						+ computerIpMappings.size());
				getLogger().debug(e);
			}
			throw e;
		} finally {
			mapStatements.close();
		}
	}
}
