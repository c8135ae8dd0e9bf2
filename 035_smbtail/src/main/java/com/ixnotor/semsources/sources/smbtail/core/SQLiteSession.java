/*
 * Stores session state as name/value rows in an SQLite table and mirrors them in an in-memory map.
 * createSession is the only way to build one. It moves a database file out of the older directory,
 * makes the directory, creates the table if the file is missing, loads all rows into the map and
 * purges them if PURGE_ON_LOAD is set. Callers then change the map with setStateAttribute or
 * clearState, and nothing reaches disk until saveState replaces the stored rows in one
 * transaction. Each database operation opens its own connection and closes it before returning.
 */
package com.ixnotor.semsources.sources.smbtail.core;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.util.Utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class SQLiteSession {

	private static final ILogger logger = FrameworksContext.getInstance().getLogger(SQLiteSession.class);

	private static final String PURGE_ON_LOAD = "PURGE_ON_LOAD";
	private static final String LAST_PERSISTED_TIMESTAMP = "LAST_PERSISTED_TIMESTAMP";
	/**
	 * The query has no where clause, so rows written under another session id in the same file are
	 * loaded too.
	 */
	private static final String GET_STATE_ATTRIBS_SQL = "select * from windowstail_source_session";
	private static final String CLEAR_STATE_ATTRIBS_SQL = "delete from windowstail_source_session";
	private static final String CLEAR_STATE_ATTRIBS_SQL_ALL = "delete from windowstail_source_session";
	private static final String STORE_STATE_ATTRIB_SQL = "insert into windowstail_source_session (session_id, attrib_name, attrib_value) values (?,?,?)";
	
	private static final String CREATE_TABLE_STATEMENT = 
				"CREATE TABLE windowstail_source_session ("
			+ "\tsession_id BIGINT NOT NULL,"
			+ "\tattrib_name VARCHAR(255) NOT NULL,"
			+ "\tattrib_value TEXT NOT NULL);";
	
	@Deprecated
	private static final String DEFAULT_DATABASE_LOCATION_OLD = "/store/tmp/ec/sqlite/windowstailconfig/";
	private static final String DEFAULT_DATABASE_LOCATION = "/store/ec/sqlite/";
	private static final String DEFAULT_DATABASE_FILENAME = "sessiondata.db";

	private long sessionId = 0;
	private String databasePath = DEFAULT_DATABASE_LOCATION;
	private String databaseFilename = DEFAULT_DATABASE_FILENAME;
	private Class<?> driverClass = null;

	/**
	 * Working copy of the stored rows, keyed by attribute name, so a name read twice keeps the
	 * last row returned.
	 */
	Map<String, String> stateAttributes = new HashMap<String, String>();


	private SQLiteSession (String dbPath, String dbFilename) {
		this.databasePath = dbPath;
		this.databaseFilename = dbFilename;
	}
	
	public void deletePersistedData() throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("deleting persisted data");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// Goes through createSession, so the table exists and any pending purge has run before
			// the delete.
			SQLiteSession s = createSession(this.sessionId, this.databasePath, this.databaseFilename);
			connection = s.createConnection(false);
			
			statement = connection.prepareStatement(CLEAR_STATE_ATTRIBS_SQL);
			statement.execute();
			// Autocommit is off, so the delete is only made durable by this commit.
			connection.commit();
		} catch (Exception e) {
			logger.error("Unable to delete stored state", e);
			throw e;
		} finally {
			Utils.closeQuietly(statement);
			Utils.closeQuietly(connection);
		}
	}
	
	/**
	 * checks for a file in the "old" location. i.e. /store/tmp/ec/....
	 * if it finds the file, moves it to where it's supposed to go
	 * 
	 * @param dbPath
	 * @param dbFilename
	 */
	public static void moveFromOldLocation(String dbPath, String dbFilename) {
		// Only the file name is looked up in the fixed old directory; dbPath is used only for the
		// destination.
		File oldDbFile = new File(DEFAULT_DATABASE_LOCATION_OLD, dbFilename);
		if (oldDbFile.exists()) {
			File dest = new File(dbPath, dbFilename);
			logger.info("detected db file in old location... moving from [%s] to [%s]", oldDbFile.getAbsolutePath(), dest.getAbsolutePath());
			try {
				FileUtils.copyFile(oldDbFile, dest);
				// The old file is deleted only after copyFile returns; a failed copy leaves it in
				// place and is only logged.
				oldDbFile.delete();
			} catch (Exception e) {
				final String msg = String.format("unable to move db file from [%s] to [%s]", oldDbFile.getAbsolutePath(), dest.getAbsolutePath());
				logger.error(msg, e);
			}
		}
	}
	
	public static SQLiteSession createSession(long sessionId, String identifier) throws Exception {
		// For example, identifier "abc" gives the database file sessiondata.db_abc under
		// /store/ec/sqlite/.
		return createSession(sessionId, DEFAULT_DATABASE_LOCATION, DEFAULT_DATABASE_FILENAME + "_" + identifier);
	}
	
	/**
	 * Synchronized on the class, so file migration, directory creation and table creation run for
	 * one call at a time.
	 */
	public static synchronized SQLiteSession createSession(long sessionId, String dbPath, String dbFilename) throws Exception {
		if (!FrameworksContext.initializedSuccessfully) {
			throw new RuntimeException("FrameworksFailure!");
		}
		moveFromOldLocation(dbPath, dbFilename);
        if (logger.isDebugEnabled()) {
        	logger.debug("createSession - sessionid='" + sessionId + "' dbFilename='" + dbFilename + "' dbPath='" + dbPath + "'");
        }
		File dbDir = new File(dbPath);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		} else {
			// A plain file at dbPath stops the setup, since the database must live inside a
			// directory.
			if (!dbDir.isDirectory())
				throw new Exception(dbPath + " exists but is not a directory.... cannot store files here");
		}
		
		SQLiteSession newSession = new SQLiteSession(dbPath, dbFilename);
		newSession.sessionId = sessionId;
		newSession.createDatabase();
		// Throws if the table could not be created, because createDatabase only logs its own
		// failures.
		newSession.restoreState();
		if (newSession.isPurgeOnLoad()) {
			newSession.purgeData();
		}
		newSession.sessionId = sessionId;
		return newSession;
	}


	public boolean isPurgeOnLoad() {
		// Any stored value counts, not only "true".
		return (getStateAttribute(PURGE_ON_LOAD) != null);
	}

	public void setPurgeOnLoad(boolean purgeOnLoad) {
		if (purgeOnLoad) {
			setStateAttribute(PURGE_ON_LOAD, "true");
		} else {
			stateAttributes.remove(PURGE_ON_LOAD);
		}
		// Saving at once writes the flag and the current map to disk.
		saveState();
	}

	public void purgeData() {
		clearState();
		saveState();
	}


	protected String buildDatabaseFilename() {
		// For example, path /store/ec/sqlite/ and file sessiondata.db_abc give
		// /store/ec/sqlite//sessiondata.db_abc, since a separator is always added.
		return new String(this.databasePath + File.separator + this.databaseFilename);
	}
	
	protected String buildConnectionString() {
		return new String("jdbc:sqlite:" + buildDatabaseFilename());
	}

	/**
	 * True only when both the directory and the database file exist; whether the table exists is
	 * not checked.
	 */
	protected boolean validateDatabase() {
		boolean returnval = false;
		File f = new File(this.databasePath);
		if (f.exists()) {
			f = new File(buildDatabaseFilename());
			if (logger.isDebugEnabled()) {
				logger.debug("file [%s] existence [%b]", f.getAbsolutePath(), f.exists());
			}
			returnval = f.exists();
		}
		return returnval;
	}
	
 	protected void createDatabase() throws Exception {

 		if (logger.isDebugEnabled()) {
			logger.debug("createDatabase - for session: " + sessionId);
		}
		if (!validateDatabase()) {
			if (logger.isDebugEnabled()) {
				logger.debug("db does not exist... creating");
			}
			File f = new File(this.databasePath);
			Connection conn = null;
			Statement stat = null;
			if (!f.exists()) {
				// A failing mkdirs is fatal here, while an error creating the table below is only
				// logged.
				if (!f.mkdirs()) {
					throw new Exception("unable to create directory and/or its parents: " + f.getAbsolutePath());
				}
			}
			
			try {
		        if (logger.isDebugEnabled()) {
		        	logger.debug("creating data base: " + CREATE_TABLE_STATEMENT);
		        }
				// Connecting creates the empty SQLite file at the built path.
				conn = createConnection(false);
				stat = conn.createStatement();
				stat.executeUpdate(CREATE_TABLE_STATEMENT);
				conn.commit();
			} catch (Exception e) {
				logger.error("An error occurred when trying to create session state database: ", e);
			} finally {
				Utils.closeQuietly(stat);
				Utils.closeQuietly(conn);
			}
		}
	}

	public synchronized void restoreState() throws Exception {
		
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		String name = null;
		String value = null;

		try {
	        if (logger.isDebugEnabled()) {
	        	logger.debug("restoring state for session: " + sessionId );
	        }
			connection = this.createConnection(true);
			statement = connection.prepareStatement(GET_STATE_ATTRIBS_SQL);
			results = statement.executeQuery();

			// Cleared only after the query succeeds, so a failed read keeps the previous map.
			stateAttributes.clear();
			while (results.next()) {
				name = results.getString("attrib_name");
				value = results.getString("attrib_value");
				if (logger.isDebugEnabled()) {
					logger.debug("name:[%s] value:[%s]" , name, value);
				}
				stateAttributes.put(name, value);
			}

			
		} catch (Exception e) {
			// Any failure, including a missing table, is rethrown so that createSession fails
			// instead of returning a session with empty state.
			throw new Exception("unable to load state, cannot properly provide events", e);
		} finally {
			Utils.closeQuietly(statement);
			Utils.closeQuietly(connection);
		}
	}

	/**
	 * Uses the caller's connection and leaves commit and close to the caller, so the delete joins
	 * the caller's transaction. It returns without deleting when the database file is absent.
	 */
	public synchronized void deleteAll(Connection connection) {
		if (!validateDatabase()) {
			logger.warn("cannot delete database - was never created");
			return;
		}
		PreparedStatement statement = null;
		if (logger.isDebugEnabled()) {
			logger.debug("deleteAll - for session: " + sessionId );
		}
		try {
			// Removes the rows of every session id, matching the unfiltered restore query.
			statement = connection.prepareStatement(CLEAR_STATE_ATTRIBS_SQL_ALL);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			logger.error("Unable to store state", e);
			throw new RuntimeException("Unable to delete stored state", e);
		} finally {
			Utils.closeQuietly(statement);
		}
 	}

	
	public synchronized void saveState() {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = this.createConnection(false);

			// Deleting then inserting in one transaction replaces the stored rows; if anything
			// fails, the rollback below keeps the old rows.
			deleteAll(connection);

			// An empty map writes no rows, not even the timestamp, so the table ends empty after
			// the commit.
			if (stateAttributes.size() > 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("persisting attribs for session: " + sessionId );
				}
				statement = connection.prepareStatement(STORE_STATE_ATTRIB_SQL);
				for (String name : stateAttributes.keySet()) {
					String value = stateAttributes.get(name);
					if (logger.isDebugEnabled()) {
						logger.debug("name:[%s] value:[%s]" , name, value);
					}
					statement.setLong(1, this.sessionId);
					statement.setString(2, name);
					statement.setString(3, value);
					statement.addBatch();
				}

				// The timestamp row is added on top of the map's own entries.
				statement.setLong(1, this.sessionId);
				statement.setString(2, LAST_PERSISTED_TIMESTAMP);
				statement.setString(3, Long.toString(System.currentTimeMillis()));
				statement.addBatch();

				statement.executeBatch();
			}
			connection.commit();
		} catch (Exception e) {
			logger.error("Unable to store state", e);
			// Errors are logged and a rollback is tried; neither failure reaches the caller.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (SQLException e1) {
			}

		} finally {
			Utils.closeQuietly(statement);
			Utils.closeQuietly(connection);
		}
	}

	protected void tearDown() {
		return;
	}

	public synchronized void setStateAttribute(String name, String value) {
		this.stateAttributes.put(name, value);
	}

	public synchronized String getStateAttribute(String name) {
		return this.stateAttributes.get(name);
	}

	protected Connection createConnection(boolean autoCommit) throws Exception {
		Connection connection = null;
		
		try
		{
			// The driver class is loaded once per instance so DriverManager can resolve the
			// jdbc:sqlite: URL.
			if (this.driverClass == null) {
				this.driverClass = Class.forName("org.sqlite.JDBC");
			}
			// A new connection is opened on each call, and the caller must close it.
			connection = DriverManager.getConnection(buildConnectionString());
			connection.setAutoCommit(autoCommit);
		}
		catch (Exception e)
		{
			throw new Exception("unable to create connection", e);
		}

		return connection;
	}

	public synchronized void clearState() {
		// Only the map is emptied; the database keeps its rows until saveState runs.
		this.stateAttributes.clear();
	}

	public String getDatabasePath() {
		return databasePath;
	}

	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}

	public String getDatabaseFilename() {
		return databaseFilename;
	}

	public void setDatabaseFilename(String databaseFilename) {
		this.databaseFilename = databaseFilename;
	}
}
