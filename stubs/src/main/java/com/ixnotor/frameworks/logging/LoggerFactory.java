/* Stand-in for the host platform: hands out loggers that write to standard error. Debug output is on when the host setting
   host.log.debug is true. */
package com.ixnotor.frameworks.logging;

import host.HostSettings;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;

public class LoggerFactory {
	public static void initLoggers() { }

	public static ILogger getLogger(Class<?> type) { return getLogger(type.getName()); }

	public static ILogger getLogger(final String name) {
		return new ILogger() {
			public boolean isDebugEnabled() { return Boolean.parseBoolean(HostSettings.get("host.log.debug", "false")); }

			public void debug(Object m) { if (isDebugEnabled()) log("DEBUG", null, m, null); }
			public void debug(Object m, Throwable t) { if (isDebugEnabled()) log("DEBUG", null, m, t); }
			public void debug(String f, Object... a) { if (isDebugEnabled()) log("DEBUG", null, f, a); }
			public void info(Object m) { log("INFO", null, m, null); }
			public void info(Object m, Throwable t) { log("INFO", null, m, t); }
			public void info(String f, Object... a) { log("INFO", null, f, a); }
			public void info(NotificationMessages n, String f, Object... a) { log("INFO", n, f, a); }
			public void warn(Object m) { log("WARN", null, m, null); }
			public void warn(Object m, Throwable t) { log("WARN", null, m, t); }
			public void warn(String f, Object... a) { log("WARN", null, f, a); }
			public void warn(NotificationMessages n, String f, Object... a) { log("WARN", n, f, a); }
			public void error(Object m) { log("ERROR", null, m, null); }
			public void error(Object m, Throwable t) { log("ERROR", null, m, t); }
			public void error(String f, Object... a) { log("ERROR", null, f, a); }
			public void error(NotificationMessages n, String f, Object... a) { log("ERROR", n, f, a); }

			private void log(String level, NotificationMessages n, String format, Object[] args) {
				String text = format;
				Throwable t = null;
				if (args != null && args.length > 0) {
					if (args[args.length - 1] instanceof Throwable)
						t = (Throwable) args[args.length - 1];
					try {
						text = String.format(format, args);
					} catch (IllegalFormatException e) {
						text = format + " " + java.util.Arrays.toString(args);
					}
				}
				log(level, n, text, t);
			}

			private void log(String level, NotificationMessages n, Object message, Throwable t) {
				PrintStream err = System.err;
				synchronized (err) {
					err.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + level + " ["
							+ Thread.currentThread().getName() + "] " + name + " - " + (n == null ? "" : n + ": ") + message);
					if (t != null)
						t.printStackTrace(err);
					else if (message instanceof Throwable)
						((Throwable) message).printStackTrace(err);
				}
			}
		};
	}
}
