/*
 * Signals an LEA source failure caused by bad configuration; as a subclass of LEAException it is
 * also caught by handlers for LEAException or SourceException, and each constructor passes its
 * arguments unchanged to LEAException.
 */
package com.ixnotor.semsources.sources.LEA;

/**
 * LEA source exception, from bad configuration.
 *
 */
public class LEAConfigurationException extends LEAException
{
	/**
	 * A fixed value keeps serialized instances readable across recompiles.
	 */
	static final long serialVersionUID = -1L;

    public LEAConfigurationException()
    {
        super();
    }

	public LEAConfigurationException(String _strCode)
	{
		super(_strCode);
	}

	public LEAConfigurationException(String _strCode, String _strSubcode, String _strReason)
	{
		super(_strCode, _strSubcode, _strReason);
	}

    public LEAConfigurationException(String _strCode, String _strSubcode, String _strReason, Throwable cause)
    {
        super(_strCode,_strSubcode,_strReason, cause );
    }

    public LEAConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
