/*
 * Base exception for the LEA source; it adds no behaviour of its own, and each constructor
 * forwards code, subcode, reason and cause unchanged to the matching SourceException constructor.
 */
package com.ixnotor.semsources.sources.LEA;

import com.ixnotor.semsources.sources.base.SourceException;

/**
 * LEA source exception.
 *
 */
public class LEAException extends SourceException
{
	/**
	 * A fixed version ID keeps serialized forms compatible.
	 */
	static final long serialVersionUID = -1L;

    public LEAException()
    {
        super();
    }

	public LEAException(String _strCode)
	{
		super(_strCode);
	}

	public LEAException(String _strCode, String _strSubcode, String _strReason)
	{
		super(_strCode, _strSubcode, _strReason);
	}

    public LEAException(String _strCode, String _strSubcode, String _strReason, Throwable cause)
    {
        super(_strCode,_strSubcode,_strReason, cause );
    }

    public LEAException(Throwable cause)
    {
        super(cause);
    }
}
