/* Stand-in for the host platform: a session of the platform: console error messages and the database. */
package com.ixnotor.frameworks.session;

public interface ISessionContext {
	/** Records a console error message for the form being validated. */
	void createErrorMessage(int code, String message);

	void createErrorMessage(int code, String message, String[] args);

	HibernateSession getHibernateSession();

	void beginDatabaseRead();

	void endDatabaseRead();

	boolean isInReadOnlyTX();
}
