package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;

/**
 * Objects of this class have their messages embellished by looking up WMI error codes in
 * the form of texts, which hopefully makes for a better explanation of the error.
 */
public class WmiWrapperException extends DComWrapperException
{
	private static final long serialVersionUID = 3869727125281420564L;

	/**
	 * No lookup is done without a cause; the message is used as given.
	 */
	public WmiWrapperException(String msg)
	{
		super(msg);
	}

	public WmiWrapperException(String msg, Throwable cause)
	{
		super(makeMessageFromCause(msg, cause), cause);
	}

	/**
	 * If the cause yields no known WMI error, the caller's message is returned unchanged.
	 * Otherwise the WMI text is appended in brackets.
	 */
	private static String makeMessageFromCause(String msg, Throwable cause)
	{
		String wmiErr = WmiErrorCodeLookup.getMessageForCode(findHResult(cause));
		return (null == wmiErr) ? msg : (msg + "  - Wmi Error [" + wmiErr + "]");
	}
}
