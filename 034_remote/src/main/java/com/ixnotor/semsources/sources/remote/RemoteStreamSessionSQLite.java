/*
 * Keeps one session's state as string name/value pairs in an in-memory map and persists them as
 * rows of a table in a SQLite file, keyed by session id. createSession first moves a file of the
 * same name out of the deprecated directory, then creates the directory and table if the file is
 * absent, so the session is usable before any state call. restoreState loads the session's rows
 * and, when none are found, falls back to the deprecated SQLite file and then to the framework's
 * database, writing what it finds to the current file. setPurgeOnLoad stores a flag that makes the
 * next restoreState drop all but the keys clearState retains. The attribute map and all database
 * work except createDatabase are synchronized on the instance.
 */
package com.ixnotor.semsources.sources.remote;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.semsources.sources.remote.transferprotocol.AvailableProtocols;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * SQLite-backed session state tracking for the remote stream handler.
 * 
 */
public class RemoteStreamSessionSQLite implements IRemoteStreamSession {
	/**
	 * All three statements select, delete or insert by session_id, so rows of different sessions
	 * in one file stay apart; each row holds one attribute.
	 */
	private static final String GET_STATE_ATTRIBS_SQL = "select * from remote_stream_source_session where session_id = ?";
	private static final String CLEAR_STATE_ATTRIBS_SQL = "delete from remote_stream_source_session where session_id = ?";
	private static final String STORE_STATE_ATTRIB_SQL = "insert into remote_stream_source_session (session_id, attrib_name, attrib_value) values (?,?,?)";
	@Deprecated
	private static final String DEFAULT_DATABASE_LOCATION_OLD = "/opt/qradar/conf/logfileprotocolconfig";
	private static final String DEFAULT_DATABASE_LOCATION = "/store/ec/sqlite/";
	private static final String DEFAULT_DATABASE_FILENAME = "sessiondata.db";
	/**
	 * The table has no key or unique constraint, so one row per name relies on saveState deleting
	 * all of a session's rows before inserting. Creating it again on an existing table fails,
	 * which is why createDatabase runs it only when the file is absent.
	 */
	private static final String createTableStatement = "CREATE TABLE remote_stream_source_session "
			+ "(" + "\tsession_id BIGINT NOT NULL," + "\tattrib_name VARCHAR(255) NOT NULL,"
			+ "\tattrib_value TEXT NOT NULL" + ");";
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(
			RemoteStreamSessionSQLite.class);

	/**
	 * Stays 0 until createSession assigns it after createDatabase; every query binds it as the
	 * session_id parameter.
	 */
	private long sessionId = 0;
	private RemoteStreamProvider provider = null;

	private String databasePath = DEFAULT_DATABASE_LOCATION;
	private String databaseFilename = DEFAULT_DATABASE_FILENAME;

	private Class<?> driverClass = null;

	/**
	 * Values may be null: setStateAttribute stores null after a warning, and saveState skips such
	 * entries.
	 */
	Map<String, String> stateAttributes = new HashMap<String, String>();

	/**
	 * Constructs a new RemoteStreamSessionSQLite object
	 * 
	 * @param dbPath
	 *                - path to database
	 * @param dbFilename
	 *                - filename
	 */
	private RemoteStreamSessionSQLite(String dbPath, String dbFilename) {
		// Only createSession calls this constructor, so each instance reaches callers after
		// createDatabase has run.
		this.databasePath = dbPath;
		this.databaseFilename = dbFilename;
	}

	/**
	 * Copies the file from the deprecated directory into dbPath and deletes the source only after
	 * the copy returns. Any failure is logged and never thrown, so session creation goes on with
	 * whatever file is in dbPath.
	 */
	public static void moveFromOldLocation(String dbPath, String dbFilename) {
		File oldDbFile = new File(DEFAULT_DATABASE_LOCATION_OLD, dbFilename);
		if (oldDbFile.exists()) {
			File dest = new File(dbPath, dbFilename);
			logger.info("detected db file in old location... moving from [%s] to [%s]",
					new Object[] { oldDbFile.getAbsolutePath(), dest.getAbsolutePath() });
			try {
				FileUtils.copyFile(oldDbFile, dest);
				oldDbFile.delete();
			} catch (Exception e) {
				String msg = String.format("unable to move db file from [%s] to [%s]",
						oldDbFile.getAbsolutePath(), dest.getAbsolutePath());
				logger.error(msg, e);

			}
		}
	}

	public static RemoteStreamSessionSQLite createSession(long sessionId,
			RemoteStreamProvider provider, String configId) throws Exception {
		// Gives each configuration its own file: configId "42" yields "sessiondata.db_42" in
		// DEFAULT_DATABASE_LOCATION.
		return createSession(sessionId, provider, DEFAULT_DATABASE_LOCATION, "sessiondata.db_"
				+ configId);
	}

	public static RemoteStreamSessionSQLite createSession(long sessionId,
			RemoteStreamProvider provider, String dbPath, String dbFilename) throws Exception {

		// Refuses to build a session when the framework did not start, since logging and the
		// Postgres fallback depend on FrameworksContext.
		if (!FrameworksContext.initializedSuccessfully) {
			throw new RuntimeException("FrameworksFailure!");
		}

		// The move must come before createDatabase, so a moved file is found by validateDatabase
		// and the table is not created again over it.
		moveFromOldLocation(dbPath, dbFilename);

		RemoteStreamSessionSQLite newSession = new RemoteStreamSessionSQLite(dbPath, dbFilename);
		newSession.createDatabase();
		newSession.sessionId = sessionId;
		newSession.provider = provider;
		return newSession;
	}

	/**
	 * Returns the full path of the database file
	 * 
	 * @return - the database file path
	 */
	protected String buildDatabaseFilename() {
		// Plain concatenation: a dbPath that already ends in a separator gives a doubled separator
		// in the result.
		return new String(this.databasePath + File.separator + this.databaseFilename);
	}

	/**
	 * Returns the JDBC connection string
	 * 
	 * @return - the connection string
	 */
	protected String buildConnectionString() {
		return new String("jdbc:sqlite:" + buildDatabaseFilename());
	}

	/**
	 * Returns whether or not the database is ready for use
	 * 
	 * @return true if the database exists, false otherwise
	 */
	public boolean validateDatabase() {
		// Only file existence is checked, not whether the table exists inside the file.
		File f = new File(this.databasePath);
		if (f.exists()) {
			f = new File(buildDatabaseFilename());
			if (logger.isDebugEnabled()) {
				logger.debug("sqlite db file [%s] exists [%b]",
						new Object[] { f.getAbsolutePath(), Boolean.valueOf(f.exists()) });
			}
			return f.exists();
		}
		return false;

	}

	/**
	 * Creates the database directory and session table if the database file
	 * does not exist yet
	 */
	public void createDatabase() throws Exception {
		if (!validateDatabase()) {
			File f = new File(this.databasePath);
			Connection conn = null;
			Statement stat = null;
			if (!f.exists()) {
				f.mkdirs();
				// mkdirs' return value is not used; existence is checked afterwards instead, and a
				// missing directory aborts with an exception.
				if (!f.exists()) {
					throw new Exception("unable to create directory and/or its parents: "
							+ f.getAbsolutePath());
				}
			}

			try {
				if (this.driverClass == null) {
					// Loading the driver class registers it with DriverManager; keeping it in
					// driverClass means each instance loads it once.
					this.driverClass = Class.forName("org.sqlite.JDBC");
				}

				String name = buildDatabaseFilename();
				// Because validateDatabase returned false, the file is absent here and SQLite
				// creates it on connect.
				conn = DriverManager.getConnection("jdbc:sqlite:" + name);
				stat = conn.createStatement();
				stat.executeUpdate(createTableStatement);

			} catch (Exception e) {
				logger.error("An error occurred when trying to create session state database: %s",
						new Object[] { e.getLocalizedMessage() });
				if (logger.isDebugEnabled()) {
					logger.error("An error occurred when trying to create session state database", e);
				}
				// Statement and connection are closed before the delete so the file is no longer
				// open, then the partly created file is removed. The next validateDatabase then
				// returns false and creation is tried again.
				Utils.closeQuietly(stat);
				Utils.closeQuietly(conn);
				new File(buildDatabaseFilename()).delete();
				throw e;
			} finally {
				Utils.closeQuietly(stat);
				Utils.closeQuietly(conn);
			}
		}
	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#shouldStop()
	 */
	public boolean shouldStop() {
		// Delegates to the provider that createSession assigned.
		return this.provider.shouldStop();
	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#restoreState()
	 */
	public synchronized void restoreState() throws RemoteStreamException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;

		try {
			if (this.driverClass == null) {
				this.driverClass = Class.forName("org.sqlite.JDBC");
			}

			connection = DriverManager.getConnection(buildConnectionString());
			statement = connection.prepareStatement(GET_STATE_ATTRIBS_SQL);
			statement.setLong(1, this.sessionId);
			results = statement.executeQuery();

			// Cleared only after the query has run, so a failed query leaves the previous map
			// untouched.
			this.stateAttributes.clear();

			while (results.next()) {
				setStateAttribute(results.getString("attrib_name"), results.getString("attrib_value"));
			}

			// Results and statement are closed here, while the connection stays open until
			// finally; clearState and saveState open connections of their own.
			Utils.closeQuietly(results);
			Utils.closeQuietly(statement);

			// The flag is read from the rows just loaded. clearState does not retain purgeOnLoad
			// and the following save persists that, so a purge happens once per
			// setPurgeOnLoad(true).
			if (isPurgeOnLoad()) {
				logger.info("Purging persistent stream info for log file protocol provider (id = %d) due to config change",
						new Object[] { Long.valueOf(this.sessionId) });
				clearState();
				saveState();
			} else if (this.stateAttributes.isEmpty()) {
				logger.info("Couldn't find persistent stream info for log file protocol provider (id = %d); checking old sqlite location.",
						new Object[] { Long.valueOf(this.sessionId) });
				restoreStateFromOldSqlite();

				if (this.stateAttributes.isEmpty()) {
					logger.info("Couldn't find persistent stream info for log file protocol provider (id = %d); checking Postgres.",
							new Object[] { Long.valueOf(this.sessionId) });
					restoreStateFromPostgres();

					if (this.stateAttributes.isEmpty()) {
						logger.info("Couldn't find persistent stream info for log file protocol provider (id = %d); this is a newly configured provider, no state to restore.",
								new Object[] { Long.valueOf(this.sessionId) });
					}

				}

				// Runs even when no fallback found rows: with an empty map it only deletes the
				// session's rows and commits.
				saveState(); // save state to new SQLite db
			}
		} catch (Exception e) {
			logger.error("Unable to restore state", e);
			throw new RemoteStreamException("unable to load state, cannot properly provide events", e);
		} finally {
			Utils.closeQuietly(connection);
		}
	}

	/**
	 * Restores state from Postgres database
	 * 
	 * @throws RemoteStreamException
	 * 
	 */
	public synchronized void restoreStateFromPostgres() throws RemoteStreamException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		ISessionContext fwsession = null;

		try {
			fwsession = FrameworksContext.getInstance().createSessionContext();
			fwsession.beginDatabaseRead();

			connection = fwsession.getHibernateSession().connection();
			statement = connection.prepareStatement(GET_STATE_ATTRIBS_SQL);
			statement.setLong(1, this.sessionId);
			results = statement.executeQuery();

			// Same replace semantics as restoreState: the map is cleared only once the query has
			// succeeded.
			this.stateAttributes.clear();

			while (results.next()) {
				setStateAttribute(results.getString("attrib_name"), results.getString("attrib_value"));
			}

			results.close();
			statement.close();
		} catch (Exception e) {
			logger.error("Unable to restore state", e);
			throw new RemoteStreamException("unable to load state, cannot properly provide events", e);
		} finally {
			if (fwsession != null) {
				try {
					if (fwsession.isInReadOnlyTX()) {
						fwsession.endDatabaseRead();
					}
					FrameworksContext.getInstance().destroySessionContext(fwsession);
				} catch (Exception e) {
					// swallow
				}
			}
		}
	}

	/**
	 * Restores state from the old SQLite db file, which was at
	 * /opt/qradar/conf/logfileprotocolconfig/sessiondata.db
	 * 
	 * @throws RemoteStreamException
	 */
	public synchronized void restoreStateFromOldSqlite() throws RemoteStreamException {

		// Reads DEFAULT_DATABASE_FILENAME in the deprecated directory, whatever this instance's
		// file name is. When that file is absent the method does nothing and the map keeps its
		// contents.
		File oldDbFile = new File(DEFAULT_DATABASE_LOCATION_OLD, DEFAULT_DATABASE_FILENAME);
		if (oldDbFile.exists()) {

			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet results = null;

			try {
				if (this.driverClass == null) {
					this.driverClass = Class.forName("org.sqlite.JDBC");
				}

				connection = DriverManager.getConnection(new String("jdbc:sqlite:"
						+ DEFAULT_DATABASE_LOCATION_OLD + File.separator + DEFAULT_DATABASE_FILENAME));
				statement = connection.prepareStatement(GET_STATE_ATTRIBS_SQL);
				statement.setLong(1, this.sessionId);
				results = statement.executeQuery();

				this.stateAttributes.clear();

				while (results.next()) {
					setStateAttribute(results.getString("attrib_name"), results.getString("attrib_value"));
				}

				results.close();
				statement.close();
			} catch (Exception e) {
				logger.error("Unable to restore state", e);
				throw new RemoteStreamException("unable to load state, cannot properly provide events", e);
			} finally {
				Utils.closeQuietly(results);
				Utils.closeQuietly(statement);
				Utils.closeQuietly(connection);
			}

		}
	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#saveState()
	 */
	public synchronized void saveState() {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			if (this.driverClass == null) {
				this.driverClass = Class.forName("org.sqlite.JDBC");
			}

			connection = DriverManager.getConnection(buildConnectionString());

			// With auto-commit off, the delete and the batched inserts commit together; a failure
			// rolls back to the previous rows instead of leaving the session with none.
			connection.setAutoCommit(false);

			statement = connection.prepareStatement(CLEAR_STATE_ATTRIBS_SQL);
			statement.setLong(1, this.sessionId);
			statement.execute();
			statement.close();

			// With an empty map only the delete runs, so no lastPersistedTimestamp row is written
			// either.
			if (this.stateAttributes.size() > 0) {
				statement = connection.prepareStatement(STORE_STATE_ATTRIB_SQL);
				for (String name : this.stateAttributes.keySet()) {
					// This re-enters the instance lock already held by this thread, which Java
					// monitors allow.
					String value = getStateAttributes(name);

					// Skipping keeps the batch from breaking the NOT NULL constraint on
					// attrib_value.
					if (value == null) {
						logger.warn("found null value for attrib_name=[%s] ... not persisting", new Object[] { name });
						continue;
					}

					if (logger.isDebugEnabled()) {
						logger.debug("persisting attrib_name [%s] :: attrib_value [%s]", new Object[] { name, value });
					}

					statement.setLong(1, this.sessionId);
					statement.setString(2, name);
					statement.setString(3, value);
					statement.addBatch();

				}

				// store lastPersistedTimestamp
				statement.setLong(1, this.sessionId);
				statement.setString(2, "lastPersistedTimestamp");
				// Milliseconds since the epoch as a decimal string; this row is added even when
				// every map value was null and skipped.
				statement.setString(3, Long.toString(System.currentTimeMillis()));
				statement.addBatch();

				statement.executeBatch();
				statement.close();
			}

			connection.commit();

		} catch (Exception e) {
			logger.error("Unable to store state", e);
			try {
				// Reached after any failure, so the transaction's delete is undone.
				connection.rollback();
			} catch (Exception e2) {
			}
		} finally {
			Utils.closeQuietly(connection);
		}

	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#tearDown()
	 */
	public void tearDown() {

	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#setStateAttribute(java.lang.String, java.lang.String)
	 */
	public synchronized void setStateAttribute(String name, String value) {
		// Null is still stored after the warning; isPurgeOnLoad treats a null value as absent and
		// saveState does not persist it.
		if (value == null) {
			logger.warn("attempt made to store state attribute [name]/[value] [%s]/[%s]", new Object[] { name, value });
		}

		this.stateAttributes.put(name, value);
	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#getStateAttributes(java.lang.String)
	 */
	public synchronized String getStateAttributes(String name) {
		return this.stateAttributes.get(name);
	}

	@Override
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.remote.IRemoteStreamSession#clearState()
	 */
	public synchronized void clearState() {
		Map<String, String> retainedStateAttributes = new HashMap<String, String>();
		if (this.stateAttributes.containsKey("runOnSaveHelper")) {
			retainedStateAttributes.put("runOnSaveHelper", getStateAttributes("runOnSaveHelper"));
		}
		if (this.stateAttributes.containsKey("startTimeReached")) {
			retainedStateAttributes.put("startTimeReached", getStateAttributes("startTimeReached"));
		}
		// Put even when absent, which stores a null that setStateAttribute warns about and
		// saveState later skips.
		retainedStateAttributes.put("lastStarttime", getStateAttributes("lastStarttime"));
		retainedStateAttributes.put("lastRecurrence", getStateAttributes("lastRecurrence"));

		String remoteDir = null;
		String scpRemoteFile = null;
		String ftpFilePattern = null;
		if (this.stateAttributes.containsKey("lastRemoteDir")) {
			remoteDir = getStateAttributes("lastRemoteDir");
			retainedStateAttributes.put("lastRemoteDir", remoteDir);
		}
		// Only the filter key of the current protocol is carried over: lastScpRemoteFile for SCP,
		// lastFtpFilePattern otherwise.
		if (this.provider.getConfig().getServiceProtocol().equals(AvailableProtocols.SCP)) {
			if (this.stateAttributes.containsKey("lastScpRemoteFile")) {
				scpRemoteFile = getStateAttributes("lastScpRemoteFile");
				retainedStateAttributes.put("lastScpRemoteFile", scpRemoteFile);
			}
		} else {
			if (this.stateAttributes.containsKey("lastFtpFilePattern")) {
				ftpFilePattern = getStateAttributes("lastFtpFilePattern");
				retainedStateAttributes.put("lastFtpFilePattern", ftpFilePattern);
			}
		}

		boolean retainFileState = false;
		// Example: stored lastRemoteDir "/logs" and filter "*.log" with the config still "/logs"
		// and "*.log" keep the file keys; a config dir of "/logs2" drops them.
		if (remoteDir != null) {
			if (this.provider.getConfig().getServiceProtocol().equals(AvailableProtocols.SCP)
					&& scpRemoteFile != null) {
				if (remoteDir.equals(this.provider.getConfig().getRemoteDir())
						&& scpRemoteFile.equals(this.provider.getConfig().getFileFilter())) {
					retainFileState = true;
				}

			} else if (ftpFilePattern != null
					&& remoteDir.equals(this.provider.getConfig().getRemoteDir())
					&& ftpFilePattern.equals(this.provider.getConfig().getFileFilter())) {
				retainFileState = true;
			}
		}

		if (retainFileState) {
			if (logger.isDebugEnabled()) {
				logger.debug("Remote Directory and File Filter (FTP File Pattern or SCP Remote File) have not changed, retaining file-related state");
			}
			if (this.stateAttributes.containsKey("stream")) {
				retainedStateAttributes.put("stream", getStateAttributes("stream"));
			}
			if (this.stateAttributes.containsKey("localFile")) {
				retainedStateAttributes.put("localFile", getStateAttributes("localFile"));
			}
			if (this.stateAttributes.containsKey("remoteFileIndex")) {
				retainedStateAttributes.put("remoteFileIndex", getStateAttributes("remoteFileIndex"));
			}
			if (this.stateAttributes.containsKey("currentExtractedFile")) {
				retainedStateAttributes.put("currentExtractedFile", getStateAttributes("currentExtractedFile"));
			}
			if (this.stateAttributes.containsKey("currentExtractedFile")) {
				retainedStateAttributes.put("currentExtractedFile", getStateAttributes("currentExtractedFile"));
			}
			if (this.stateAttributes.containsKey("extractedFiles")) {
				retainedStateAttributes.put("extractedFiles", getStateAttributes("extractedFiles"));
			}
			if (this.stateAttributes.containsKey("downloadComplete")) {
				retainedStateAttributes.put("downloadComplete", getStateAttributes("downloadComplete"));
			}
			if (this.stateAttributes.containsKey("remoteFileList")) {
				retainedStateAttributes.put("remoteFileList", getStateAttributes("remoteFileList"));
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Remote Directory and/or File Filter (FTP File Pattern or SCP Remote File) have changed, clearing file-related state");
			}
		}

		// Rebuilding from the retained map removes every other key, including purgeOnLoad.
		this.stateAttributes.clear();

		for (String key : retainedStateAttributes.keySet()) {
			setStateAttribute(key, retainedStateAttributes.get(key));
		}
	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#isPurgeOnLoad()
	 */
	public boolean isPurgeOnLoad() {
		// Any non-null value counts as set; the text itself is never compared.
		return getStateAttributes("purgeOnLoad") != null;
	}

	@Override
	/* (non-Javadoc)
	 * @see com.ixnotor.semsources.sources.remote.IRemoteStreamSession#setPurgeOnLoad(boolean)
	 */
	public void setPurgeOnLoad(boolean purgeOnLoad) {
		if (purgeOnLoad) {
			// Loads stored state first so the purge keeps the existing retained keys instead of
			// saving a near-empty map. If that load fails, nothing is set or saved.
			if (this.stateAttributes.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("State Attributes are empty, this should not occur. "
							+ "Attempt to restore state before setting purgeOnLoad.");
				}

				try {
					restoreState();
				} catch (Exception e) {
					logger.error("Unable to restore state before setting purgeOnLoad", e);
					return;
				}

			}

			// The directory and filter for the current protocol are recorded so that clearState,
			// run by the next restoreState, can compare them with the config in place at that
			// time.
			setStateAttribute("purgeOnLoad", "true");
			setStateAttribute("lastRemoteDir", this.provider.getConfig().getRemoteDir());
			if (this.provider.getConfig().getServiceProtocol().equals(AvailableProtocols.SCP)) {
				setStateAttribute("lastScpRemoteFile", this.provider.getConfig().getFileFilter());
			} else {
				setStateAttribute("lastFtpFilePattern", this.provider.getConfig().getFileFilter());
			}
		} else {
			// Removing the flag and saving means the next restoreState loads normally.
			this.stateAttributes.remove("purgeOnLoad");
		}
		// Reached in both branches; only a failed restore returns before it.
		saveState();
	}

	/**
	 * Returns the configured database path
	 * 
	 * @return the database path
	 */
	public String getDatabasePath() {
		return this.databasePath;
	}

	/**
	 * Sets the database path
	 * 
	 * @param databasePath
	 *                - path to set to
	 */
	public void setDatabasePath(String databasePath) {
		// Takes effect on the next connection; the directory and table are not created for the new
		// path.
		this.databasePath = databasePath;
	}

	/**
	 * Gets the database filename
	 * 
	 * @return - the filename
	 */
	public String getDatabaseFilename() {
		return this.databaseFilename;
	}

	/**
	 * Sets the database filename
	 * 
	 * @param databaseFilename
	 *                - filename to set to
	 */
	public void setDatabaseFilename(String databaseFilename) {
		// Takes effect on the next connection; no table is created in the new file.
		this.databaseFilename = databaseFilename;
	}
}
