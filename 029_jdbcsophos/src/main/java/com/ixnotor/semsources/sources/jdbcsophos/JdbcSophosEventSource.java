/*
 * Creates a JdbcSophosEventConnector for a configured source: it converts the pollingInterval
 * property to milliseconds and hands the source's properties to the connector as its parameters.
 */
package com.ixnotor.semsources.sources.jdbcsophos;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import com.ixnotor.semsources.sources.jdbc.JdbcEventSource;

/**
 * class for object factory purposes
 */
public class JdbcSophosEventSource extends JdbcEventSource {

	public static final String DISPLAY_TEXT = "SophosEnterpriseConsoleJDBC";
	public static final String PROTOCOL_NAME = "JdbcSophos";

	/**
	 * creates the connector with the polling interval in milliseconds
	 */
	protected SourceProvider createProvider(SourceProviderInfo props) throws Exception {
		// convert to milliseconds
		String pollingIntervalEntry = props.getProperty("pollingInterval");
		Long pollingInterval;
		// A trailing "H" means hours and a trailing "M" means minutes; anything else is read as
		// seconds. So "2H" gives 7200000, "5M" gives 300000 and "30" gives 30000. The suffix is
		// case-sensitive, so "5m" fails to parse.
		if (pollingIntervalEntry.substring(pollingIntervalEntry.length()-1).equals("H")) {
			pollingIntervalEntry = pollingIntervalEntry.substring(0,pollingIntervalEntry.length()-1);
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 60 * 60 * 1000;
		} else if (pollingIntervalEntry.substring(pollingIntervalEntry.length()-1).equals("M")) {
			pollingIntervalEntry = pollingIntervalEntry.substring(0,pollingIntervalEntry.length()-1);
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 60 * 1000;
		} else {
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 1000;
		}
		
		SourceProvider provider = new JdbcSophosEventConnector(pollingInterval);
		// The connector reads all of its configuration through these parameters, starting in
		// preExecuteConfigure.
		provider.setParameters(props.getProperties());
		return provider;
	}

	public String getDisplayText() {
		return DISPLAY_TEXT;
	}

	public String getProtocolName() {
		return PROTOCOL_NAME;
	}
}
