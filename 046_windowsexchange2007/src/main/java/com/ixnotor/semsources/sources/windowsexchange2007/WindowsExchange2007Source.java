/*
 * Plugs Exchange 2007 log reading into the SMB tail source. createProvider supplies the provider
 * that builds the tailers.
 */
package com.ixnotor.semsources.sources.windowsexchange2007;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.smbtail.SmbTailSource;

/**
 * Reads Windows Exchange 2007 logs 
 */
public class WindowsExchange2007Source extends SmbTailSource 
{
	/**
	 * Serves as both display text and protocol name here, and the provider's getProtocolName
	 * returns it too.
	 */
	public static final String DISPLAY_TEXT = "WindowsExchange2007Protocol";
	
	/**
	 * {@inheritDoc}
	 */
	protected SourceProvider createProvider() 
	{
		return new WindowsExchange2007TailProvider();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDisplayText() 
	{
		return DISPLAY_TEXT;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getProtocolName() 
	{
		return DISPLAY_TEXT;
	}

}
