package com.ixnotor.semsources.sources.jdbc;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.Collections;
import java.util.List;

/**
 * Implements an arbitrary JDBC event source.
 * 
 * This is a wrapper around the real JDBC source
 * just so the application can recognize it
 * and pick it up.
 */

public class JdbcEventSource extends Source {

	private static final DeviceProtocol protocol = DeviceProtocol.JDBC;

	@Override
	protected SourceProvider createProvider(SourceProviderInfo id) throws Exception {

		// The entry must be non-empty: an empty string makes substring throw, and null throws
		// before any parsing. The suffix check is case-sensitive, so "2h" reaches parseLong and
		// fails with NumberFormatException.
		String pollingIntervalEntry = id.getProperty(IJdbcConfigKeys.POLL_INTERVAL);
		Long pollingInterval;

		// the entry may carry an "H" (hours) or "M" (minutes) suffix, otherwise it is in seconds
		if(pollingIntervalEntry.substring(pollingIntervalEntry.length()-1).equals("H")) {
			pollingIntervalEntry = pollingIntervalEntry.substring(0, pollingIntervalEntry.length()-1);
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 60L * 60L * 1000L;
		} else if(pollingIntervalEntry.substring(pollingIntervalEntry.length()-1).equals("M")) {
			pollingIntervalEntry = pollingIntervalEntry.substring(0, pollingIntervalEntry.length()-1);
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 60L * 1000L;
		} else {
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 1000L;
		}
		
		// The interval is passed in milliseconds, for example "2H" gives 7,200,000, "5M" gives
		// 300,000 and "90" gives 90,000.
		SourceProvider provider = new JdbcEventConnector(pollingInterval);
		provider.setParameters(id.getProperties());
		return  provider;
	}

	@Override
	public List<DeviceProtocol> getDeviceProtocolList() {
		return Collections.singletonList(protocol);
	}

	@Override
	public String getDisplayText() {
		return "JDBC Source";
	}

	@Override
	public String getProtocolName() {
		return protocol.getName();
	}
}
