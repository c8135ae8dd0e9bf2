/* Stand-in for the host platform: the session handed out by FrameworksContext and to the console's forms. It keeps the
   error messages recorded on it, as "code message" lines. */
package com.ixnotor.frameworks.session;

import com.ixnotor.core.dao.qidmap.SensorProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionContext implements ISessionContext {
	private final List<String> errors = new ArrayList<String>();
	private final HibernateSession hibernateSession = new HibernateSession();
	private boolean inRead;

	public void createErrorMessage(int code, String message) { errors.add(code + " " + message); }

	public void createErrorMessage(int code, String message, String[] args) {
		errors.add(code + " " + message + " " + Arrays.toString(args));
	}

	public List<String> getErrors() { return errors; }

	public Object createPersistentObject(String name, long id) {
		if (SensorProtocol.NAME.equals(name))
			return new SensorProtocol(id);
		throw new IllegalArgumentException("no persistent type " + name);
	}

	public HibernateSession getHibernateSession() { return hibernateSession; }

	public void beginDatabaseRead() { inRead = true; }

	public void endDatabaseRead() { inRead = false; }

	public boolean isInReadOnlyTX() { return inRead; }

	public void destroy() { hibernateSession.close(); }
}
