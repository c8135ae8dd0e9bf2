/* Stand-in for the host platform: small helpers. */
package com.ixnotor.frameworks.util;

public class Utils {
	public static void closeQuietly(AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// quietly
			}
		}
	}

	public static void throwIAEIfNull(Object value, String name) {
		if (value == null)
			throw new IllegalArgumentException(name + " must not be null");
	}

	/** The form 001's build task calls: the value's type first, then the value. */
	public static void throwIAEIfNull(Class<?> type, String value) {
		throwIAEIfNull(value, type.getSimpleName());
	}
}
