/*
 * Describes and checks the settings form for a UDP multiline syslog sensor source. A static
 * parameter list tells the form which fields to show. setDefaults fills in the port and the two
 * hidden map limits. validate then reads the submitted values back from the same form and records
 * each problem it finds as an error message on the form's session context.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeUDPMultilineSyslog;
import com.ixnotor.semsources.sources.udpmultilinesyslog.IUDPMultilineSyslogConfigKeys;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UDPMultilineSyslogConfigDelegate implements IProtocolConfigDelegate, IUDPMultilineSyslogConfigKeys {

  /**
   * Built once when the class loads, and every getParams call returns this same list instance. The
   * hidden map limits get values only from setDefaults and are not checked by validate.
   */
  private static ArrayList<Param> params = null;

  static {
    params = new ArrayList<Param>();
    params.add(new Param(Param.ParamType.TEXT, "listenPort", "jsp.eventviewer.UDPMultilineSyslogConfig.listenPort"));
    params.add(new Param(Param.ParamType.TEXT, "messageIdRegex", "jsp.eventviewer.UDPMultilineSyslogConfig.messageIdRegex"));
    params.add(new Param(Param.ParamType.HIDDEN, "mapSizeLimit", "jsp.eventviewer.UDPMultilineSyslogConfig.mapSizeLimit"));
    params.add(new Param(Param.ParamType.HIDDEN, "mapTimeLimit", "jsp.eventviewer.UDPMultilineSyslogConfig.mapTimeLimit"));
  }

  public void validate(SensorDeviceForm sdf) throws Exception {

    ISessionContext context = sdf.getSessionContext();

    // validate the listen port
    ValidatorUtils.validatePort(
      sdf.getString("listenPort"),
      ErrorCodeUDPMultilineSyslog.PORT_OUT_OF_BOUNDS,
      "Listen Port must be an integer between 1 and 65535",
      context
    );

    // validate the message ID regex
    String regex = sdf.getString("messageIdRegex");
    ValidatorUtils.validateStringNotEmpty(
      regex,
      ErrorCodeUDPMultilineSyslog.REGEX_NOT_EMPTY,
      "Message ID Regex must not be empty",
      context
    );
    ValidatorUtils.validateStringMaxLength(
      regex,
      255,
      ErrorCodeUDPMultilineSyslog.REGEX_TOO_LONG,
      "Message ID Regex must not exceed 255 characters",
      context
    );
    boolean validRegex = ValidatorUtils.validateRegularExpression(regex);
    // A null regex skips the capture check and falls to the else branch, so it also gets the
    // not-valid message.
    if (validRegex && regex != null) {
      // make sure that the regex contains at least one capture group
      int pos = 0;
      // Only looks for a '(' and some ')' after it. For id=(\d+), pos is 3 and a ')' follows, so
      // no error is added.
      if ((pos=regex.indexOf('(')) >= 0 && regex.indexOf(')', pos) >= 0) {
          // regex contains a capture group
      }
      else {
        context.createErrorMessage(
          ErrorCodeUDPMultilineSyslog.REGEX_NO_CAPTURE,
          "Message ID Regex must contain a capture group"
        );
      }
    }
    else {
      context.createErrorMessage(
        ErrorCodeUDPMultilineSyslog.REGEX_NOT_VALID,
        "Message ID Regex must be a valid regular expression"
      );
    }
  }

  public void setDefaults(SensorDeviceForm sdf) throws Exception {
    // No default is set for messageIdRegex, so a form left at its defaults has no regex for
    // validate to accept.
    sdf.getValues().put("listenPort", String.valueOf(517));
    sdf.getValues().put("mapSizeLimit", String.valueOf(100));
    sdf.getValues().put("mapTimeLimit", String.valueOf(10000));
  }

  public void populateCollections(HttpServletRequest req) {
    // No collections are populated
  }

  public String getJavaScript() {
    return null;
  }

  public String getOnload() {
    return null;
  }

  public List<Param> getParams() {
    return params;
  }
}
