package com.ixnotor.semsources.sources.ibmsimjdbc;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import com.ixnotor.semsources.sources.jdbc.JdbcEventSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Event source for polling of a IBM SIM server for event data.
 */
public class IBMSIMJDBCEventSource extends JdbcEventSource
{
	/** Display text and protocol name of this event source. */
	public static final String DISPLAY_TEXT = "IBMSIMJDBC";
	
	/** Default constructor. */
	public IBMSIMJDBCEventSource()
	{
		super();
	}
	
	/**
	 * Instantiates a new protocol provider.
	 * @param configInfo - The configuration info for the connector
	 * @return - A protocol provider of specified type
	 */
	@Override
	protected SourceProvider createProvider(SourceProviderInfo configInfo)
		throws Exception
	{
		/* Create a connector from the config info passed in. */
		// Calculate and set polling interval
		String pollingIntervalEntry =
			configInfo.getProperty("pollingInterval");
		// The interval is held in milliseconds. Only an uppercase H or M suffix is recognised. Any
		// other trailing letter, including lowercase, reaches parseLong and throws
		// NumberFormatException. An empty entry makes substring throw before any parsing.
		Long pollingInterval;
		/*
		 * Allow M or H characters for polling interval entries where in
		 * minutes/hours (for really long polling)
		 */
		if (pollingIntervalEntry.substring(pollingIntervalEntry.length() - 1)
		                        .equals("H"))
		{
			pollingIntervalEntry =
				pollingIntervalEntry.substring(0,
				                               pollingIntervalEntry.length() - 1);
			// Hours to milliseconds, for example "2H" gives 7,200,000.
			pollingInterval =
				Long.parseLong(pollingIntervalEntry) * 60L * 60L * 1000L;
		}
		else if (pollingIntervalEntry.substring(
			pollingIntervalEntry.length() - 1)
		                             .equals("M"))
		{
			pollingIntervalEntry =
				pollingIntervalEntry.substring(0,
				                               pollingIntervalEntry.length() - 1);
			// Minutes to milliseconds, for example "5M" gives 300,000.
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 60L * 1000L;
		}
		else
		{
			// No suffix means seconds, for example "30" gives 30,000.
			pollingInterval = Long.parseLong(pollingIntervalEntry) * 1000L;
		}
		SourceProvider provider =
			new IBMSIMJDBCEventConnector(pollingInterval);
		provider.setParameters(configInfo.getProperties());
		return provider;
	}
	
	/** @see EventSource#getDeviceProtocolList(). */
	public List<DeviceProtocol> getDeviceProtocolList()
	{
		List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
		// Same literal as DISPLAY_TEXT and getProtocolName.
		arrProto.add(DeviceProtocol.getByName("IBMSIMJDBC"));
		return arrProto;
	}
	
	/** @see EventSource#getDisplayText(). */
	public String getDisplayText()
	{
		return DISPLAY_TEXT;
	}
	
	/** @see EventSource#getProtocolName(). */
	public String getProtocolName()
	{
		return "IBMSIMJDBC";
	}
}
