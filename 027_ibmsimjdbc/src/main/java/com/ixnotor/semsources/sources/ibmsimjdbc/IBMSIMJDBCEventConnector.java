/*
 * Polls a database for audit rows and posts each row as a text payload of column="value" pairs,
 * keeping two watermarks between polls. getEvents runs the base connector's query with the main
 * watermark and collects the rows by their ID. For rows whose category and action match
 * ACTION_LOOKUP_MAP, it adds their IDs to per-category SQL held in ALTERNATE_LOOKUP_MAP; those
 * secondary queries then append extra columns to the matching rows before all rows are posted. It
 * then reads RECERTIFICATION_QUERY rows past a second watermark on COMPLETED and posts them too.
 * Both watermarks go through writeCompareToProperties to sessionProps and the property file, and
 * come back through readCompareFromProperties; preExecuteConfigure must run before getEvents
 * because it fills the builders getEvents reads.
 */
package com.ixnotor.semsources.sources.ibmsimjdbc;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.jdbc.JdbcEventConnector;
import com.ixnotor.semsources.sources.jdbc.JdbcStatusCode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import oracle.jdbc.OracleConnection;
import oracle.sql.RAW;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

public class IBMSIMJDBCEventConnector extends JdbcEventConnector
{
	private static final String RECERTIFICATION_TABLE_NAME = "ITIMUSER.RECERTIFICATIONLOG";
	private static final String RECERTIFICATION_COMPARE_FIELD = "COMPLETED";
	/**
	 * Used only when no recertification watermark is held, to start from the newest COMPLETED
	 * value already in the table.
	 */
	private static final String RECERTIFICATION_COMPARE_QUERY = "select max(COMPLETED) from ITIMUSER.RECERTIFICATIONLOG";
	/**
	 * Strictly greater than the watermark, ordered ascending, so the last row read carries the
	 * highest COMPLETED value, and that value becomes the next watermark.
	 */
	private static final String RECERTIFICATION_QUERY = "select * from ITIMUSER.RECERTIFICATIONLOG where COMPLETED > ? order by COMPLETED";
	/**
	 * Values of these three columns are captured from each main-query row: category and action
	 * choose a secondary query, and ID keys the row's text.
	 */
	private static final String ALTERNATE_LOOKUP_COLUMN_NAME = "ITIM_EVENT_CATEGORY";
	private static final String ALTERNATE_LOOKUP_ACTION_NAME = "ACTION";
	private static final String EVENT_ID_COLUMN_NAME = "ID";
	/**
	 * Secondary tables carry the main row's ID under this column, which is how their rows are
	 * joined back to the main rows.
	 */
	private static final String SECONDARY_QUERY_EVENT_ID_COLUMN_NAME = "EVENT_ID";
	
	private static final ArrayList<String> PERSON_MANAGEMENT_ACTION_LIST = new ArrayList<String>();
	private static final ArrayList<String> DELEGATE_AUTHORITY_ACTION_LIST = new ArrayList<String>();
	private static final ArrayList<String> ACCOUNT_MANAGEMENT_ACTION_LIST = new ArrayList<String>();
	private static final ArrayList<String> ORGANIZATION_ROLE_MANAGEMENT_ACTION_LIST = new ArrayList<String>();
	private static final ArrayList<String> ITIM_GROUP_MANAGEMENT_ACTION_LIST = new ArrayList<String>();
	private static final ArrayList<String> SERVICE_MANAGEMENT_ACTION_LIST = new ArrayList<String>();
	private static final ArrayList<String> CREDENTIAL_LEASE_MANAGEMENT_ACTION_LIST = new ArrayList<String>();
	
	private static final String PERSON_MANAGEMENT = "PersonManagement";
	private static final String DELEGATE_AUTHORITY = "DelegateAuthority";
	private static final String ACCOUNT_MANAGEMENT = "AccountManagement";
	private static final String ORGANIZATION_ROLE_MANAGEMENT = "OrganizationRoleManagement";
	private static final String ITIM_GROUP_MANAGEMENT = "ITIMGroupManagement";
	private static final String SERVICE_MANAGEMENT = "ServiceManagement";
	private static final String CREDENTIAL_LEASE_MANAGEMENT = "CredentialLeaseManagement";
	
	/**
	 * Per-instance map from category to a SQL builder that ends in "where" until IDs are appended;
	 * for example, after IDs 5 and 9 the builder reads "... where EVENT_ID = 5 OR EVENT_ID = 9".
	 * clearSecondaryQueries replaces every entry each poll.
	 */
	private HashMap<String,StringBuilder> ALTERNATE_LOOKUP_MAP = new HashMap<String,StringBuilder>();
	/**
	 * Category to the actions that qualify a row for its secondary query; an entry "any" lets
	 * every action of that category qualify.
	 */
	private static final HashMap<String,ArrayList<String>> ACTION_LOOKUP_MAP;
	/**
	 * Watermark for the recertification table and its java.sql.Types code, passed together to
	 * setObject; it may hold a String or a TIMESTAMPTZ.
	 */
	private Object recertificationTableComparable;
	private int recertificationTableComparableType;
	/**
	 * Set after the first local-time-zone timestamp conversion so the session time zone is changed
	 * only once per instance.
	 */
	private boolean timezoneSet = false;
	private String defaultTimezone = "GMT";
	
	static 
	{
		PERSON_MANAGEMENT_ACTION_LIST.add("Person transfer");

		DELEGATE_AUTHORITY_ACTION_LIST.add("any");
		
		ACCOUNT_MANAGEMENT_ACTION_LIST.add("any");
		
		// The two member-management categories list the same action names, but in separate lists,
		// so each can be edited alone.
		ORGANIZATION_ROLE_MANAGEMENT_ACTION_LIST.add("Add Member");
		ORGANIZATION_ROLE_MANAGEMENT_ACTION_LIST.add("Remove Member");
		
		ITIM_GROUP_MANAGEMENT_ACTION_LIST.add("Add Member");
		ITIM_GROUP_MANAGEMENT_ACTION_LIST.add("Remove Member");
		
		SERVICE_MANAGEMENT_ACTION_LIST.add("Add Adoption Rule");
		SERVICE_MANAGEMENT_ACTION_LIST.add("Modify Adoption Rule");
		SERVICE_MANAGEMENT_ACTION_LIST.add("Remove Adoption Rule");
		
		CREDENTIAL_LEASE_MANAGEMENT_ACTION_LIST.add("Checkout");
		
		ACTION_LOOKUP_MAP = new HashMap<String,ArrayList<String>>();
		
		ACTION_LOOKUP_MAP.put(PERSON_MANAGEMENT, PERSON_MANAGEMENT_ACTION_LIST);
		ACTION_LOOKUP_MAP.put(DELEGATE_AUTHORITY, DELEGATE_AUTHORITY_ACTION_LIST);
		ACTION_LOOKUP_MAP.put(ACCOUNT_MANAGEMENT, ACCOUNT_MANAGEMENT_ACTION_LIST);
		ACTION_LOOKUP_MAP.put(ORGANIZATION_ROLE_MANAGEMENT, ORGANIZATION_ROLE_MANAGEMENT_ACTION_LIST);
		ACTION_LOOKUP_MAP.put(ITIM_GROUP_MANAGEMENT, ITIM_GROUP_MANAGEMENT_ACTION_LIST);
		ACTION_LOOKUP_MAP.put(SERVICE_MANAGEMENT, SERVICE_MANAGEMENT_ACTION_LIST);
		ACTION_LOOKUP_MAP.put(CREDENTIAL_LEASE_MANAGEMENT, CREDENTIAL_LEASE_MANAGEMENT_ACTION_LIST);
	}
	
	public IBMSIMJDBCEventConnector(long sleepTime)
	{
		super(sleepTime);
	}

	/**
	 * Returns the number of events posted, -3 when the connection needs recovery, -2 on another
	 * SQL error or when not connected, and -1 on other failures; an interrupted sleep returns the
	 * count posted up to that point.
	 */
	@Override
	protected int getEvents()
	{
		long timeHolder = 0;
		int eventCount = 0;
		// Needs an open connection and at least one statement from the base connect; otherwise it
		// records the not-connected status and returns -2.
		if (connection != null && (eventStatement != null || eventPreparedStatement != null))
		{
			try
			{
				// the base connect prepares the statement only when usePreparedStatements is true
				if (eventPreparedStatement == null)
				{
					// Kept in the field, so later polls reuse this statement instead of preparing
					// it again.
					eventPreparedStatement = connection.prepareStatement(statementSql);
				}
				// The main query takes one parameter, the current watermark, bound with its stored
				// SQL type code.
				eventPreparedStatement.setObject(1, comparable, comparableType);
				
				if (getLogger().isDebugEnabled())
				{
					timeHolder = System.currentTimeMillis();
				}
				ResultSet eventResults = eventPreparedStatement.executeQuery();
				ResultSetMetaData eventMeta = eventResults.getMetaData();
				int columnCount = eventMeta.getColumnCount();

				if (getLogger().isDebugEnabled())
				{
					getLogger().debug("Time in milliseconds to execute first query: "
							+ (System.currentTimeMillis() - timeHolder) + " Query Fetch Size: " + eventPreparedStatement.getFetchSize() + " Query Timeout: " + eventPreparedStatement.getQueryTimeout());
				}				
				// The poll's starting watermark; throttled checkpoints persist this value, so a
				// stop partway through posting makes the next run read from the start of this
				// batch again.
				Object startComparable = comparable;
				// Row text keyed by the ID column value; a later row with the same ID replaces the
				// earlier one, rows without an ID share the key "", and posting follows HashMap
				// order rather than query order.
				HashMap<String, StringBuilder> firstQueryHash = new HashMap<String, StringBuilder>();
				while (eventResults.next())
				{
					StringBuilder sb = new StringBuilder();
					// After the loop this holds the compare-field value of the last row read,
					// which the final write persists as the new watermark.
					comparable = eventResults.getObject(getParameter("compareField"));
					String eventId = "";
					String category = "";
					String action = "";
					// iterate over each row, build a colum/value statement to be consumed by expression parser
					for (int i = 1; i <= columnCount; i++)
					{
						String columnName = eventMeta.getColumnName(i);
						sb.append(columnName);
						sb.append("=\"");
						Object value = eventResults.getObject(i);
						// wasNull refers to the getObject just before it, so SQL NULL is written
						// as the text null instead of being converted.
						if (eventResults.wasNull())
						{
							sb.append("null");
						}
						else
						{
							sb.append(getFieldString(eventMeta, i, eventResults, value));
						}
						sb.append("\" ");
						// Only non-null values are captured; a row lacking the category column
						// keeps "" and so matches no category.
						if (value != null && columnName.equals(ALTERNATE_LOOKUP_COLUMN_NAME))
						{
							category = value.toString();
						}
						else if (value != null && columnName.equals(ALTERNATE_LOOKUP_ACTION_NAME))
						{
							action = value.toString();
						}
						else if (value != null && columnName.equals(EVENT_ID_COLUMN_NAME))
						{
							eventId = value.toString();
						}
					}
					firstQueryHash.put(eventId, sb);
					// A row qualifies only if its category is one of the seven keys and its action
					// is listed for that category or the list holds "any".
					if (ALTERNATE_LOOKUP_MAP.containsKey(category))
					{
						if (ACTION_LOOKUP_MAP.get(category).contains(action) ||
							ACTION_LOOKUP_MAP.get(category).contains("any"))
						{
							// While the builder still ends in "where", no ID has been added, so
							// the first ID gets a space and later ones get " OR "; IDs 5 then 9
							// give " EVENT_ID = 5 OR EVENT_ID = 9". The ID is inserted as unquoted
							// text.
							boolean firstEntry = ALTERNATE_LOOKUP_MAP.get(category).toString().endsWith("where");
							ALTERNATE_LOOKUP_MAP.get(category).append((firstEntry ? " " : " OR ") + SECONDARY_QUERY_EVENT_ID_COLUMN_NAME + " = " + eventId);
						}
					}
				}
		 
			 // now that there are requests with the appropriate categories, run secondary queries for additional data
			 // and append the values pulled from them to the matching events.
			 ArrayList<String> secondaryQueries = new ArrayList<String>();
			 // Every category gets its secondary query run.
			 secondaryQueries.add(ALTERNATE_LOOKUP_MAP.get(PERSON_MANAGEMENT).toString());
			 secondaryQueries.add(ALTERNATE_LOOKUP_MAP.get(DELEGATE_AUTHORITY).toString());
			 secondaryQueries.add(ALTERNATE_LOOKUP_MAP.get(ACCOUNT_MANAGEMENT).toString());
			 secondaryQueries.add(ALTERNATE_LOOKUP_MAP.get(ORGANIZATION_ROLE_MANAGEMENT).toString());
			 secondaryQueries.add(ALTERNATE_LOOKUP_MAP.get(ITIM_GROUP_MANAGEMENT).toString());
			 secondaryQueries.add(ALTERNATE_LOOKUP_MAP.get(SERVICE_MANAGEMENT).toString());
			 secondaryQueries.add(ALTERNATE_LOOKUP_MAP.get(CREDENTIAL_LEASE_MANAGEMENT).toString());
			
			// Reset only after the query strings are copied out, so the next poll starts from
			// bare "where" builders again.
			clearSecondaryQueries();
			for (String query : secondaryQueries)
			{
				// A query still ending in "where" collected no IDs this poll and is skipped rather
				// than run as invalid SQL.
				if (!query.endsWith("where"))
				{
					if (getLogger().isDebugEnabled())
					{
						// Logs at most the first 100 characters, since the OR list can be long.
						getLogger().debug("About to run query (truncated): " + query.substring(0, (query.length() < 100 ? query.length() : 100)));
					}
					ResultSet nextResults = null;
					PreparedStatement nextPreparedStatement = null;
					try
					{
						// Each secondary query gets its own statement, closed in the finally block
						// whether or not the query succeeds.
						nextPreparedStatement = connection.prepareStatement(query);
						if (getLogger().isDebugEnabled())
						{
							timeHolder = System.currentTimeMillis();
						}
						nextResults = nextPreparedStatement.executeQuery();
						if (getLogger().isDebugEnabled())
						{
							getLogger().debug("Time in milliseconds to execute query: "
									+ (System.currentTimeMillis() - timeHolder) + " Query Fetch Size: " + nextPreparedStatement.getFetchSize() + " Query Timeout: " + nextPreparedStatement.getQueryTimeout());
						}				
						ResultSetMetaData nextMeta = nextResults.getMetaData();
						int nextCount = nextMeta.getColumnCount();
						while (nextResults.next())
						{
							StringBuilder nsb = new StringBuilder();
							String eventId = "";
							for (int i = 1; i <= nextCount; i++)
							{
								String columnName = nextMeta.getColumnName(i);
								Object value = nextResults.getObject(i);
								// this is the column to match join on which is already present
								if (columnName.equals(SECONDARY_QUERY_EVENT_ID_COLUMN_NAME))
								{
									eventId = value.toString();
									continue;
								}
								nsb.append(columnName);
								nsb.append("=\"");
								if (nextResults.wasNull())
								{
									nsb.append("null");
								}
								else
								{
									nsb.append(getFieldString(nextMeta, i, nextResults, value));
								}
								nsb.append("\" ");
							}
							// The main row's builder is extended in place, so several secondary
							// rows for one event all add their columns to that event's text.
							firstQueryHash.put(eventId, firstQueryHash.get(eventId).append(nsb.toString()));
						}
					}
					catch (Exception e)
					{
						// A failure in one secondary query is logged and the loop continues with
						// the next; columns already appended stay on their events.
						getLogger().error("Unable to correctly execute secondary query", e);
					}
					finally
					{
						if (nextResults != null)
						{
							nextResults.close();
						}
						if (nextPreparedStatement != null)
						{
							nextPreparedStatement.close();
						}
					}
				}
				else
				{
					if (getLogger().isDebugEnabled())
					{
						getLogger().debug("Not going to run query, no possible results: " + query);
					}
				}
			}

			 // process all events in first query hashtable
			 for (StringBuilder sb : firstQueryHash.values())
			 {
					// With postThrottle n, the watermark is checkpointed and the thread pauses one
					// second whenever the running count is a multiple of n, including before the
					// first event; for n = 100 that is at 0, 100, 200. -1 turns throttling off.
					if (postThrottle != -1 && eventCount%postThrottle == 0)
					{
						writeCompareToProperties(startComparable, comparableType, true);

						Thread.sleep(1000);
					}
					postEvent(sb);
					eventCount += 1;
			 }
			 
			 
			 // now run the recertification query
			ResultSet recertResults = null;
			PreparedStatement recertStatement = null;
			try
			 {
					if (getLogger().isDebugEnabled())
					{
						getLogger().debug("Running recertificationlog query : " + RECERTIFICATION_QUERY);
					}
					// Recertification rows are read and posted after the main events, and
					// eventCount keeps counting, so throttling spans both groups.
					recertStatement = connection.prepareStatement(RECERTIFICATION_QUERY);
					recertStatement.setObject(1, recertificationTableComparable, recertificationTableComparableType);
					if (getLogger().isDebugEnabled())
					{
						timeHolder = System.currentTimeMillis();
					}
					recertResults = recertStatement.executeQuery();
					if (getLogger().isDebugEnabled())
					{
						getLogger().debug("Time in milliseconds to execute query: "
								+ (System.currentTimeMillis() - timeHolder) + " Query Fetch Size: " + recertStatement.getFetchSize() + " Query Timeout: " + recertStatement.getQueryTimeout());
					}				
					ResultSetMetaData recertMeta = recertResults.getMetaData();
					int recertCount = recertMeta.getColumnCount();
					ArrayList<StringBuilder> recertResultList = new ArrayList<StringBuilder>();
					// Starting recertification watermark, used by checkpoints so a stop during
					// posting rereads this batch.
					Object startRecertComparable = recertificationTableComparable;
					while (recertResults.next())
					{
						recertificationTableComparable = recertResults.getObject(RECERTIFICATION_COMPARE_FIELD);
						StringBuilder sb = new StringBuilder();
						// iterate over each row, build a colum/value statement to be consumed by expression parser
						for (int i = 1; i <= recertCount; i++)
							{
								String columnName = recertMeta.getColumnName(i);
								sb.append(columnName);
								sb.append("=\"");
								Object value = recertResults.getObject(i);
								if (recertResults.wasNull())
								{
									sb.append("null");
								}
								else
								{
									sb.append(getFieldString(recertMeta, i, recertResults, value));
								}
								sb.append("\" ");
							}
						// All rows are collected before any are posted, so the result set is fully
						// read before the sleeps in the posting loop.
						recertResultList.add(sb);
					}
		 
					 // process all recertification events
					 for (StringBuilder sb : recertResultList)
					 {
							if (postThrottle != -1 && eventCount%postThrottle == 0)
							{
								// The main watermark is already final here, so the checkpoint
								// stores the advanced main value with the starting recertification
								// value.
								writeCompareToProperties(comparable, comparableType, startRecertComparable, recertificationTableComparableType, true);

								Thread.sleep(1000);
							}
							postEvent(sb);
							eventCount += 1;
					 }
			 }
			 catch (Exception e)
			 {
				 // A recertification failure leaves eventCount unchanged, and the final write
				 // below still runs with whatever watermark was reached.
				 getLogger().error("Unable to get results from recertification query: " + RECERTIFICATION_QUERY, e);
			 }
			 finally
			 {
				if (recertResults != null)
				{
					recertResults.close();
				}
				if (recertStatement != null)
				{
					recertStatement.close();
				}
			 }
			 // Written only after all posting, so both advanced watermarks reach the property file
			 // together.
			 writeCompareToProperties(comparable, comparableType, recertificationTableComparable, recertificationTableComparableType, true);
			}
			catch (SQLRecoverableException sre)
			{
				eventCount = -3;
				getLogger().warn("need to recover connection. ", sre);
			}
			catch (SQLException sqe)
			{
				eventCount = -2;
				getLogger().error("Unable to get results from main query", sqe);
				getLogger().warn("returning eventCount=" + eventCount);
			}
			catch (InterruptedException ie)
			{
				getLogger().warn("Unable to sleep thread, interrupted.", ie);
			}			
			catch (Exception e)
			{
				eventCount = -1;
				if (getLogger().isDebugEnabled())
				{
					getLogger().debug("error in event collection", e);
				}
				getLogger().error("error in event collection: " + e.getLocalizedMessage());
			}
			return eventCount;
		}
		updateLastError(JdbcStatusCode.EVENT_FAIL_NOT_CONNECTED);
		return -2;
	}
	
	/**
	 * Turns a non-null column value into text by its SQL type; callers handle SQL NULL before
	 * calling.
	 */
	private String getFieldString(ResultSetMetaData eventMeta, int i,
			ResultSet eventResults, Object value) throws SQLException
	{
		switch (eventMeta.getColumnType(i))
		{
			case Types.CLOB: // need to do this, because output streams are not strings.
			{
				Clob aClob = (Clob) value;
				long aLength = aClob.length();
				// CLOB text is capped at 32768 characters and trimmed, so a larger value arrives
				// cut off with a warning.
				if (aLength > 32768)
				{
					getLogger().warn("CLOB data in DB too large. Length=" + aLength + ". Truncating.");
					aLength = 32768;
				}
				String theStringValue = aClob.getSubString(1, (int) aLength);
				return theStringValue.trim();
			}
			case Types.VARBINARY:
			{
				try
				{
					// VARBINARY bytes are read again with getBytes and rendered through RAW's
					// string form; on failure the plain toString is used.
					RAW obj = new RAW(eventResults.getBytes(i));
					return obj.stringValue();
				}
				catch (SQLException e)
				{
					// fall back to the plain string value
					getLogger().warn("Unable to process RAW datatype:" + e.getMessage());
					return value.toString().trim();
				}
			}
			case -102: /*OracleTypes.TIMESTAMPLTZ */
			{
				
				// The session time zone is set to defaultTimezone before the first conversion, so
				// local-time-zone timestamps are rendered relative to that zone;
				// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff.
				if (!timezoneSet)
				{
					((OracleConnection)connection).setSessionTimeZone(defaultTimezone);
					this.timezoneSet = true;
				}
				TIMESTAMPLTZ timestampltz = (TIMESTAMPLTZ)value;
				byte[] bytearrayltz = timestampltz.toBytes();
				Timestamp newdate = TIMESTAMPLTZ.toTimestamp(connection, bytearrayltz);
				return newdate.toString();
			}
			case -101: /*OracleTypes.TIMESTAMPTZ */
			{
				TIMESTAMPTZ timestamptz = (TIMESTAMPTZ)value;
				return timestamptz.stringValue(connection);
			}
			default:
			{
				return value.toString().trim();
			}
		}
	}

	/**
	 * Each category gets a fresh builder ending in "where"; four categories name the same table
	 * but have separate builders, so each keeps its own ID list.
	 */
	private void clearSecondaryQueries()
	{
		ALTERNATE_LOOKUP_MAP.put(PERSON_MANAGEMENT, new StringBuilder("select * from ITIMUSER.AUDIT_MGMT_TARGET where"));
		ALTERNATE_LOOKUP_MAP.put(DELEGATE_AUTHORITY, new StringBuilder("select * from ITIMUSER.AUDIT_MGMT_DELEGATE where"));
		ALTERNATE_LOOKUP_MAP.put(ACCOUNT_MANAGEMENT, new StringBuilder("select * from ITIMUSER.AUDIT_MGMT_PROVISIONING where"));
		ALTERNATE_LOOKUP_MAP.put(ORGANIZATION_ROLE_MANAGEMENT, new StringBuilder("select * from ITIMUSER.AUDIT_MGMT_TARGET where"));
		ALTERNATE_LOOKUP_MAP.put(ITIM_GROUP_MANAGEMENT, new StringBuilder("select * from ITIMUSER.AUDIT_MGMT_TARGET where"));
		ALTERNATE_LOOKUP_MAP.put(SERVICE_MANAGEMENT, new StringBuilder("select * from ITIMUSER.AUDIT_MGMT_TARGET where"));
		ALTERNATE_LOOKUP_MAP.put(CREDENTIAL_LEASE_MANAGEMENT, new StringBuilder("select * from ITIMUSER.AUDIT_MGMT_LEASE where"));
	}
	
	@Override
	protected void preExecuteConfigure() throws Exception
	{
		// Base configuration comes first, then the builders are reset, then the recertification
		// watermark is obtained if none was loaded.
		super.preExecuteConfigure();
		clearSecondaryQueries();
		// Null means nothing was loaded, or the stored file was older than seven days; "" is what
		// the two-argument writer stores for a missing value.
		if (recertificationTableComparable == null || recertificationTableComparable.equals(""))
		{
		    
			//get new comparable value
			PreparedStatement initPreparedStatement = null;
			ResultSet initResults = null;
			try
			{
				initPreparedStatement = connection.prepareStatement(RECERTIFICATION_COMPARE_QUERY);
				initResults = initPreparedStatement.executeQuery();
				ResultSetMetaData initMeta = initPreparedStatement.getMetaData();
				// The watermark is taken only when a row exists and the column is searchable;
				// otherwise an error is logged, the watermark stays unset, and the properties are
				// still written.
				if (initResults.next() && initMeta.isSearchable(1))
				{	
					if (initResults.getObject(1) != null)
					{
						// Stored as a String, not the driver's type; setObject converts it later
						// using the type code read below.
						recertificationTableComparable = initResults.getObject(1).toString();
					}
					else
					{
						// When the table is empty, max(COMPLETED) is null and this fixed value, in
						// the layout of a timestamp's text, is used instead.
						recertificationTableComparable = "2000-01-01 00:00:00.000";
					}
					// The type code comes from this query's metadata and is reused for binding and
					// persisting.
					recertificationTableComparableType = initMeta.getColumnType(1);
					
					if (getLogger().isDebugEnabled())
					{
						getLogger().debug("Initializing IBM SIM JDBC " + RECERTIFICATION_TABLE_NAME + " table with comparable: " + recertificationTableComparable);
					}
				}
				else
				{
					getLogger().error("Unable to retrieve comparable field from " + RECERTIFICATION_TABLE_NAME + " table. " + getDisplayText(),
							new Exception(RECERTIFICATION_COMPARE_FIELD + " field does not contain expected contents."));				
				}

				// Persisted at once so the newly found recertification watermark survives a
				// restart before the first poll.
				writeCompareToProperties(comparable, comparableType, recertificationTableComparable, recertificationTableComparableType, true);

				initResults.close();
				initPreparedStatement.close();
			}
			catch (Exception e)
			{
				getLogger().error("Unable to obtain a comparable value for the RECERTIFICATIONLOG table!", e);
			}
			finally
			{
				if (initResults != null)
				{
					initResults.close();
				}
				if (initPreparedStatement != null)
				{
					initPreparedStatement.close();
				}
			}
		}
	}
	/**
	 * Wraps the row text, encoded with the platform default charset, in a payload tagged with the
	 * protocol looked up by name, this connector's address, source name and config id, then hands
	 * it to the base class.
	 */
	public void postEvent(StringBuilder data)
	{
		SourcePayloadBase payload =
			new SourcePayloadBase(
				data.toString().getBytes(),
				DeviceProtocol.getByName("IBMSIMJDBC"),
				thisAddress);
		payload.setSourceName(logSourceIdentifier);

		payload.setSensorProtocolConfigId(getSensorProtocolConfigId());
		super.postEvent(payload);
	}

	/**
	 * A null recertification watermark is stored as "", which preExecuteConfigure later treats as
	 * unset and queries again.
	 */
	protected void writeCompareToProperties(Object comp, int compType, boolean writeToDisk)
	{
		if (recertificationTableComparable == null)
		{
			recertificationTableComparable = "";
		}
		writeCompareToProperties(comp, compType, recertificationTableComparable, recertificationTableComparableType, writeToDisk);
	}
	
	/**
	 * Renders both watermarks as text, stores them with their type codes and field names in
	 * sessionProps, and writes the file when writeToDisk is set.
	 */
	protected void writeCompareToProperties(Object comp, int compType, Object comp2, int compType2, boolean writeToDisk)
	{
		{
			String inputString = "";
			String inputString2 = "";
			switch (compType)
			{
				case -101: /*OracleTypes.TIMESTAMPTZ */
					// If rendering fails, the strings stay "" and are persisted empty, since
					// execution continues past the switch.
					try
					{
						// Both values are rendered through the connection.
						TIMESTAMPTZ tempts = (TIMESTAMPTZ)comp;
						inputString = tempts.stringValue(connection);
						inputString2 = (comp2 instanceof TIMESTAMPTZ)
							? ((TIMESTAMPTZ)comp2).stringValue(connection)
							: (comp2 == null ? "" : comp2.toString());
					}
					catch (Exception e)
					{
						getLogger().warn("Could not persist timestamp comparable. ", e);
					}
					break;
				default:
					inputString = comp.toString();
					inputString2 = (comp2 == null) ? "" : comp2.toString();
					break;
			}
			// Values that look like an Oracle object's or a byte array's identity text are not
			// saved, and in that case neither watermark is updated.
			if (inputString.startsWith("oracle.sql.") || inputString.startsWith("[B@"))
			{	// if serialized data, don't persist it.
				getLogger().warn(
					"Not persisting serialized object identifier in compare field ["
						+ inputString
						+ "]");
				return;
			}
			sessionProps.setProperty("comparable", inputString);
			sessionProps.setProperty("comparabletype", Integer.toString(compType));
			sessionProps.setProperty("comparefield", getParameter("compareField"));
			
			sessionProps.setProperty("recertificationcomparable", inputString2);
			sessionProps.setProperty("recertificationcomparabletype", Integer.toString(compType2));
			sessionProps.setProperty("recertificationcomparefield", RECERTIFICATION_COMPARE_FIELD);
			
			if (writeToDisk)
			{
				try
				{
					FileOutputStream propOutFileStream = new FileOutputStream(propFile);
					try
					{
						// Properties.store writes the identifier as a comment line, then a comment
						// line with the write time, which readCompareFromProperties parses back.
						sessionProps.store(propOutFileStream, logSourceIdentifier);
					}
					finally
					{
						propOutFileStream.close();
					}
				}
				catch (Exception e)
				{
					getLogger().warn("Could not write to jdbc session property, comparable. ", e);
				}
			}
		}
	}

	/**
	 * Loads the property file and returns the main watermark as a String or TIMESTAMPTZ, or null
	 * when none can be used; as side effects it sets lastPollTime and the recertification
	 * watermark and type.
	 */
	protected Object readCompareFromProperties()
	{ // read comparison value, if exists.
		// Stays Types.NULL when the file cannot be read, which sends the method to the default
		// case.
		int compType = Types.NULL;
		String compString = "";
		String comparefield = "";
		BufferedReader br = null;
		String lastPoll = "";
		try
		{
			// Two readers are opened on the same file: one for Properties.load and one for reading
			// raw lines.
			FileInputStream propInFileStream = new FileInputStream(propFile);
//gets  info from file
			br = new BufferedReader(new FileReader(propFile));
			try
			{
				sessionProps.load(propInFileStream);
			}
			finally
			{
				propInFileStream.close();
			}
			comparefield = sessionProps.getProperty("comparefield");
			compString = sessionProps.getProperty("comparable");
			compType = Integer.parseInt(sessionProps.getProperty("comparabletype"));
			// the second line of the stored file holds the time it was written
			br.readLine();
			// The timestamp line starts with "#" and a three-letter weekday plus a space, five
			// characters in all, leaving text in the "MMM dd HH:mm:ss z yyyy" layout.
			lastPoll = br.readLine().substring(5);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
			Date d = sdf.parse(lastPoll);
			lastPollTime = d.getTime();
			// A file older than seven days leaves the recertification value null so
			// preExecuteConfigure queries it again.
			if (System.currentTimeMillis() - lastPollTime < SEVEN_DAYS)
			{
				recertificationTableComparable = sessionProps.getProperty("recertificationcomparable");
			}
			// The type code is read whatever the file's age; any parse failure in this block only
			// logs, keeping values read before it.
			recertificationTableComparableType = Integer.parseInt(sessionProps.getProperty("recertificationcomparabletype"));
		}
		catch (Exception e)
		{
			getLogger().warn("Could not retrieve jdbc session property. " + e.getLocalizedMessage());
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch (IOException e)
			{
				getLogger().warn("Unable to close reader for " + propFile + ".", e);
			}
		}

		// Because && binds tighter than ||, the test passes whenever comparefield is null or
		// equals the configured compareField parameter; a value stored for another column gives
		// null.
		if (comparefield == null && compString != null && recertificationTableComparable != null || // not absolutely like to happen, unless setup changes, in which case compare field should change
			comparefield == null || comparefield.equals(getParameter("compareField")))
		{
			switch (compType)
			{
				case -101: /*OracleTypes.TIMESTAMPTZ */
					try
					{
						// parse the stored values only up to the first space after position 12
						String recertString = sessionProps.getProperty("recertificationcomparable");
						// Searching from index 12 skips the space after a ten-character date, so
						// the cut falls at the space after the time and keeps date plus time.
						int subtempstring = recertString.indexOf(" ", 12);
						TIMESTAMPTZ tempts = new TIMESTAMPTZ(connection, recertString.substring(0, subtempstring));
						recertificationTableComparable = tempts; 
						
						subtempstring = compString.indexOf(" ", 12);
						tempts = new TIMESTAMPTZ(connection, compString.substring(0, subtempstring));
						return tempts;
					}
					catch (Exception e)
					{
						getLogger().warn("Could not convert timestamp. " + e.getLocalizedMessage());
						return null;
					}
				default :
					// A null string or an identity-form string from an Oracle object or byte array
					// is rejected, so the caller gets no watermark.
					if (compString == null
						|| compString.startsWith("oracle.sql.") || compString.startsWith("[B@"))
					{
						getLogger().warn(
							"Serialized or null value stored in compare field.  Not using persisted compare value ["
								+ compString
								+ "]");
						return null;
					}
					return compString;
			}
		}
		else
		{
			getLogger().warn("Unable to use a persisted value for column: " + comparefield);
			return null;
		}
	}
}
