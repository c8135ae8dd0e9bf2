/* Stand-in for the host platform: the platform's context: loggers, sessions and the MBean server. */
package com.ixnotor.frameworks.core;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.session.SessionContext;
import host.HostSettings;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

public class FrameworksContext implements IFrameworksContext {
	public static boolean initializedSuccessfully = false;

	private static final FrameworksContext INSTANCE = new FrameworksContext();

	public static class Capabilities {
		public boolean isJmxEnabled() { return Boolean.parseBoolean(HostSettings.get("host.jmx", "true")); }
	}

	public static FrameworksContext getInstance() { return INSTANCE; }

	public static IFrameworksContext initFrameworks(String applicationName) {
		initializedSuccessfully = true;
		return INSTANCE;
	}

	public static Capabilities getCapabilities() { return new Capabilities(); }

	public ILogger getLogger(Class<?> type) { return LoggerFactory.getLogger(type); }

	public String getApplicationName() { return HostSettings.get("host.application", "ecs"); }

	public ISessionContext createSessionContext() { return new SessionContext(); }

	public void destroySessionContext(ISessionContext session) {
		if (session instanceof SessionContext)
			((SessionContext) session).destroy();
	}

	public void registerMBean(ObjectName name, Object mbean) throws Exception {
		ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, name);
	}

	public void unregisterMBean(ObjectName name) throws Exception {
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
	}
}
