/*
 * Holds the string keys used to look up JDBC source settings in a string configuration map, along
 * with a default polling interval constant. SourceDatabaseType reads the connection keys to build
 * URLs and validate settings, and JdbcEventSource reads the polling key.
 */
package com.ixnotor.semsources.sources.jdbc;

public interface IJdbcConfigKeys {
	// Declare keys
	public static final int defaultPollingInterval = 5;

	public static final String DATABASE_TYPE = "databaseType";
	public static final String HOSTNAME = "databaseServerHostname";
	public static final String PORT_NUMBER = "databasePort";
	public static final String DATABASE_NAME = "databaseName";
	public static final String USER_NAME = "databaseUsername";
	public static final String PASS_WORD = "databasePassword";
	public static final String CONFIRM_PASSWORD = "databaseConfirmPassword";
	public static final String DATABASE_DOMAIN = "databaseDomain";
	/**
	 * MSDE URLs carry this value as the instance property, and Informix URLs carry it as the
	 * INFORMIXSERVER name.
	 */
	public static final String DATABASE_INSTANCE = "databaseInstance";
	public static final String NAMED_PIPE = "namedPipe";
	public static final String CLUSTER_NAME = "clusterName";
	public static final String SELECT_LIST = "eventQuery";
	public static final String TABLE_NAME = "eventTable";
	public static final String COMPARE_FIELD = "compareField";
	public static final String START_TIME = "startTime";
	/**
	 * Parsed as seconds, or as hours or minutes when it ends in "H" or "M"; for example "5M"
	 * becomes 5 * 60 * 1000 = 300000 milliseconds.
	 */
	public static final String POLL_INTERVAL = "pollingInterval";
	public static final String USING_DB_NAME = "usingDbName";
	public static final String USE_PREPARED_STATEMENTS = "usePreparedStatements";
	public static final String EPS_THROTTLE = "epsThrottle";
	public static final String CONNECTION_URL_OVERRIDE = "connectionUrlOverride";
	public static final String USE_NTLMV2 = "useNTLMv2";
	public static final String AUDIT_EVENT = "auditEvent";
}
