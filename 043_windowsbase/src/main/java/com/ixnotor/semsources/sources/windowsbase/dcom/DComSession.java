package com.ixnotor.semsources.sources.windowsbase.dcom;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.jinterop.dcom.common.JISystem;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIClsid;
import org.jinterop.dcom.core.JIComServer;
import org.jinterop.dcom.core.JIProgId;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.impls.JIObjectFactory;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * <p>
 * Encapsulates underlying COM session creation, the user-defined DCOM objects
 * that are requested to be created (i.e. the way in which components are
 * referenced or instantiated), and handles underlying DCOM wrapper properties
 * (such as logging behavior, etc.)
 * </p>
 * <p>
 * Instances are constructed with a set of DCOM server security credentials.  This
 * session can be used to create and bind remote DCOM server objects.  The
 * session can be disconnected, after which it may be bound again, and it can be
 * cloned to obtain a new session with the same host and credentials.
 * </p>
 * @see com.ixnotor.semsources.sources.windowsbase.dcom.DComSessionFactory
 */
public class DComSession {
	/**
	 * Five minutes (300000 ms). Applied to each new session as its global socket timeout in
	 * prepareSession.
	 */
	private static int DEFAULT_SESSION_TIMEOUT_MSEC = 300000;
	
	private final static ILogger _log = LoggerFactory.getLogger(DComSession.class);

	/**
	 * by default, detail logging of DComSession is turned off
	 */
	public static final String DEFAULT_SESSION_LOGGING_LEVEL = "OFF";

	private final String _host;

	/**
	 * Non-null exactly while this instance is bound. prepareSession refuses to bind again until
	 * disconnect or finalize clears it.
	 */
	private volatile JISession _session;

	private final String _domain;

	private final String _user;

	private final String _pass;
	
	/**
	 * Read only in prepareSession, so a change takes effect on the next bind, not on a session
	 * already bound.
	 */
	private Boolean _useNTLMv2 = true;

	private int sessionTimeout = DEFAULT_SESSION_TIMEOUT_MSEC;

	/**
	 * Shared by every instance and used only for timed creation calls. A cached pool reuses idle
	 * threads and creates new ones on demand, with no upper bound.
	 */
	private static final Executor EXECUTOR_POOL = Executors.newCachedThreadPool();

	/*
	 * Counters to track the number of connections created, destroyed, and
	 * leaked but destroyed during finalization.
	 * */
	private static long connectionsCreated = 0;

	private static long connectionsDestroyed = 0;

	private static long connectionsLeakedButDestroyed = 0;
	/**
	 * TimeoutInMillis == 0 means infinite timeout (typically a blocking call)
	 */
	public static final long TIMEOUT_INFINITE = 0;

	/**
	 * Constructor.
	 * @param domain The Windows domain in which the COM server resides.
	 * Method caller provides the value.
	 * @param host Name or IP address of the COM server.  This particular DCOM
	 * session instance will be used to dial up the specified server and will be
	 * bound with all of the appropriate connection parameters necessary.
	 * @param user Windows user credentials that will be used to authenticate the
	 * caller, and determine if the caller has adequate permissions to access the
	 * specified COM server.
	 * @param pass Password for Windows user credentials.
	 */
	public DComSession(String domain, String host, String user, String pass) {
		_host = host;
		_domain = domain;
		_user = user;
		_pass = pass;
		// No underlying calls to COM server yet: a connection is not
		// yet bound to this instance.
	}

	/**
	 * Catches instances dropped while still bound. The session is destroyed and counted as leaked,
	 * not as destroyed.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (_session != null) {
			// catch leaked sessions and destroy them
			_log.error("Detected session leak for host %s.  Destroying session",
			            new Object[] {_host});
			JISession.destroySession(_session);
			synchronized (DComSession.class) {
				connectionsLeakedButDestroyed++;
			}
			_session = null;
		}
		super.finalize();
	}

	/**
	 * Retrieve the host/domain/name/IP address.  This allows a cloned
	 * session to reuse the host name of the originating DComSession object
	 * without requiring the caller of the clone() method to supply it.
	 * @return The host/domain/name/IP address of the COM server to which this
	 *         DcomSession will communicate.
	 */
	public String getHost() {
		return _host;
	}

	/**
	 * Returns a new, unbound session with the same domain, host and credentials. The NTLMv2
	 * setting is not carried over, so the clone starts with the default of true.
	 */
	@Override
	public DComSession clone() {
		return new DComSession(_domain, _host, _user, _pass);
	}

	/**
	 * Close an open DComSession. Should be called before this session is bound again.
	 * @throws DComWrapperException If this instance could not end the session for some reason.
	 */
	public void disconnect() {
		if (_log.isDebugEnabled()) {
			_log.debug("DComSession disconnect called");
		}
		try {
			// On an unbound instance destroySession is skipped and only the state below is
			// updated.
			if (null != _session) {
				if (_log.isDebugEnabled()) {
					_log.debug("DComSession disconnect called destroySession on host %s", new Object[] {_host});
				}
				JISession.destroySession(_session);
			}
		} catch (Exception e) {
			// When this is thrown the lines below are not reached, so _session stays set and the
			// instance still counts as bound.
			throw new DComWrapperException("Caught exception trying to close DCOM session against remote host ["+ _host + "]", e);
		}
		synchronized (DComSession.class) {
			connectionsDestroyed++;
		}
		// Clearing the reference is what lets prepareSession accept a new bind.
		_session = null;
	}

	/**
	 * Sets up the underlying DCOM wrapper for use in communicating with a COM server
	 * using a windows level username and password.
	 * @param loglevel A String representation of the detail level log entries.
	 *
	 * Valid values are java.util.logging.Level  SEVERE (highest value)
	 *                                           WARNING
	 *                                           INFO
	 *                                           CONFIG
	 *                                           FINE
	 *                                           FINER
	 *                                           FINEST  (lowest value)
	 *                OFF (turn off detail logging)
	 *                ALL (show all details)
	 */
	public static void PrepareDComEnvironment(String loglevel) {
		doDetailLogging(loglevel);
		// JISystem settings are static, so this applies to every session in the process, not only
		// one instance.
		JISystem.setAutoRegisteration(true);
	}

	/**
	 * Sets up the underlying DCOM wrapper for use in communicating with a COM server
	 * using a windows level username and password. Defaults to OFF log level.
	 */
	public static void PrepareDComEnvironment() {
		PrepareDComEnvironment(DEFAULT_SESSION_LOGGING_LEVEL);
	}

	/**
	 * Sets the log level of the entries being populated into the JISystem logger.
	 * You can view these entries by implementing a java.util.logging.Handler
	 *
	 * @param loglevel A String representation of the detail level log entries.
	 *
	 * Valid values are java.util.logging.Level  SEVERE (highest value)
	 *                                           WARNING
	 *                                           INFO
	 *                                           CONFIG
	 *                                           FINE
	 *                                           FINER
	 *                                           FINEST  (lowest value)
	 *                    OFF (turn off detail logging)
	 *                    ALL (show all details)
	 */
	public static void doDetailLogging(String loglevel) {
		// Level.parse also accepts integer strings such as "800". An unrecognised name throws
		// IllegalArgumentException here, to the caller.
		Level level = Level.parse(loglevel);
		doDetailLogging(level);
	}

	/**
	 * Sets the log level of the entries being populated into the JISystem logger.
	 * You can view these entries by implementing a java.util.logging.Handler
	 *
	 * @param loglevel The detail level of log entries.
	 *
	 * Valid values are java.util.logging.Level  SEVERE (highest value)
	 *                                           WARNING
	 *                                           INFO
	 *                                           CONFIG
	 *                                           FINE
	 *                                           FINER
	 *                                           FINEST  (lowest value)
	 *                    OFF (turn off detail logging)
	 *                    ALL (show all details)
	 */
	public static void doDetailLogging(Level loglevel) {
		try {
			// The level is set on the library's shared logger, so it applies to every session in
			// the process.
			JISystem.getLogger().setLevel(loglevel);

			// OFF also turns the library's built-in log handler off, and any other level turns it
			// on. A failure to switch the handler is ignored, and the level set above stays in
			// effect.
			if (loglevel.equals(Level.OFF)) {
				try {
					JISystem.setInBuiltLogHandler(false);
				}
				catch (IOException e) {};
			}
			else {
				try {
					JISystem.setInBuiltLogHandler(true);
				}
				catch (IOException e) {};
			}
		}
		catch (IllegalArgumentException e) {
			_log.warn("Unknown logging level %s. You must set it to OFF or one of SEVERE (highest value), WARNING, INFO, CONFIG, FINE, FINER, FINEST  (lowest value)",
			          new Object[] {loglevel});
		}
	}

	/**
	 * Prepare the session. Need to call this when creating any instances for
	 * communication to a COM server
	 */
	private void prepareSession() {

		// One bind per instance: a second createAndBindComObject without a disconnect in between
		// fails here.
		if (null != _session) {
			throw new IllegalStateException("This session is already attached to a COM server.  Disconnect first.");
		}

		if (_log.isDebugEnabled()) {
			_log.debug("Creating DComSession in prepareSession()...");
		}

		// The host is not passed here; it is supplied only when the COM server is created on this
		// session.
		_session = JISession.createSession(_domain, _user, _pass);
		// Counted as soon as the session object exists, even if creating the COM object fails
		// later.
		synchronized (DComSession.class) {
			connectionsCreated++;
		}

		if (_log.isDebugEnabled()) {
			_log.debug("DComSession created. address = %s", new Object[] {_host});
		}

		// These settings must be applied before createAndBindComServer uses the session.
		_session.useSessionSecurity(true);
		_session.useNTLMv2(_useNTLMv2);
		// sessionTimeout is never changed in this class, so this is always
		// DEFAULT_SESSION_TIMEOUT_MSEC.
		_session.setGlobalSocketTimeout(sessionTimeout);

		/* Log the final setting for the NTLMv2 flag. Only done for debug */
		if (_log.isDebugEnabled()) {
			if (_useNTLMv2) {
				_log.debug("Preparing session using NTLMv2");
			} else {
				_log.debug("Preparing session using NTLMv1");
			}
		}
	}

	/**
	 * Creates a new instance of the Java proxy class for a COM server, binding
	 * it to a newly created COM server instance on the remote host.
	 *
	 * The proxy class must be annotated with ComServerProxy, which must specify
	 * at least one of clsid or progid.
	 *
	 * Proxies derived from ScriptableComObject (i.e. using IDispatch) may leave
	 * 'interfaceid' empty on the annotation.  Proxies not derived from
	 * ScriptableComObject *MUST* specify the required interface in the annotation.
	 *
	 * @param comServerProxyClass Class which defines the COM object/server to
	 *            be created.
	 * @param timeoutInMillis Maximum time to wait for the COM object to be
	 *            created, or TIMEOUT_INFINITE to wait in the calling thread.
	 * @return An instance of the proxy class bound to the COM server.
	 * @throws DComWrapperException If this fails for any reason, including:
	 *             - attempting to create a proxy not derived from
	 *               ScriptableComObject with no interfaceid annotation property.
	 *             - the proxy class lacking the required constructor
	 *               (IJIDispatch, String) for ScriptableComObject-derived
	 *               classes, or (IJIComObject, String) otherwise.
	 */
	public <T>T createAndBindComObject(Class<T> comServerProxyClass,
	                                long timeoutInMillis) {

		_log.debug("Attempting to create a COM object implemented by class: "
			                       + comServerProxyClass.getName()
			                       + " on remote host [" + _host + "]");

		// With a non-infinite timeout, the COM object is created in a
		// separate thread so that a stalled creation call can be timed out.
		prepareSession();
		// prepareSession and this check run outside the try, so their IllegalStateException or
		// IllegalArgumentException reach the caller unwrapped. If the annotation is rejected the
		// session is already bound, and disconnect is needed before retrying.
		ComServerProxy proxyAnnotation = getProxyAnnotation(comServerProxyClass);
		try {
			// Only 0 runs in the calling thread. Any other value, including a negative one, goes
			// to the pool; a negative wait times out at once unless the task has already finished.
			if (timeoutInMillis != TIMEOUT_INFINITE) {
				// On this path failures arrive as ExecutionException or TimeoutException, so they
				// land in the generic catch below rather than the NoSuchMethodException branch.
				return spawnTimedCoCreate(proxyAnnotation, comServerProxyClass, timeoutInMillis);
			}
			return coCreateClass(proxyAnnotation,comServerProxyClass);

		} catch (NoSuchMethodException nsme){
			// We are *only* concerned about whether an IDispatch proxy class,
			// or a ComObject derived class is missing the required
			// constructor.
			throw new DComWrapperException("Failed to instantiate a COM server Java proxy of class "
			                    + comServerProxyClass.getSimpleName()
					             + ": the object lacked the expected constructor parameters.", nsme);
		} catch (DComWrapperException dcwe){
			// Rethrown as is, so its message is not wrapped a second time by the generic handler
			// below.
			throw dcwe;
		} catch (Exception e) {
			throw new DComWrapperException("Attempt to create a COM server failed.  " +
		      "Ensure that the remote system is configured to permit DCOM access, " +
		      "and that the user credentials are correct  on remote host ["+_host+"].  "
			      + "Object CLSID=[" + proxyAnnotation.clsid() + "] "
				  + " PROGID=[" + proxyAnnotation.progid()
				  + "]  INTERFACE=[" + proxyAnnotation.interfaceid() + "]", e);
		}
	}

	/**
	 * 0 is TIMEOUT_INFINITE, so this waits without limit in the calling thread.
	 */
	public <T> T createAndBindComObject(Class<T> comServerProxyClass)
	{
		return createAndBindComObject(comServerProxyClass, 0L);
	}


	/*
	 * Task used for timing out CoCreate() calls.
	 */
	private static class TimedCoCreate<T> implements Callable<T> {

		final ComServerProxy _proxyAnnotation;

		final Class<T> _comServerProxyClass;

		/**
		 * Held so the pool thread creates the object with this instance's session and host.
		 */
		final DComSession _session;

		public TimedCoCreate(DComSession session, ComServerProxy proxyAnnotation,
                         Class<T> comServerProxyClass) {
			_session = session;
			_proxyAnnotation = proxyAnnotation;
			_comServerProxyClass = comServerProxyClass;
		}

		@Override
		public T call() throws Exception {
			return _session.coCreateClass(_proxyAnnotation, _comServerProxyClass);
		}

	}

	private <T> T spawnTimedCoCreate(ComServerProxy proxyAnnotation,
	                              Class<T> comServerProxyClass, long timeoutInMillis) throws Exception {

		FutureTask<T> dcomObjFuture = new FutureTask<T>(new TimedCoCreate<T>(this, proxyAnnotation, comServerProxyClass));
		EXECUTOR_POOL.execute(dcomObjFuture);

		// Throws TimeoutException when the wait runs out. Any exception from the task comes back
		// wrapped in ExecutionException.
		return dcomObjFuture.get(timeoutInMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * The constructor is chosen by type. ScriptableComObject subclasses need (IJIDispatch, String)
	 * and all others need (IJIComObject, String); the String passed is the host.
	 */
	private <T> T coCreateClass(ComServerProxy proxyAnnotation,
                                  Class<T> comServerProxyClass) throws Exception {

		JIComServer server = createAndBindComServer(proxyAnnotation);
		// by this point, the server must be bound (otherwise an exception has been thrown)

		boolean supportsDispatch = ScriptableComObject.class.isAssignableFrom(comServerProxyClass);

		if (supportsDispatch){
			_log.debug("Proxy class derived from " + ScriptableComObject.class.getSimpleName() + ": narrowing to IDispatch reference.");
			IJIDispatch serverInstanceAsIDispatch = makeServerIDispatch(server, proxyAnnotation.interfaceid());


			// getConstructor finds only public constructors. A missing or non-public one throws
			// NoSuchMethodException.
			Constructor<T> constructor = comServerProxyClass.getConstructor(IJIDispatch.class, String.class);
			return constructor.newInstance(serverInstanceAsIDispatch, _host);

		} else {
			_log.debug("Proxy class is not derived from " + ScriptableComObject.class.getSimpleName() + ": retrieving requested interface ["
				+ proxyAnnotation.interfaceid()
				+ "]");
			IJIComObject rawComObj = makeInstanceRaw(server, proxyAnnotation.interfaceid());
			Constructor<T> constructor = comServerProxyClass.getConstructor(IJIComObject.class, String.class);
			return constructor.newInstance(rawComObj, _host);
		}

	}

	/**
	 * A null or blank interface id is rejected, because a proxy without dispatch has no other way
	 * to get a typed pointer.
	 */
	private IJIComObject makeInstanceRaw(JIComServer server, String requestedInterfaceGUID) throws Exception {
		// if there is no GUID, then we will not be able to create a java proxy against this component
		if ( (null == requestedInterfaceGUID) || (requestedInterfaceGUID.trim().equals("") ) ) {
			throw new IllegalStateException("The COM proxy class does not support IDispatch / COM Automation, "
				+ "and did not specify 'interfaceid' on its " + ComServerProxy.class.getSimpleName() + " annotation.");
		}

		// Creates a new instance on the server and returns only the requested interface.
		return server.createInstance().queryInterface(requestedInterfaceGUID);
	}

	/**
	 * When an interface id is given, it is queried only to confirm the object implements it. The
	 * returned reference is always the dispatch pointer obtained from that interface.
	 */
	private IJIDispatch makeServerIDispatch(JIComServer server, String interfaceIIDToVerify) {

		try {
			IJIComObject serverAsComObject = null;
			// if this dispatch is derived from a specific interface, then we
			// should verify
			// that the user requested the appropriate interface when
			// constructing this
			// COM job wrapper
			if ( (null != interfaceIIDToVerify) && (!interfaceIIDToVerify.trim().equals("")) ) {
				try {
					serverAsComObject = server.createInstance().queryInterface(interfaceIIDToVerify);
				} catch (Exception e) {
					throw new DComWrapperException("Failed to acquire the requested interface [" + interfaceIIDToVerify
						+ "] prior to retrieving the IDispatch interface.", e);
				}
			} else {
				serverAsComObject = server.createInstance();
			}

			// Queries the interface named by this string and narrows the result to an IJIDispatch.
			IJIDispatch serverAsIDispatch = (IJIDispatch) JIObjectFactory.narrowObject(serverAsComObject
			                      .queryInterface("00020400-0000-0000-c000-000000000046"));

			return serverAsIDispatch;
		} catch (DComWrapperException dcex) {
			// Keeps the more specific interface message instead of replacing it with the generic
			// one below.
			throw dcex;
		} catch (Exception e) {
			throw new DComWrapperException("Failed to acquire an appropriate IDispatch reference"
				+ " for a COM server class instance.  Verify the underlying COM object supports COM Automation/IDispatch before "
				+ "deriving the proxy from " + ScriptableComObject.class.getSimpleName(), e);
		}
	}

	private JIComServer createAndBindComServer(ComServerProxy proxyAnnotation) {
		String clsId = proxyAnnotation.clsid();
		String progId = proxyAnnotation.progid();

		_log.debug("Attempting to create server clsid=[" + clsId + "] and progid=[" + progId + "]");
		JIComServer server = null;
		try {
			// At this point, we know that ComServerProxy annotated classes
			// are guaranteed to have at least one of clsid or progid set, so
			// progid will only be interrogated if there is no clsid.
			if ((null != clsId) && (!clsId.trim().equals(""))) {
				// A non-blank clsid takes precedence; progid is used only when clsid is null, empty
				// or only whitespace.
				server = new JIComServer(JIClsid.valueOf(clsId), _host, _session);
			} else {
				server = new JIComServer(JIProgId.valueOf(progId), _host, _session);
			}
			return server;

		} catch (Exception e) {
			throw new DComWrapperException("Failed to create COM server on host ["+ _host
				+	 "] with clsid=["
				+ clsId
				+	 "] and progid=["
				+ progId
				+	 "]",
				e);
		}
	}

	/**
	 * Returns the annotation only if it names at least one of clsid or progid; otherwise it
	 * throws.
	 */
	private ComServerProxy getProxyAnnotation(Class<?> candidateProxyClass){
		ComServerProxy proxyAnnotation = candidateProxyClass.getAnnotation(ComServerProxy.class);

		if (null == proxyAnnotation) {
			throw new IllegalArgumentException("Class ["+candidateProxyClass.getName()+"] is not annotated with @"+ComServerProxy.class.getSimpleName());
		}

	    String clsId = proxyAnnotation.clsid();
		String progId = proxyAnnotation.progid();

		_log.debug("Using CLSID=[" + clsId + "] PROGID=["+progId+"] INTERFACEID=["+proxyAnnotation.interfaceid()+"]");

		// Values that are only whitespace count as missing.
		if ((null == clsId || clsId.trim().equals(""))
		 && (null == progId || progId.trim().equals(""))) {
			throw new IllegalStateException("Class " + candidateProxyClass.getName() + " annotated with @"+ ComServerProxy.class.getSimpleName()
				+ " did not specify either the clsid or progid of the COM server to create.  One or the other must be specified. ");
		}

		return proxyAnnotation;
	}

	public Boolean getUseNTLMv2() {
		return _useNTLMv2;
	}

	/**
	 *	Set whether or not to use NTLMv2.
	 *	This method should be used before calling any of the createAndBind methods.
	 *	@param useNTLMv2 Set to True if this session should use NTLMv2
	 */
	public void setUseNTLMv2(Boolean useNTLMv2) {
		// Has no effect on a session already bound. It applies from the next bind on.
		_useNTLMv2 = useNTLMv2;
	}

	/**
	 * Static counters shared by all instances in the process.
	 */
	public static synchronized long getConnectionsCreated() {
		return connectionsCreated;
	}

	public static synchronized long getConnectionsDestroyed() {
		return connectionsDestroyed;
	}

	public static synchronized long getConnectionsLeakedButDestroyed() {
		return connectionsLeakedButDestroyed;
	}
}
