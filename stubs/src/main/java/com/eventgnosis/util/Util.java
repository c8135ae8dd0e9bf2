/* Stand-in for the host platform: small parsing helpers. */
package com.eventgnosis.util;

public class Util {
	/** @return the integer value of the text, or 0 when it is not one. */
	public static int strToInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
