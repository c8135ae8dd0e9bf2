/*
 * Short codes that the UDP multiline syslog delegate passes to the session context with each
 * validation message.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.error;

public class ErrorCodeUDPMultilineSyslog {
  public final static short PORT_OUT_OF_BOUNDS = 29141;
  public final static short REGEX_NOT_EMPTY = 29144;
  public final static short REGEX_TOO_LONG = 29145;
  public final static short REGEX_NOT_VALID = 29146;
  public final static short REGEX_NO_CAPTURE = 29147;
}
