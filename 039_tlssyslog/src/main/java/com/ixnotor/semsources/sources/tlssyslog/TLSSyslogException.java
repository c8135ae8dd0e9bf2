package com.ixnotor.semsources.sources.tlssyslog;

/**
 * Generic exception used to capture any TLS syslog-specific error condition that may arise during the boot sequence.
 * 
 */
public class TLSSyslogException extends Exception {
  
  static final long serialVersionUID = -1;

  public TLSSyslogException() {
  }

  public TLSSyslogException(String _msg, Throwable _cause) {
    super(_msg, _cause);
  }

  public TLSSyslogException(String _msg) {
    super(_msg);
  }
  
  public TLSSyslogException(Throwable _cause) {
    super(_cause);
  }

}
