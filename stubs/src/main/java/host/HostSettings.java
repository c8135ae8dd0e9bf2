/* Stand-in for the host platform: the host's own settings (database URL, keystore, file store
   roots ...), loaded by host.Runner from the keys host.* of its settings file. */
package host;

import java.util.Properties;

public final class HostSettings {
	private static volatile Properties settings = new Properties();

	private HostSettings() { }

	public static void load(Properties all) {
		Properties p = new Properties();
		for (String key : all.stringPropertyNames())
			if (key.startsWith("host."))
				p.setProperty(key, all.getProperty(key));
		settings = p;
	}

	public static String get(String key) { return settings.getProperty(key, System.getProperty(key)); }

	public static String get(String key, String defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : value;
	}
}
