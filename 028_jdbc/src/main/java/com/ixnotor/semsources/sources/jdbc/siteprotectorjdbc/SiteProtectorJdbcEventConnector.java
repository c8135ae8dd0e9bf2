/*
 * Polls a SiteProtector database and posts each new sensor event and, optionally, each new audit
 * trail entry as one text payload of column: "value" pairs. getEvents reads up to
 * MAXIMUM_QUERY_ROWS rows past the stored compare value and gathers their SensorDataID keys into
 * OR lists for two follow-up queries on SensorDataAVP1 and SensorDataResponse1. The attribute and
 * response pairs those queries return are appended to each row's payload before postEvent. The
 * audit pass keeps its own AuditTime position in auditComparable and joins AuditInfo parameters by
 * AuditTrailID. Both positions live in sessionProps and are written to propFile by
 * writeCompareToProperties, whose stored timestamp readCompareFromProperties parses on restart,
 * while preExecuteConfigure seeds the audit position and reads the row limit and throttle.
 */
package com.ixnotor.semsources.sources.jdbc.siteprotectorjdbc;

import com.ixnotor.semsources.sources.jdbc.JdbcEventConnector;
import com.ixnotor.semsources.sources.jdbc.JdbcStatusCode;
import com.sun.rowset.CachedRowSetImpl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Site Protector JDBC EventConnector plugin, overrides JdbcEventConnector
 */
public class SiteProtectorJdbcEventConnector extends JdbcEventConnector
{

    /**
     * Column that links a primary event row to its rows in both follow-up tables; getEvents
     * matches result column names against it exactly, so the configured eventQuery must return a
     * column with this exact name for any follow-up query to run.
     */
    private static String SITEPROTECTORKEYFIELD = "SensorDataID";
    private static String SITEPROTECTORJOINTABLE = "SensorDataAVP1";
    private static String SITEPROTECTORJOINTABLE2 = "SensorDataResponse1";
    /**
     * Row cap put into the "select top" clause of the primary query. It starts at 30000 and is
     * replaced in preExecuteConfigure when MaximumQueryRows parses as an integer.
     */
    private int MAXIMUM_QUERY_ROWS = 30000;

    /**
     * Events between one-second pauses while posting; -1 and 0 both disable pausing, as checked in
     * getEvents.
     */
    protected int postThrottle = -1;

    /**
     * Fixed prefix of the attribute query; getEvents copies it into secondQuery on each poll and
     * appends one SensorDataID condition per primary row.
     */
    private String secondQueryStart = "select " + SITEPROTECTORKEYFIELD + ", AttributeName, AttributeValue from " + SITEPROTECTORJOINTABLE + " where ";
    /**
     * Fixed prefix of the response query, extended the same way as secondQueryStart into
     * thirdQuery.
     */
    private String thirdQueryStart = "select " + SITEPROTECTORKEYFIELD + ", ResponseTypeName, ResponseName from " + SITEPROTECTORJOINTABLE2 + " where ";
    private StringBuilder secondQuery;
    private StringBuilder thirdQuery;

    private static final String AUDIT_COMPARE_FIELD = "AuditTime";
    /**
     * Last AuditTime read, held as a string and bound with auditComparableType; empty means no
     * audit position yet, which makes preExecuteConfigure read the newest AuditTime from the
     * database.
     */
    private String auditComparable = "";
    /**
     * java.sql.Types code used to bind auditComparable, taken from the AuditTrail max query or
     * from the session properties.
     */
    private int auditComparableType;

    public SiteProtectorJdbcEventConnector(long sleepTime)
    {
        // sleepTime is handed unchanged to the parent connector.
        super(sleepTime);
    }

    /**
     * Returns the number of events posted (sensor plus audit), or -3 for a recoverable SQL error,
     * -2 for other SQL errors or a missing connection, and -1 for any other failure.
     */
    @Override
    protected int getEvents()
    {
        long timeHolder = 0L;
        // Compare value before this poll; the consistency check at the end compares it with the
        // value after the poll.
        Long previousComparable = new Long(0);
        Long currentComparable = new Long(0);
        boolean comparisonFlag = true;

        try
        {
            // The consistency check only runs when both the old and new compare values parse as
            // longs; a timestamp or text compare value clears comparisonFlag and leads to the
            // warning in the else branch instead.
            previousComparable = Long.parseLong(comparable.toString());
        }
        catch (NumberFormatException e)
        {
            comparisonFlag = false;
        }

        if (getLogger().isDebugEnabled())
        {
            getLogger().debug("Site Protector JDBC Overridden getEvents() method.");
        }

        int eventCount = 0;
        int auditRowCount = 0;

        if (connection != null && (eventStatement != null || eventPreparedStatement != null))
        {
            try
            {
                // Builds "select top N <eventQuery> from <eventTable> where <compareField> > ?
                // order by <compareField>", so each poll returns at most N rows newer than the
                // stored position, in ascending order of the compare field.
                statementSql = (new StringBuilder()).append("select top ").append(MAXIMUM_QUERY_ROWS).append(" ").append(getParameter("eventQuery"))
                        .append(" from ").append(getParameter("eventTable")).append(" where ").append(getParameter("compareField")).append(" > ? ")
                        .append(" order by ").append(getParameter("compareField")).toString();

                // The statement is rebuilt on every poll because MAXIMUM_QUERY_ROWS and the
                // configured parameters are part of its SQL text.
                if (eventPreparedStatement != null)
                    eventPreparedStatement.close();
                eventPreparedStatement = connection.prepareStatement(statementSql);

                // Binds the last stored position with its JDBC type, so only rows strictly after
                // it are returned.
                eventPreparedStatement.setObject(1, comparable, comparableType);

                if (getLogger().isDebugEnabled())
                {
                    timeHolder = System.currentTimeMillis();
                }

                ResultSet eventResults = eventPreparedStatement.executeQuery();

                if (getLogger().isDebugEnabled())
                {
                    getLogger().debug("Time in milliseconds to execute first query: " + (System.currentTimeMillis() - timeHolder)
                            + " Query Fetch Size: " + eventPreparedStatement.getFetchSize()
                            + " Query Timeout: " + eventPreparedStatement.getQueryTimeout());
                }

                ResultSetMetaData eventMeta = eventResults.getMetaData();
                int columnCount = eventMeta.getColumnCount();

                if (getLogger().isDebugEnabled())
                    getLogger().debug("got " + columnCount + " columns");

                int rowCount1 = 0;
                int rowCount2 = 0;
                int rowCount3 = 0;

                // Maps each primary row's SensorDataID to its payload text. As a HashMap it keeps
                // one entry per key, and events are later posted in the map's iteration order, not
                // in query order.
                HashMap<String, StringBuilder> firstLoopHash = new HashMap<String, StringBuilder>();

                // False until the first SensorDataID is seen; it decides whether the next
                // condition starts without or with " OR " and whether the follow-up queries run at
                // all.
                boolean foundKey = false;
                String firstLoopHashKey = null;

                // Both follow-up queries restart from their fixed prefixes so conditions from
                // earlier polls are not carried over.
                secondQuery = new StringBuilder(secondQueryStart);
                thirdQuery = new StringBuilder(thirdQueryStart);

                while (eventResults.next())
                {
                    rowCount1++;

                    // Because rows arrive in ascending compare-field order, comparable ends the
                    // loop at the highest value read; the compare field must be among the selected
                    // columns for this lookup to succeed.
                    comparable = eventResults.getObject(getParameter("compareField"));

                    StringBuilder sb = new StringBuilder();

                    int j = 0;

                    for (j = 1; j <= columnCount; j++)
                    {
                        String columnName = eventMeta.getColumnName(j);

                        sb.append(columnName);

                        if (columnName.equals(SITEPROTECTORKEYFIELD))
                        {
                            // Keys are written into the SQL text as they are, so rows 101 and 102
                            // give "... where  SensorDataID = 101 OR SensorDataID = 102" in both
                            // follow-up queries.
                            firstLoopHashKey = eventResults.getObject(j).toString();

                            if (!foundKey)
                            {
                                secondQuery.append(" ");
                                secondQuery.append(SITEPROTECTORKEYFIELD);
                                secondQuery.append(" = ");
                                secondQuery.append(firstLoopHashKey);


                                thirdQuery.append(" ");
                                thirdQuery.append(SITEPROTECTORKEYFIELD);
                                thirdQuery.append(" = ");
                                thirdQuery.append(firstLoopHashKey);

                                foundKey = true;
                            }
                            else
                            {
                                secondQuery.append(" OR ");
                                secondQuery.append(SITEPROTECTORKEYFIELD);
                                secondQuery.append(" = ");
                                secondQuery.append(firstLoopHashKey);


                                thirdQuery.append(" OR ");
                                thirdQuery.append(SITEPROTECTORKEYFIELD);
                                thirdQuery.append(" = ");
                                thirdQuery.append(firstLoopHashKey);
                            }
                        }

                        sb.append(": \"");

                        Object value = eventResults.getObject(j);

                        // wasNull reports on the getObject call just above, so SQL NULL is written
                        // as the literal text null instead of calling toString on a null value.
                        if (eventResults.wasNull())
                        {
                            sb.append("null");
                        }
                        else
                        {
                            // Values are trimmed, which drops padding that fixed-width character
                            // columns carry.
                            sb.append(value.toString().trim());
                        }

                        sb.append("\" ");


                    }

                    //Put the resultset into a hash with the
                    //SensorDataID key

                    firstLoopHash.put(firstLoopHashKey, sb);
                }

                // Closed before the follow-up queries run, which prepare further statements on the
                // same connection.
                eventResults.close();

                if (getLogger().isDebugEnabled())
                {
                    getLogger().debug("Primary SensorData1 Query returned " + rowCount1 + " rows.  foundKey = " + foundKey);
                }

                // With no SensorDataID column in the results, the primary rows are read and
                // comparable still advances, but none of them is posted.
                if (foundKey)
                {
                    HashMap<String, String> secondLoopHash = new HashMap<String, String>();
                    HashMap<String, String> thirdLoopHash = new HashMap<String, String>();

                    // Cached row sets copy all rows into memory, so the follow-up statement and
                    // result set can be closed before the rows are walked.
                    CachedRowSetImpl crs2 = new CachedRowSetImpl();
                    CachedRowSetImpl crs3 = new CachedRowSetImpl();


                    if (getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Executing Second Query - on SensorDataAVP1: " + secondQuery.toString());
                    }


                    //try here.  If exception, log and return query jdbc event payload
                    try
                    {
                        // Any failure in this block is logged and skipped, so the primary rows are
                        // still posted, only without SensorDataAVP1 attributes.
                        PreparedStatement secondTablePreparedStatement = connection.prepareStatement(secondQuery.toString());


                        if (getLogger().isDebugEnabled())
                        {
                            timeHolder = System.currentTimeMillis();
                        }

                        ResultSet secondTableResults = secondTablePreparedStatement.executeQuery();


                        if (getLogger().isDebugEnabled())
                        {
                            getLogger().debug("Time in milliseconds to execute second query: " + (System.currentTimeMillis() - timeHolder)
                                    + " Query Fetch Size: " + secondTablePreparedStatement.getFetchSize()
                                    + " Query Timeout: " + secondTablePreparedStatement.getQueryTimeout());
                        }

                        crs2.populate(secondTableResults);

                        secondTableResults.close();
                        secondTablePreparedStatement.close();

                        while (crs2.next())
                        {
                            rowCount2++;

                            // Each attribute row is added to its key's entry as AttributeName:
                            // "AttributeValue"; a key with attributes Severity and Message ends up
                            // as Severity: "x"  Message: "y" . String.valueOf turns a null value
                            // into the text null.
                            String key = crs2.getObject(1).toString();
                            String attribute = crs2.getObject(2).toString();
                            String value = String.valueOf(crs2.getObject(3));

                            if (attribute.equals("Message"))
                            {
                                // Line breaks inside the Message attribute become spaces, so the
                                // posted payload stays on one line.
                                value = value.replaceAll("\\n|\\r", " ");
                            }

                            if (secondLoopHash.containsKey(key))
                            {
                                String hashentry = secondLoopHash.get(key).toString() + " " + attribute + ": \"" + value + "\" ";
                                secondLoopHash.put(key, hashentry);
                            }
                            else
                            {
                                String hashentry = attribute + ": \"" + value + "\" ";
                                secondLoopHash.put(key, hashentry);
                            }

                        }

                        crs2 = null;
                    }
                    catch (Exception e)
                    {
                        getLogger().error("Site Protector event payloads may not contain the additional fields from SensorDataAVP1 table.", e);
                        if (getLogger().isDebugEnabled())
                            getLogger().debug("Site Protector event payloads may not contain the additional fields from SensorDataAVP1 table.", e);

                    }

                    if (getLogger().isDebugEnabled())
                        getLogger().debug("Query on SensorDataAVP1 found " + rowCount2 + " rows.");


                    if (getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Executing Third Query - on SensorDataResponse1: " + thirdQuery.toString());
                    }

                    //try here.  If exception, log and return query jdbc event payload
                    try
                    {
                        // Handled like the attribute query: a failure here is logged and the
                        // events are posted without response fields.
                        PreparedStatement thirdTablePreparedStatement = connection.prepareStatement(thirdQuery.toString());

                        if (getLogger().isDebugEnabled())
                        {
                            timeHolder = System.currentTimeMillis();
                        }

                        ResultSet thirdTableResults = thirdTablePreparedStatement.executeQuery();

                        if (getLogger().isDebugEnabled())
                        {
                            getLogger().debug("Time in milliseconds to execute third query: " + (System.currentTimeMillis() - timeHolder)
                                    + " Query Fetch Size: " + thirdTablePreparedStatement.getFetchSize()
                                    + " Query Timeout: " + thirdTablePreparedStatement.getQueryTimeout());
                        }

                        crs3.populate(thirdTableResults);

                        thirdTableResults.close();
                        thirdTablePreparedStatement.close();

                        while (crs3.next())
                        {
                            rowCount3++;

                            // Response rows are folded per key in the same ResponseTypeName:
                            // "ResponseName" form as the attribute rows.
                            String key = crs3.getObject(1).toString();
                            String attribute = crs3.getObject(2).toString();
                            String value = String.valueOf(crs3.getObject(3));

                            if (thirdLoopHash.containsKey(key))
                            {
                                String hashentry = thirdLoopHash.get(key).toString() + " " + attribute + ": \"" + value + "\" ";
                                thirdLoopHash.put(key, hashentry);

                            }
                            else
                            {
                                String hashentry = attribute + ": \"" + value + "\" ";
                                thirdLoopHash.put(key, hashentry);

                            }

                        }

                        crs3 = null;
                    }
                    catch (Exception e)
                    {
                        getLogger().error("Site Protector event payloads may not contain additional fields from SensorDataResponse1 table.", e);
                        if (getLogger().isDebugEnabled())
                            getLogger().debug("Site Protector event payloads may not contain additional fields from SensorDataResponse1 table.", e);

                    }

                    if (getLogger().isDebugEnabled())
                        getLogger().debug("Query on SensorDataResponse1 found " + rowCount3 + " rows.");


                    //Iterate through the primary row keys
                    //then append the matching attribute and response fields

                    Iterator<String> keys = firstLoopHash.keySet().iterator();

                    // Each payload is the primary row text followed by its attribute text and then
                    // its response text, each part present only when its query returned rows for
                    // that key.
                    while (keys.hasNext())
                    {
                        StringBuilder newsb = new StringBuilder();

                        Object holderObject = keys.next();

                        newsb.append(firstLoopHash.get(holderObject).toString());

                        if (secondLoopHash.containsKey(holderObject))
                        {
                            newsb.append(secondLoopHash.get(holderObject).toString());
                        }

                        if (thirdLoopHash.containsKey(holderObject))
                        {
                            newsb.append(thirdLoopHash.get(holderObject).toString());
                        }


                        // With postThrottle 100, the position is saved to disk and the thread
                        // sleeps one second before events 0, 100, 200 and so on, which caps
                        // posting near 100 events per second. The check also fires before the
                        // first event, because eventCount starts at 0.
                        if (postThrottle != -1 && postThrottle != 0 && eventCount % postThrottle == 0)
                        {
                            writeCompareToProperties(comparable, comparableType, true);
                            Thread.sleep(1000);
                        }

                        // postEvent runs before the position update below, and comparable already
                        // holds the highest compare value of the whole batch.
                        postEvent(newsb);

                        eventCount++;

                        // Updates only the in-memory session properties; writing to disk happens
                        // at throttle points and at the end of getEvents.
                        writeCompareToProperties(comparable, comparableType, false);
                    }
                }



                //End Jdbc event loop

                //----------- fetch audits --------------

                if (getParameter("auditEvent").equalsIgnoreCase("true"))
                {
                    // Selects audit rows newer than auditComparable in AuditTime order.
                    // AuditTrailID is the last column, so the row's other columns are already in
                    // its text when the builder is stored under that ID.
                    statementSql = "select EventDesc,  AuditCategoryDesc, UserName, AuditTime, AuditTrailID from AuditTrail join " +
                            "AuditEventCMD on AuditTrail.AuditEventCMDID = AuditEventCMD.AuditEventCMDID " +
                            "join AuditCategory on AuditEventCMD.AuditCategoryID = AuditCategory.AuditCategoryID " +
                            "where " +
                            "AuditTime > ? " +
                            "order by AuditTime;";

                    // The shared statement is closed and replaced, so eventPreparedStatement
                    // always holds the most recent query.
                    eventPreparedStatement.close();
                    eventPreparedStatement = connection.prepareStatement(statementSql);

                    eventPreparedStatement.setObject(1, auditComparable, auditComparableType);

                    timeHolder = 0l;

                    if (getLogger().isDebugEnabled())
                    {
                        timeHolder = System.currentTimeMillis();
                    }

                    ResultSet auditResults = eventPreparedStatement.executeQuery();


                    if (getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Time in milliseconds to execute audit query: " + (System.currentTimeMillis() - timeHolder)
                                + " Query Fetch Size: " + eventPreparedStatement.getFetchSize()
                                + " Query Timeout: " + eventPreparedStatement.getQueryTimeout());
                    }

                    ResultSetMetaData auditMeta = auditResults.getMetaData();
                    int auditColumnCount = auditMeta.getColumnCount();

                    if (getLogger().isDebugEnabled())
                        getLogger().debug("got " + auditColumnCount + " columns");

                    // A LinkedHashMap keeps audit events in AuditTime order when they are posted.
                    // Storing the same ID again does not change its place.
                    LinkedHashMap<String, StringBuilder> auditFirstLoopHash = new LinkedHashMap<String, StringBuilder>();

                    // Collects the AuditTrailID conditions for the AuditInfo query, for example
                    // "AuditTrailID = 7 OR AuditTrailID = 9".
                    StringBuilder secondarySB = new StringBuilder();



                    auditRowCount = 0;

                    while (auditResults.next())
                    {
                        auditRowCount++;

                        // Like comparable in the sensor loop, this ends at the newest AuditTime
                        // read, since rows are ordered by it.
                        auditComparable = auditResults.getObject(AUDIT_COMPARE_FIELD).toString();

                        StringBuilder sb = new StringBuilder();

                        for (int i = 1; i < auditColumnCount + 1; i++)
                        {
                            String columnName = auditMeta.getColumnName(i);

                            if (!columnName.equals("AuditTrailID"))
                            {
                                sb.append(columnName);
                                sb.append(": \"" + auditResults.getObject(i) + "\" ");
                            }
                            else
                            {
                                String auditTrailID = auditResults.getObject(i).toString();

                                sb.append(columnName);
                                sb.append(": \"" + auditTrailID + "\" ");


                                auditFirstLoopHash.put(auditTrailID, sb);

                                // The first row gets no leading OR. auditRowCount is raised before
                                // the columns are read, so it equals 1 exactly on that row.
                                if (auditRowCount != 1)
                                {
                                    secondarySB.append(" OR ");
                                }

                                secondarySB.append("AuditTrailID = ");
                                secondarySB.append(auditTrailID);
                            }
                        }
                    }


                    // Both positions are written to disk once the audit rows are read, before the
                    // AuditInfo parameters are fetched and the audit events are posted.
                    writeCompareToProperties(comparable, comparableType, auditComparable, auditComparableType, true);

                    auditResults.close();


                    // With no new audit rows, secondarySB is empty and the AuditInfo query is
                    // skipped, since "where ;" would not be valid SQL.
                    if (auditRowCount > 0)
                    {
                        statementSql = "select AuditTrailID, ParamName, ParamValue from AuditInfo where " + secondarySB.toString() + ";";

                        eventPreparedStatement.close();
                        eventPreparedStatement = connection.prepareStatement(statementSql);

                        if (getLogger().isDebugEnabled())
                        {
                            timeHolder = System.currentTimeMillis();
                        }

                        ResultSet paramResults = eventPreparedStatement.executeQuery();

                        if (getLogger().isDebugEnabled())
                        {
                            getLogger().debug("Time in milliseconds to execute second audit query: " + (System.currentTimeMillis() - timeHolder)
                                    + " Query Fetch Size: " + eventPreparedStatement.getFetchSize()
                                    + " Query Timeout: " + eventPreparedStatement.getQueryTimeout());
                        }

                        while (paramResults.next())
                        {
                            String auditTrailID = paramResults.getObject(1).toString();

                            // Parameters are appended to the builder already stored in the map,
                            // after the AuditTrailID pair; rows for IDs not in this batch are
                            // ignored.
                            if (auditFirstLoopHash.containsKey(auditTrailID))
                            {
                                StringBuilder sb = auditFirstLoopHash.get(auditTrailID);

                                sb.append(paramResults.getObject(2).toString());

                                // A NULL parameter value is written as empty quotes, unlike the
                                // sensor loop, which writes the text null.
                                if (paramResults.getObject(3) == null)
                                {
                                    sb.append(": \"\" ");
                                }
                                else
                                {
                                    sb.append(": \"" + paramResults.getObject(3).toString() + "\" ");
                                }

                                auditFirstLoopHash.put(auditTrailID, sb);
                            }
                        }

                        paramResults.close();


                        //NOW LOOP through the hash and create events

                        Iterator<String> it = auditFirstLoopHash.keySet().iterator();

                        while (it.hasNext())
                        {
                            // The same throttle as the sensor loop, continuing the shared
                            // eventCount, so pauses are spaced across both kinds of event.
                            if (postThrottle != -1 && postThrottle != 0 && eventCount % postThrottle == 0)
                            {
                                writeCompareToProperties(comparable, comparableType, true);
                                Thread.sleep(1000);
                            }

                            postEvent(auditFirstLoopHash.get(it.next()));
                            eventCount++;
                        }

                    }

               }
                //----------- fetch audits done --------------

                //check event count
                // if the comparable advanced from previous (before reading log)
                // to current (after reading log) by the number of non-audit events,
                //then success
                // else alert warn -- inconsistent event count and comparable values

                try
                {
                    // comparable now holds the highest compare value of this poll, or the old
                    // value if no sensor rows came back.
                    currentComparable = Long.parseLong(comparable.toString());

                }
                catch (NumberFormatException e)
                {
                    comparisonFlag = false;
                }

                if (comparisonFlag)
                {
                    // Audit rows are taken out of the count because they do not move comparable.
                    // For example, previous 1000, five sensor events and two audit rows give
                    // eventCount 7, so the check passes only when current is 1000 + (7 - 2) =
                    // 1005.
                    if (currentComparable - (eventCount - auditRowCount) != previousComparable)
                    {
                        getLogger().warn("Inconsistent SiteProtector Event Count. currentComparable: " + currentComparable.toString() + " eventCount: "
                                + eventCount + " previousComparable: " + previousComparable.toString());

                        if (getLogger().isDebugEnabled())
                        {
                            getLogger().debug("Inconsistent SiteProtector Event Count. currentComparable: " + currentComparable.toString() + " eventCount: "
                                    + eventCount + " previousComparable: " + previousComparable.toString());
                        }
                    }
                }
                else
                {
                    getLogger().warn("SiteProtector payloads have incorrect comparable field value.");

                    if (getLogger().isDebugEnabled())
                        getLogger().debug("SiteProtector payloads have incorrect comparable field value.");

                }

                if (getLogger().isDebugEnabled())
                {
                    getLogger().debug("created " + eventCount + " events");
                    getLogger().debug("NEW " + dumpComparableField(comparable, comparableType));
                }

            }
            catch (SQLRecoverableException sre)
            {
                // Each failure leaves its own code, so the caller can tell a connection to rebuild
                // (-3) from a query failure (-2) or any other error (-1).
                eventCount = -3;
                getLogger().warn("need to recover connection. ", sre);
            }
            catch (SQLException sqe)
            {
                eventCount = -2;
                getLogger().warn(sqe.getMessage() + " on " + getDisplayText(), sqe);
                getLogger().warn("returning eventCount=" + eventCount);
            }
            catch (Throwable t)
            {
                eventCount = -1;
                if (getLogger().isDebugEnabled())
                    getLogger().debug("error in event collection", t);
                getLogger().error("error in event collection: " + t.getLocalizedMessage());
            }
        }
        else
        {
            // Returns before the final write, so nothing is persisted when there is no connection
            // or statement.
            updateLastError(JdbcStatusCode.EVENT_FAIL_NOT_CONNECTED);
            return -2;
        }

        // Runs after success and after each caught failure, saving whatever position was reached
        // before the error.
        writeCompareToProperties(comparable, comparableType, true);

        return eventCount;
    }

    @Override
    protected void preExecuteConfigure() throws Exception
    {
        // The parent's configuration runs first, because the audit query below uses connection.
        super.preExecuteConfigure();

        if (getParameter("auditEvent").equalsIgnoreCase("true"))
        {
            // Audit collection starts at the newest existing AuditTime instead of reading the
            // whole audit history when no position was restored.
            if (auditComparable == null || auditComparable.equals(""))
            {
                // no audit comparable value
                //read the newest audit time from the database
                //set comparable, type
                // write comparable fields to file

                try
                {
                    String initString = "select max(" + AUDIT_COMPARE_FIELD + ") from AuditTrail;";

                    PreparedStatement initPreparedStatement = connection.prepareStatement(initString);
                    ResultSet initResults = initPreparedStatement.executeQuery();
                    // Metadata comes from the prepared statement, and isSearchable on the single
                    // max column is an extra condition for accepting the value.
                    ResultSetMetaData initMeta = initPreparedStatement.getMetaData();


                    //should be one value from database
                    if (initResults.next() && (initMeta.isSearchable(1)))
                    {
                        if (getLogger().isDebugEnabled())
                        {
                            getLogger().debug("Initializing SiteProtector audit event compare field with: " + initResults.getObject(1).toString());
                        }

                        auditComparable = initResults.getObject(1).toString();
                        auditComparableType = initMeta.getColumnType(1);
                    }
                    else
                    {
                        // The exception is only created to give the log entry a stack trace; it is
                        // not thrown, and auditComparable stays empty.
                        getLogger().error("Unable to retrieve comparable field from AuditTrail table. " + getDisplayText(), new Exception("AuditTrail field does not contain expected contents."));
                    }


                    //save comparable type and value
                    writeCompareToProperties(comparable, comparableType, auditComparable, auditComparableType, true);

                    initResults.close();
                    initPreparedStatement.close();
                }

                catch (Exception e)
                {
                    getLogger().warn(e.getMessage() + " on " + getDisplayText(), e);
                }

            }
        }

        try
        {
            // MAXIMUM_QUERY_ROWS is kept per instance of the connector.
            MAXIMUM_QUERY_ROWS = Integer.parseInt(getParameter("MaximumQueryRows"));

        }
        catch (Exception e)
        {
            // If the value cannot be parsed, the current value is kept. That is 30000 unless
            // an earlier configuration of this instance has already changed it.
            String msg = "Invalid integer value '" + getParameter("MaximumQueryRows") + "'... defaulting to " + MAXIMUM_QUERY_ROWS + " maximum rows per query.";
            // Parsing fails on a missing or non-numeric MaximumQueryRows value; the warning
            // reports the row limit still in use.
            getLogger().warn(msg);
            if (getLogger().isDebugEnabled())
                getLogger().debug(msg, e);

        }

        try
        {
            // Values 0 and -1 both turn throttling off in getEvents; a null value is set to -1
            // explicitly.
            String throttleVal = getParameter("epsThrottle");

            if (throttleVal != null)
            {
                postThrottle = Integer.parseInt(throttleVal);
            }
            else
            {
                getLogger().warn("no eps throttle specified, not throttling");
                postThrottle = -1;
            }
        }
        catch (NumberFormatException nfe)
        {
            // An unparsable throttle also falls back to -1, so a bad value never stops the
            // connector from starting.
            getLogger().warn("unable to parse eps throttle value, not throttling. ", nfe);
            postThrottle = -1;
        }
    }

    /**
     * Write the comparable field/value/type for event polling to
     * the jdbc session properties file.  Required for persistent warm reboot polling.
     *
     * @param comp the comparable for event polling
     * @param compType the java.sql type of the comparable
     */
    @Override
    protected void writeCompareToProperties(Object comp, int compType, boolean writeToDisk)
    {
        // A null audit position becomes an empty string, so the five-argument form can always call
        // toString on it.
        if (auditComparable == null)
        {
            auditComparable = "";
        }

        writeCompareToProperties(comp, compType, auditComparable, auditComparableType, writeToDisk);
    }

    /**
     * Stores both the event and audit positions, with their JDBC types and field names, in
     * sessionProps, and saves the whole file only when writeToDisk is true.
     */
    protected void writeCompareToProperties(Object comp, int compType, Object comp2, int compType2, boolean writeToDisk)
    {
        String inputString = comp.toString();

        // A value whose text starts with "[B@" or "oracle.sql." is a default object description,
        // which cannot be bound again after a restart. In that case neither position is stored.
        if (!inputString.startsWith("oracle.sql.") && !inputString.startsWith("[B@"))
        {
            sessionProps.setProperty("comparable", inputString);

            sessionProps.setProperty("comparabletype", Integer.toString(compType));
            // The compare field name is saved so readCompareFromProperties can reject a position
            // recorded for a different column.
            sessionProps.setProperty("comparefield", getParameter("compareField"));


            String auditInputString = comp2.toString();


            sessionProps.setProperty("auditcomparable", auditInputString);

            sessionProps.setProperty("auditcomparabletype", Integer.toString(compType2));
            sessionProps.setProperty("auditcomparefield", AUDIT_COMPARE_FIELD);

            if (writeToDisk)
            {
                try
                {
                    FileOutputStream propOutFileStream = new FileOutputStream(propFile);
                    try
                    {
                        // Properties.store writes the logSourceIdentifier comment line and then a
                        // timestamp comment line; readCompareFromProperties depends on that second
                        // line to learn when the last poll happened.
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
        else
        {
            getLogger().warn("Not persisting serialized object identifier in compare field [" + inputString + "]");
        }
    }


    /**
     * Read the comparable field/value for event polling from
     * the jdbc session properties file.  Required for persistent warm reboot polling.
     */
    @Override
    protected Object readCompareFromProperties()
    {
        // These defaults remain when the properties file is missing or unreadable. The empty
        // compareField then fails the match check below, and null is returned.
        int compType = 0;
        String comparefield = "";
        String compString = "";

        BufferedReader br = null;

        String lastPoll = "";

        try
        {
            FileInputStream propInFileStream = new FileInputStream(propFile);
            // A second reader over the same file is kept for the raw header lines, which
            // Properties.load skips as comments.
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
            // A missing comparabletype makes parseInt throw, which skips the timestamp and audit
            // restore below while keeping the values already read.
            compType = Integer.parseInt(sessionProps.getProperty("comparabletype"));

            // skip title comment in session properties file
            br.readLine();
            //Second line is the store timestamp, trim the pound sign and weekday
            lastPoll = br.readLine().substring(5);

            //Convert the date

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            // The header date comes from Date.toString, for example "#Tue Jan 14 09:30:00 UTC"
            // plus the year. substring(5) drops "#" and the weekday, leaving text that this
            // pattern parses in English.
            Date d = sdf.parse(lastPoll);

            lastPollTime = d.getTime();

            // check for restarts - if within 7 days initialize audit comparable
            if (System.currentTimeMillis() - lastPollTime < SEVEN_DAYS)
            {
                // The audit position is restored only when the file was saved less than SEVEN_DAYS
                // ago; otherwise auditComparable stays empty and preExecuteConfigure seeds it from
                // the newest AuditTime.
                auditComparable = sessionProps.getProperty("auditcomparable");
            }

            // The type is restored even when the value is not, and preExecuteConfigure replaces it
            // when it seeds a new audit value.
            auditComparableType = Integer.parseInt(sessionProps.getProperty("auditcomparabletype"));


        }
        catch (Exception e)
        {
            // Any failure while reading is logged at info level only, because a missing file on
            // the first run is expected.
            getLogger().info("Could not retrieve jdbc session property. " + e.getLocalizedMessage());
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

        //use compString when no compare field was stored
        //or the stored one matches the configured compare field
        if (comparefield == null && compString != null && (auditComparable != null)
                || (comparefield == null) || comparefield.equals(getParameter("compareField")))
        {
            // A null value, or one saved as a default object description, is turned into null so
            // the caller starts without a stored position.
            if (compString == null || compString.startsWith("oracle.sql.") || compString.startsWith("[B@"))
            {
                getLogger().warn("Serialized or null value stored in compare field.  Not using persisted compare value [" + compString + "]");
                compString = null;
            }
            return compString;
        } // compare fields not same
        else
        {
            // The stored value belongs to a different compare column, so using it against the
            // configured column could skip rows or repeat them.
            getLogger().warn("Unable to use a persisted value for column: " + comparefield);
            return null;
        }

    }

}
