/* Stand-in for the host platform: the platform's logger. A message with arguments is a String.format pattern. */
package com.ixnotor.frameworks.logging;

public interface ILogger {
	boolean isDebugEnabled();

	void debug(Object message);
	void debug(Object message, Throwable t);
	void debug(String format, Object... args);

	void info(Object message);
	void info(Object message, Throwable t);
	void info(String format, Object... args);
	void info(NotificationMessages notification, String format, Object... args);

	void warn(Object message);
	void warn(Object message, Throwable t);
	void warn(String format, Object... args);
	void warn(NotificationMessages notification, String format, Object... args);

	void error(Object message);
	void error(Object message, Throwable t);
	void error(String format, Object... args);
	void error(NotificationMessages notification, String format, Object... args);
}
