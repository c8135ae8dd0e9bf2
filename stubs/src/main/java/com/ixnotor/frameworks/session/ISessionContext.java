/* Stand-in for the host platform: a session of the platform: console error messages and the database. */
package com.ixnotor.frameworks.session;

import com.ixnotor.frameworks.events.IDispatcher;
import com.ixnotor.frameworks.events.timer.ITimerListener;

import java.util.Date;

public interface ISessionContext {
	/** Records a console error message for the form being validated. */
	void createErrorMessage(int code, String message);

	void createErrorMessage(int code, String message, String[] args);

	/** Loads the persistent object of the given type (its NAME) and id. */
	Object createPersistentObject(String name, long id);

	HibernateSession getHibernateSession();

	void beginDatabaseRead();

	void endDatabaseRead();

	boolean isInReadOnlyTX();

	void configureDispatchPolicy(IDispatcher.DispatchPolicy policy);

	/** Calls the listener at first, then every periodMs, once the session processes messages. */
	void addTimerEventListener(ITimerListener listener, Object data, Date first, long periodMs);

	void removeTimerEventListener(ITimerListener listener);

	void startProcessingMessages();
}
