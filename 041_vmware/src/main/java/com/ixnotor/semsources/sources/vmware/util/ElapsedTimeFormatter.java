package com.ixnotor.semsources.sources.vmware.util;

/** Writes a span of milliseconds as days, hours, minutes, seconds and millis, e.g. "1d 02:03:04.005". */
public class ElapsedTimeFormatter {
	public static String format(long millis) {
		return String.format("%dd %02d:%02d:%02d.%03d", millis / 86400000, millis / 3600000 % 24, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
	}
}
