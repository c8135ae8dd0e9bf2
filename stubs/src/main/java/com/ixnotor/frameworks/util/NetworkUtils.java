/* Stand-in for the host platform: network address helpers. */
package com.ixnotor.frameworks.util;

public class NetworkUtils {
	/** The outcome of checking a text as an IP address or host name. */
	public static class ResultIPValidation {
		private final boolean valid;
		private final String ipOrHostname;

		public ResultIPValidation(boolean valid, String ipOrHostname) {
			this.valid = valid;
			this.ipOrHostname = ipOrHostname;
		}

		public boolean isValid() { return valid; }
		public String getIpOrHostname() { return ipOrHostname; }
	}
}
