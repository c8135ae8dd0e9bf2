/*
 * Carries the two ids an opened subscription returns; OpenSubscription builds one from the
 * extension's parsed response.
 */
package com.ixnotor.semsources.sources.SDEE.commands;

/** The session and subscription ids that an open subscription hands back. */
public class AuthenticationToken
{
	private final String sessionId;
	private final String subscriptionId;

	public AuthenticationToken(final String sessionId, final String subscriptionId)
	{
		this.sessionId = sessionId;
		this.subscriptionId = subscriptionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public String getSubscriptionId()
	{
		return subscriptionId;
	}

	public boolean isSessionIdValid()
	{
		return sessionId != null && !sessionId.isEmpty();
	}

	/**
	 * OpenSubscription.processResult returns this, so an open succeeds only with a non-empty
	 * subscription id, whatever the session id.
	 */
	public boolean isSubscriptionIdValid()
	{
		return subscriptionId != null && !subscriptionId.isEmpty();
	}

	@Override
	public String toString()
	{
		return "AuthenticationToken [sessionId=" + sessionId + ", subscriptionId=" + subscriptionId + "]";
	}
}
