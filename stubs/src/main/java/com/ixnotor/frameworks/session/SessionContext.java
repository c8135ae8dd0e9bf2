/* Stand-in for the host platform: the session handed out by FrameworksContext and to the console's forms. It keeps the
   error messages recorded on it, as "code message" lines. */
package com.ixnotor.frameworks.session;

import com.ixnotor.core.dao.qidmap.SensorProtocol;
import com.ixnotor.frameworks.events.IDispatcher;
import com.ixnotor.frameworks.events.timer.ITimerListener;
import com.ixnotor.frameworks.events.timer.TimerEvent;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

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

	private static final ThreadFactory DAEMONS = r -> { Thread t = new Thread(r, "session-timer"); t.setDaemon(true); return t; };
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMONS);
	private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(DAEMONS);
	private final Map<ITimerListener, ScheduledFuture<?>> timers = new ConcurrentHashMap<ITimerListener, ScheduledFuture<?>>();
	private volatile IDispatcher.DispatchPolicy policy = IDispatcher.DispatchPolicy.BLOCKING;
	private volatile boolean processing;

	public void configureDispatchPolicy(IDispatcher.DispatchPolicy policy) { this.policy = policy; }

	public void addTimerEventListener(final ITimerListener listener, Object data, Date first, long periodMs) {
		Runnable tick = () -> {
			if (!processing)
				return;
			Runnable call = () -> {
				try {
					listener.timeExpired(new TimerEvent(this));
				} catch (RuntimeException e) {
					LoggerFactory.getLogger(SessionContext.class).error("timer listener failed", e);
				}
			};
			if (policy == IDispatcher.DispatchPolicy.NON_BLOCKING)
				dispatcher.execute(call);
			else
				call.run();
		};
		long delay = Math.max(0, first.getTime() - System.currentTimeMillis());
		timers.put(listener, timer.scheduleAtFixedRate(tick, delay, periodMs, TimeUnit.MILLISECONDS));
	}

	public void removeTimerEventListener(ITimerListener listener) {
		ScheduledFuture<?> f = timers.remove(listener);
		if (f != null)
			f.cancel(false);
	}

	public void startProcessingMessages() { processing = true; }

	public void destroy() {
		timer.shutdownNow();
		dispatcher.shutdownNow();
		hibernateSession.close();
	}
}
