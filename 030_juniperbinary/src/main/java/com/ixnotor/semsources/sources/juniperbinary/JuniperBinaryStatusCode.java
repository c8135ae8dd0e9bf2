/*
 * Pairs each collector status with its display text and turns a text back into its status.
 */
package com.ixnotor.semsources.sources.juniperbinary;

public enum JuniperBinaryStatusCode
{
	NONE(""),
	UNKNOWN_ERROR("Unknown Error"),
	RECONNECTING("Reconnecting"),
	LISTENING("Listening for Events"),
	INVALID_XML_TEMPLATE("Invalid XML Template"),
	NOT_CONNECTED("Not connected");

	private String strText;

	private JuniperBinaryStatusCode(String _strText)
	{
		strText = _strText;
	}

	public String getText()
	{
		return strText;
	}

	public static JuniperBinaryStatusCode getType(String _strText)
	{
		for(JuniperBinaryStatusCode theItem : values())
		{
			if(theItem.getText().equals(_strText))
			{
				return theItem;
			}
		}
		// Matching is exact and case-sensitive, so any unmatched text, including null, falls back
		// to UNKNOWN_ERROR.
		return UNKNOWN_ERROR;
	}

}
