/* Stand-in for the host platform: a logger that writes a message at most once per threshold period. */
package com.ixnotor.frameworks.logging;

public class TimeThresholdLogger {
	private final ILogger logger;
	private final long thresholdMillis;
	private long last = Long.MIN_VALUE / 2;

	public TimeThresholdLogger(ILogger logger, long thresholdMillis) {
		this.logger = logger;
		this.thresholdMillis = thresholdMillis;
	}

	public synchronized void warn(String message) {
		long now = System.currentTimeMillis();
		if (now - last >= thresholdMillis) {
			last = now;
			logger.warn(message);
		}
	}
}
