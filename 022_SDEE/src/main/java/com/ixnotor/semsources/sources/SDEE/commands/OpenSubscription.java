package com.ixnotor.semsources.sources.SDEE.commands;

import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;
import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension.SubscriptionResultFields;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a subscription for the event types and severities chosen, with the vendor's subscription
 * parameters; the response carries the session and subscription ids.
 */
public class OpenSubscription extends SubscriptionCommand
{
	@Override
	protected String action()
	{
		return "open";
	}

	@Override
	public String buildCommand(final ISDEEProviderExtension ext)
	{
		StringBuilder query = new StringBuilder(super.buildCommand(ext));
		// The filters give "+"-joined lists, which go into the query as they are.
		append(query, "events", ext.getEventFilter().construct());
		append(query, ext.getAlertSeveritiesIdentifier(), ext.getSeverityFilter().construct());
		Map<String, String> parameters = new LinkedHashMap<>();
		ext.getSubscriptionParameters(parameters);
		parameters.forEach((name, value) -> append(query, name, URLEncoder.encode(value, StandardCharsets.UTF_8)));
		return query.toString();
	}

	private static void append(final StringBuilder query, final String name, final String value)
	{
		if (value != null && !value.isEmpty())
			query.append('&').append(name).append('=').append(value);
	}

	/** @return true if the response named a subscription */
	@Override
	public boolean processResult(final String body, final Map<String, List<String>> headers)
	{
		Map<SubscriptionResultFields, String> ids = extension.getSubscriptionResults(body, headers);
		authToken = new AuthenticationToken(ids.get(SubscriptionResultFields.SESSION_ID),
			ids.get(SubscriptionResultFields.SUBSCRIPTION_ID));
		if (logger.isDebugEnabled())
			logger.debug("%s : opened %s", providerName, authToken);
		return authToken.isSubscriptionIdValid();
	}

	public AuthenticationToken getAuthenticationToken()
	{
		return authToken;
	}
}
