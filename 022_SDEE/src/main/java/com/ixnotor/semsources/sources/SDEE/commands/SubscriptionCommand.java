package com.ixnotor.semsources.sources.SDEE.commands;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;

import java.util.List;
import java.util.Map;

/**
 * What the subscription commands share: the query "action=<action>", the token and provider they
 * act for, and the extension that built the query (used again to read the result).
 */
abstract class SubscriptionCommand implements ICommand
{
	protected final ILogger logger = LoggerFactory.getLogger(getClass());
	protected AuthenticationToken authToken;
	protected String providerName;
	protected ISDEEProviderExtension extension;

	/** @return the SDEE action of this command */
	protected abstract String action();

	public void setAuthenticationToken(final AuthenticationToken token)
	{
		authToken = token;
	}

	public void setProviderName(final String name)
	{
		providerName = name;
	}

	@Override
	public String buildCommand(final ISDEEProviderExtension ext)
	{
		extension = ext;
		return "action=" + action();
	}

	/**
	 * Reads the device's response to this command (faults are looked for by the caller).
	 * @return true if the response was taken
	 * @throws SDEEException if the response cannot be read
	 */
	public boolean processResult(final String body, final Map<String, List<String>> headers) throws SDEEException
	{
		if (logger.isDebugEnabled())
			logger.debug("%s : %s done for %s", providerName, action(), authToken);
		return true;
	}
}
