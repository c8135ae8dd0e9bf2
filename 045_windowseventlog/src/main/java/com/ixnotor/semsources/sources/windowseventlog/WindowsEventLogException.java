package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.base.SourceException;

/**
* The WindowsEventLogException class represents "WindowsEventLog Event Source".
*/
public class WindowsEventLogException extends SourceException {
   /**
    * Keep this fixed so serialized instances stay readable across builds of this class.
    */
   private static final long serialVersionUID = -4140101763303019376L;
/**
* No-args constructor.
*/
public WindowsEventLogException() {
}
/**
* Constructor that takes the code for this exception.
* @param _strCode The error code for this exception.
*/
public WindowsEventLogException(String _strCode) {
// Each constructor passes its arguments straight to SourceException without changing them.
super(_strCode);
}
/**
* Constructor that takes the code, subcode, and reason
* strings for this exception.
* @param _strCode The error code for this exception.
* @param _strSubcode The error subcode for this exception.
* @param _strReason The error reason for this exception.
*/
public WindowsEventLogException
(String _strCode, String _strSubcode, String _strReason) {
super(_strCode, _strSubcode, _strReason);
}
/**
* Constructor that takes the code, subcode, reason,
* and cause for this exception.
* @param _strCode The error code for this exception.
* @param _strSubcode The error subcode for this exception.
* @param _strReason The error reason for this exception.
* @param cause The Throwable cause for this exception.
*/
public WindowsEventLogException
(String _strCode, String _strSubcode, String _strReason, Throwable cause) {
super(_strCode, _strSubcode, _strReason, cause);
}
/**
* Constructor that super-cedes the incoming exception
* @param cause The Throwable cause for this exception.
*/
public WindowsEventLogException(Throwable cause) {
   // Wraps an existing exception as the cause, without adding a code, subcode or reason.
   super(cause);
}
}
