/*
 * Lists the supported database kinds, each pairing a JDBC driver class name, a URL prefix and a
 * default port. Each kind can build a connection URL and check required settings from a string
 * configuration map. The base composeUrl appends "//host:port/database" to the prefix. MSDE
 * overrides it to omit an empty port and add optional properties, and Informix overrides it to add
 * a server name after the base URL.
 */
package com.ixnotor.semsources.sources.jdbc;

import java.util.Map;

public enum SourceDatabaseType {

	MSDE("net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver:", 1433) {
		@Override
		public String composeUrl(Map<String, String> configParameters) {
			String hostName = configParameters.get(IJdbcConfigKeys.HOSTNAME);
			String port = configParameters.get(IJdbcConfigKeys.PORT_NUMBER);
			String databaseName = configParameters.get(IJdbcConfigKeys.DATABASE_NAME);

			String url;

			if ((port == null) || (port.length() <= 0)) {
				url = getUrl() + "//" + hostName + "/" + databaseName;
			}
			else {
				url = getUrl() + "//" + hostName + ":" + port + "/" + databaseName;
			}

			String domain = configParameters.get(IJdbcConfigKeys.DATABASE_DOMAIN);
			String dbInstance = configParameters.get(IJdbcConfigKeys.DATABASE_INSTANCE);
			String namedPipe = configParameters.get(IJdbcConfigKeys.NAMED_PIPE);
			String clusterName = configParameters.get(IJdbcConfigKeys.CLUSTER_NAME);
			String useNTLMv2 = configParameters.get(IJdbcConfigKeys.USE_NTLMV2);

			// Each optional property is appended as ";name=value" only when it is non-empty, in
			// this fixed order; for example, domain CORP and instance SQL2 add
			// ";domain=CORP;instance=SQL2".
			if ((domain != null) && (domain.length() > 0)) {
				url = url + ";domain=" + domain;
			}
			if ((dbInstance != null) && (dbInstance.length() > 0)) {
				url = url + ";instance=" + dbInstance;
			}
			if ((namedPipe != null) && (namedPipe.length() > 0)) {
				url = url + ";namedPipe=" + namedPipe;
			}
			if ((clusterName != null) && (clusterName.length() > 0)) {
				url = url + ";clusterName=" + clusterName;
			}
			// NTLMv2 is also skipped when its value is "false" in any letter case.
			if ((useNTLMv2 != null) && (useNTLMv2.length() > 0) && !useNTLMv2.equalsIgnoreCase("false")) {
				url = url + ";useNTLMv2=" + useNTLMv2;
			}

			return url;
		}

	},
	/**
	 * These constants use the base composeUrl, which inserts the port value exactly as it appears
	 * in the map.
	 */
	Postgres("org.postgresql.Driver", "jdbc:postgresql:", 5432), MySQL("com.mysql.jdbc.Driver", "jdbc:mysql:", 3306), Oracle("oracle.jdbc.driver.OracleDriver",
			"jdbc:oracle:thin:@", 1521), Sybase("net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sybase:", 5000), DB2("com.ibm.db2.jcc.DB2Driver", "jdbc:db2:", 50000), Informix(
			"com.informix.jdbc.IfxDriver", "jdbc:informix-sqli:", 9088) {
		@Override
		public String composeUrl(Map<String, String> configParameters) {
			String url = super.composeUrl(configParameters);
			String informixServer = configParameters.get(IJdbcConfigKeys.DATABASE_INSTANCE);
			url = url + ":INFORMIXSERVER=" + informixServer;
			return url;
		}
	};

	private String driver;
	private String url;
	private int defaultPort;

	SourceDatabaseType(String driver, String url, int defaultPort) {
		this.driver = driver;
		this.url = url;
		this.defaultPort = defaultPort;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	public String composeUrl(Map<String, String> configParameters) {
		String hostName = configParameters.get(IJdbcConfigKeys.HOSTNAME);
		String port = configParameters.get(IJdbcConfigKeys.PORT_NUMBER);
		String databaseName = configParameters.get(IJdbcConfigKeys.DATABASE_NAME);
		return getUrl() + "//" + hostName + ":" + port + "/" + databaseName;
	}

	/**
	 * Returns true only when host, database name, username, password, event query, table name and
	 * compare field are all non-null and non-empty. Port and database type are not checked. Any
	 * exception, such as one from a null map, yields false.
	 */
	public boolean isConfigValid(Map<String, String> configParameters) {
		String hostName;
		String databaseName;
		String username;
		String password;
		String fieldList;
		String tableName;
		String compareField;

		try {
			hostName = configParameters.get(IJdbcConfigKeys.HOSTNAME);

			if ((hostName != null) && (hostName.length() > 0)) {
				databaseName = configParameters.get(IJdbcConfigKeys.DATABASE_NAME);

				if ((databaseName != null) && (databaseName.length() > 0)) {
					username = configParameters.get(IJdbcConfigKeys.USER_NAME);

					if ((username != null) && (username.length() > 0)) {
						password = configParameters.get(IJdbcConfigKeys.PASS_WORD);

						if ((password != null) && (password.length() > 0)) {
							fieldList = configParameters.get(IJdbcConfigKeys.SELECT_LIST);

							if ((fieldList != null) && (fieldList.length() > 0)) {
								tableName = configParameters.get(IJdbcConfigKeys.TABLE_NAME);

								if ((tableName != null) && (tableName.length() > 0)) {
									compareField = configParameters.get(IJdbcConfigKeys.COMPARE_FIELD);

									if ((compareField != null) && (compareField.length() > 0)) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			return false;
		}

		return false;
	}

}
