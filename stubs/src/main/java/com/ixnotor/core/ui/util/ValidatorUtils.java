/* Stand-in for the host platform: the console's field validators. Each check that takes a code
   records that code and message on the session when the value fails, and returns whether it
   passed. */
package com.ixnotor.core.ui.util;

import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.NetworkUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ValidatorUtils {
	public enum PortErrors { EMPTY, NOT_A_NUMBER, OUT_OF_RANGE }

	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	private static final Pattern HOSTNAME = Pattern.compile("(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*\\.?");

	private static boolean check(boolean ok, int code, String message, ISessionContext session) {
		if (!ok && session != null)
			session.createErrorMessage(code, message);
		return ok;
	}

	public static boolean validateStringNotEmpty(String value, int code, String message, ISessionContext session) {
		return check(value != null && value.trim().length() > 0, code, message, session);
	}

	public static boolean validateStringMaxLength(String value, int max, int code, String message, ISessionContext session) {
		return check(value == null || value.length() <= max, code, message, session);
	}

	public static boolean validateLength(String value, int min, int max, int code, String message, ISessionContext session) {
		int length = value == null ? 0 : value.length();
		return check(length >= min && length <= max, code, message, session);
	}

	public static boolean validatePasswordString(String value, int minLength, int code, String message, ISessionContext session) {
		return check(value != null && value.length() >= minLength, code, message, session);
	}

	public static boolean validateStringMatches(String value, Pattern pattern, int code, String message, ISessionContext session) {
		return check(value != null && pattern.matcher(value).matches(), code, message, session);
	}

	public static boolean validateLong(String value, long min, long max, int code, String message, ISessionContext session) {
		boolean ok;
		try {
			long number = Long.parseLong(value.trim());
			ok = number >= min && number <= max;
		} catch (RuntimeException e) {
			ok = false;
		}
		return check(ok, code, message, session);
	}

	public static boolean validateInteger(String value, int min, int max, int code, String message, ISessionContext session) {
		return validateLong(value, min, max, code, message, session);
	}

	/** An integer of at least min. */
	public static boolean validateInteger(String value, int min, int code, String message, ISessionContext session) {
		return validateLong(value, min, Integer.MAX_VALUE, code, message, session);
	}

	public static boolean validatePort(String value, int code, String message, ISessionContext session) {
		return validateLong(value, 1, 65535, code, message, session);
	}

	public static List<PortErrors> validateSinglePort(String value, boolean allowEmpty) {
		List<PortErrors> errors = new ArrayList<PortErrors>();
		if (value == null || value.trim().length() == 0) {
			if (!allowEmpty)
				errors.add(PortErrors.EMPTY);
			return errors;
		}
		try {
			int port = Integer.parseInt(value.trim());
			if (port < 1 || port > 65535)
				errors.add(PortErrors.OUT_OF_RANGE);
		} catch (NumberFormatException e) {
			errors.add(PortErrors.NOT_A_NUMBER);
		}
		return errors;
	}

	public static boolean validateIP(String value) {
		return value != null && IPV4.matcher(value.trim()).matches();
	}

	public static boolean validateIP(String value, int code, String message, ISessionContext session) {
		return check(validateIP(value), code, message, session);
	}

	public static boolean validateHostname(String value) {
		return value != null && HOSTNAME.matcher(value.trim()).matches();
	}

	/** A dotted name whose last character is a digit reads as an IP address, not a host name. */
	public static boolean isDottedWithDigitAtTheEnd(String value) {
		return value != null && value.indexOf('.') >= 0 && value.length() > 0
				&& Character.isDigit(value.charAt(value.length() - 1));
	}

	public static NetworkUtils.ResultIPValidation validateIpOrHostname(String value, ISessionContext session) {
		String text = value == null ? null : value.trim();
		boolean ok = text != null && (isDottedWithDigitAtTheEnd(text) ? validateIP(text) : validateHostname(text));
		return new NetworkUtils.ResultIPValidation(ok, text);
	}

	public static boolean validateCIDR(String value, int code, String message, ISessionContext session) {
		boolean ok = false;
		if (value != null) {
			String[] parts = value.trim().split("/", -1);
			try {
				ok = parts.length <= 2 && validateIP(parts[0])
						&& (parts.length == 1 || (Integer.parseInt(parts[1]) >= 0 && Integer.parseInt(parts[1]) <= 32));
			} catch (NumberFormatException e) {
				ok = false;
			}
		}
		return check(ok, code, message, session);
	}

	public static boolean validateUrl(String value, int code, String message, ISessionContext session) {
		boolean ok;
		try {
			URL url = new URL(value);
			ok = ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())) && url.getHost().length() > 0;
		} catch (Exception e) {
			ok = false;
		}
		return check(ok, code, message, session);
	}

	public static boolean validateRegularExpression(String value) {
		if (value == null)
			return false;
		try {
			Pattern.compile(value);
			return true;
		} catch (PatternSyntaxException e) {
			return false;
		}
	}
}
