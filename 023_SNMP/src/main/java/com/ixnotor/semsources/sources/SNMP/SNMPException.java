package com.ixnotor.semsources.sources.SNMP;

import com.ixnotor.semsources.sources.base.SourceException;

/**
 * Extension to the semsources SourceException for SNMP-specific problems
 */
public class SNMPException extends SourceException
{
  static final long serialVersionUID = -1;
  
  private String strAddress = null;
  
  /**
   * Constructor
   */
  public SNMPException()
  {
    super();
  }
  
  /**
   * Constructor
   */
  public SNMPException(String _strCode)
  {
    super(_strCode);
  }
  
  /**
   * Constructs new SNMPException instance.
   * @param  _strCode          exception code
   * @param  _strSubcode       exception subcode
   * @param  _strMessage       exception comment
   */
  public SNMPException( String _strCode, String _strSubcode, String _strMessage )
  {
    super( _strCode, _strSubcode, _strMessage );
    this.strAddress = _strSubcode;
  }
  
  /**
   * Constructs new SNMPException instance.
   * @param  _strCode          exception code
   * @param  _strSubcode       exception subcode
   * @param  _strMessage       exception comment
   * @param  cause             related Throwable instance
   */
  public SNMPException( String _strCode, String _strSubcode, String _strMessage, Throwable cause )
  {
    super( _strCode, _strSubcode, _strMessage, cause );
    this.strAddress = _strSubcode;
  }
  
  /**
   * Constructor
   */
  public SNMPException(Throwable cause)
  {
    super(cause);
  }
  
  /**
   * Get the address associated with the exception.
   * @return the address associated with the exception.
   */
  public String getAddress()
  {
    return strAddress;
  }
}
