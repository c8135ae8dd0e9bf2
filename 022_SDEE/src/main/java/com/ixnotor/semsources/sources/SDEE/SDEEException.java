/*
 * Gives SDEE errors their own SourceException subtype, and every constructor passes its arguments
 * unchanged to the base class. SDEEUtil builds the code/subcode/reason form from a fault element,
 * and SDEEProvider throws it for a bad connection URL.
 */
package com.ixnotor.semsources.sources.SDEE;

import com.ixnotor.semsources.sources.base.SourceException;

public class SDEEException extends SourceException
{
  static final long serialVersionUID = -1L;

  public SDEEException()
  {
    super();
  }

  public SDEEException(String _strCode)
  {
    super(_strCode);
  }

  public SDEEException(String _strCode, String _strSubcode, String _strReason)
  {
    super(_strCode, _strSubcode, _strReason);
  }

  public SDEEException(String _strCode, String _strSubcode, String _strReason,
    Throwable cause)
  {
    super(_strCode, _strSubcode, _strReason, cause);
  }

  public SDEEException(Throwable cause)
  {
    super(cause);
  }

}
