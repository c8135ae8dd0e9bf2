package com.ixnotor.semsources.sources.SDEE.extension;

import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.extension.common.IEventFilter;
import com.ixnotor.semsources.sources.SDEE.extension.common.ISDEEEvent;
import com.ixnotor.semsources.sources.SDEE.extension.common.ISeverityFilter;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A vendor's dialect of SDEE: its element and header names, its filters and how it builds events
 * and faults from the device's XML.
 */
public interface ISDEEProviderExtension {

	/** The ids an open subscription hands back. */
	enum SubscriptionResultFields { SESSION_ID, SUBSCRIPTION_ID }

	String getExtensionName();

	/** Takes the provider's settings (filters and vendor parameters). */
	void setParameters(Map<String, String> parameters);

	/** The element names of the events to collect. */
	String[] getEventTypes();

	ISeverityFilter getSeverityFilter();

	IEventFilter getEventFilter();

	/** Adds the vendor's subscription query parameters to the map; returns its size. */
	int getSubscriptionParameters(Map<String, String> parameters);

	ISDEEEvent createNewEvent(Element element) throws SDEEException;

	SDEEException createExceptionFromInfo(Element info);

	String getFaultElementTag();

	String getSessionIdElementTag();

	String getSubscriptionIdElementTag();

	String getAlertElementTag();

	String getStatusElementTag();

	String getErrorElementTag();

	/** The query parameter name of the severity filter. */
	String getAlertSeveritiesIdentifier();

	String[] getSubscriptionHeaderElements();

	/** Reads the session and subscription ids from an open's response. */
	Map<SubscriptionResultFields, String> getSubscriptionResults(String body, Map<String, List<String>> headers);
}
