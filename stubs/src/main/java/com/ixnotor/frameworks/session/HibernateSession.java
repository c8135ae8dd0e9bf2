/* Stand-in for the host platform: the session's database session; its connection comes from the host settings
   host.db.url, host.db.user and host.db.password (a JDBC URL). */
package com.ixnotor.frameworks.session;

import host.HostSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class HibernateSession {
	private Connection connection;

	public synchronized Connection connection() {
		try {
			if (connection == null || connection.isClosed())
				connection = DriverManager.getConnection(HostSettings.get("host.db.url"),
						HostSettings.get("host.db.user"), HostSettings.get("host.db.password"));
			return connection;
		} catch (SQLException e) {
			throw new IllegalStateException("host database not reachable: " + HostSettings.get("host.db.url"), e);
		}
	}

	synchronized void close() {
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			// already gone
		}
		connection = null;
	}
}
