/*
 * Names the status categories tracked per host, each carrying a display label, and holds fixed
 * message texts used with those categories.
 */
package com.ixnotor.semsources.sources.windowseventlog.status;

public enum ProviderSystemStatusLineItem
{
  NONE("Unknown"),
  AUTHENTICATION_STATUS("Authentication Status"),
  EVENT_COLLECTION_STATUS("Event Collection Status"),
  CONNECTION_STATUS("Connection Status");
  
  /**
   * Message texts for the categories above, such as MSG_CONNECTED alongside CONNECTION_STATUS.
   */
  public static final String MSG_AUTH_STATUS_SUCCESS = "Successful";
  public static final String MSG_AUTH_STATUS_FAIL = "Auth Failed";
  public static final String MSG_AUTH_STATUS_PENDING = "Auth Pending";
  public static final String MSG_COLLECTION_STATUS_COLLECTING_EVENTS = "Collecting events";
  public static final String MSG_COLLECTION_STATUS_NOT_COLLECTING = "Not collecting events";
  public static final String MSG_COLLECTION_STATUS_POST_COLLECTION_ERROR = "Problem gathering/parsing events";
  public static final String MSG_CONNECTED = "Connected";
  public static final String MSG_NOT_CONNECTED = "Not Connected";
  public static final String MSG_CONNECT_FAILED = "Connect Failed";
  public static final String MSG_CONNECTING = "Connecting";      

  private String strText;

  ProviderSystemStatusLineItem(String _strText)
  {
    strText = _strText;
  }

  public String getText()
  {
    return strText;
  }
  
  /**
   * Reverse lookup by exact, case-sensitive label, where an unmatched or null label yields NONE;
   * for example "Connection Status" gives CONNECTION_STATUS, while "connection status" gives NONE.
   */
  public static ProviderSystemStatusLineItem getType(String _strText)
  {
    for(ProviderSystemStatusLineItem theItem : values())
    {
      if( theItem.getText().equals(_strText) )
        return theItem;
    }
    return NONE;
  }  
}
