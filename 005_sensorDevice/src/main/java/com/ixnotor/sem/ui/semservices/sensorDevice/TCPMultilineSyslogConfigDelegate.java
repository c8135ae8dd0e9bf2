/*
 * Provides the form definition, default values and validation for a TCP multiline syslog source.
 * It holds a fixed list of seven parameters: the port, a formatter option, start and end patterns,
 * and three hidden limits. Defaults are written into the form's value map. Validation records its
 * errors on the session context. It first range-checks the port, and only a valid port is then
 * checked against the database for another configuration that uses the same value. It then
 * requires at least one of the start and end patterns and checks each given pattern for length and
 * regex syntax. The formatter dropdown is filled from the event formatter enum through a request
 * attribute whose name matches the option parameter's collection key.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTCPMultilineSyslog.PC_TCP_MULTILINE_SYSLOG_INVALID_END_REGEX;
import static com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTCPMultilineSyslog.PC_TCP_MULTILINE_SYSLOG_INVALID_START_REGEX;
import static com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTCPMultilineSyslog.PC_TCP_MULTILINE_SYSLOG_NO_REGEX;
import static com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTCPMultilineSyslog.PC_TCP_MULTILINE_SYSLOG_PORT_INVALID;
import static com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTCPMultilineSyslog.PC_TCP_MULTILINE_SYSLOG_PORT_IN_USE;
import static com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTCPMultilineSyslog.PC_TCP_MULTILINE_SYSLOG_PORT_IN_USE_UNKNOWN;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.semsources.sources.tcpmultilinesyslog.ITCPMultilineSyslogConfigKeys;
import com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter.EventFormatterType;
import com.ixnotor.uiframeworks.uiitems.Option;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TCPMultilineSyslogConfigDelegate implements IProtocolConfigDelegate, ITCPMultilineSyslogConfigKeys {

	/**
	 * Used for a new form, which has no saved rows of its own to exclude, so any stored row with
	 * this port value counts as a clash.
	 */
	private final String PORT_IN_USE_QUERY_NEW_OBJECT =
			"SELECT spcp.* " +
					"FROM sensorprotocolconfigparameters spcp JOIN " +
					"sensorprotocolconfig spc ON spcp.sensorprotocolconfigid = spc.id " +
					"JOIN sensordevice sd ON sd.spconfig = spc.id " +
					"WHERE sd.eccomponentid != -1 " +
					"AND spc.spid = 23 " +
					"AND spcp.name = 'tcpMultilinePort' " +
					"AND spcp.value = ?";

	/**
	 * Used for an existing configuration: the second placeholder excludes that configuration's own
	 * rows, so saving it again with an unchanged port does not report the port as in use.
	 */
	private final String PORT_IN_USE_QUERY =
			"SELECT spcp.* " +
					"FROM sensorprotocolconfigparameters spcp JOIN " +
					"sensorprotocolconfig spc ON spcp.sensorprotocolconfigid = spc.id " +
					"JOIN sensordevice sd ON sd.spconfig = spc.id " +
					"WHERE sd.eccomponentid != -1 " +
					"AND spc.spid = 23 " +
					"AND spcp.name = 'tcpMultilinePort' " +
					"AND spcp.value = ? AND spcp.sensorprotocolconfigid != ?";

	private static final ILogger logger = FrameworksContext.getInstance().getLogger(TCPMultilineSyslogConfigDelegate.class);

	/**
	 * Built once when the class loads and shared by every instance; the order of the adds below is
	 * the order getParams returns.
	 */
	private static ArrayList<Param> params = null;

	static {

		params = new ArrayList<Param>();
		params.add(new Param(
				Param.ParamType.TEXT,
				"tcpMultilinePort",
				"jsp.eventviewer.TCPMultilineSyslogConfig.tcpMultilinePort"
				));
		// The fourth argument names the request attribute that populateCollections sets, so the
		// two strings must stay equal.
		params.add(new Param(
				Param.ParamType.OPTION,
				"eventFormatter",
				"jsp.eventviewer.TCPMultilineSyslogConfig.eventFormatter",
				"eventFormatterOptions"
				));
		params.add(new Param(
				Param.ParamType.TEXT,
				"startRegex",
				"jsp.eventviewer.TCPMultilineSyslogConfig.startRegex"
				));
		params.add(new Param(
				Param.ParamType.TEXT,
				"endRegex",
				"jsp.eventviewer.TCPMultilineSyslogConfig.endRegex"
				));
		// Hidden parameters have an empty label key; their values come from setDefaults.
		params.add(new Param(
				Param.ParamType.HIDDEN,
				"maxPayloadSize",
				""
				));
		params.add(new Param(
				Param.ParamType.HIDDEN,
				"maxConnections",
				""
				));
		params.add(new Param(
				Param.ParamType.HIDDEN,
				"socketIdleTimeout",
				""
				));
	}

	@Override
	public List<Param> getParams() {
		return params;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void validate(SensorDeviceForm sensorDevice) throws Exception {

		ISessionContext ctx = sensorDevice.getSessionContext();
		String tcpMultilinePort = sensorDevice.getString("tcpMultilinePort");

		// 1 - Check that we have a valid port
		boolean valid = ValidatorUtils.validatePort(
				tcpMultilinePort,
				PC_TCP_MULTILINE_SYSLOG_PORT_INVALID,
				"Listen Port must be an integer between 1 and 65535",
				ctx
				);

		// The lookup runs only for a port that passed the range check, so a malformed port gives
		// one error rather than two.
		if (valid) {

			// 2 - Check if port we are using is already in use
			Connection connection = null;
			PreparedStatement ps = null;
			ResultSet rs = null;

			try {

				connection = ctx.getHibernateSession().connection();

				if (sensorDevice.isNewObject()) {
					ps = connection.prepareStatement(PORT_IN_USE_QUERY_NEW_OBJECT);
					ps.setString(1, tcpMultilinePort);
				} else {
					ps = connection.prepareStatement(PORT_IN_USE_QUERY);
					ps.setString(1, tcpMultilinePort);
					// The protocol config id arrives as a string; a non-numeric value throws
					// NumberFormatException, which the catch below reports as the "unable to
					// verify" error.
					ps.setLong(2, Long.parseLong(sensorDevice.getProtocolConfigId()));
				}

				rs = ps.executeQuery();

				// One matching row is enough to report the clash.
				if (rs.next()) {
					ctx.createErrorMessage(
							PC_TCP_MULTILINE_SYSLOG_PORT_IN_USE,
							"There is already a TCP Multiline Syslog listener using that port"
							);
				}

			} catch (Exception e) {
				// Any failure in the lookup is logged and turned into the PORT_IN_USE_UNKNOWN
				// error instead of propagating out of validate.
				logger.error(
						"Unable to check ports currently in use by TCPMultilineSyslog log sources",
						e
						);
				ctx.createErrorMessage(
						PC_TCP_MULTILINE_SYSLOG_PORT_IN_USE_UNKNOWN,
						"Unable to verify that specified Listen Port is available, try again"
						);
			} finally {
				Utils.closeQuietly(rs);
				Utils.closeQuietly(ps);
			}
		}

		// 3 - Check that at least one of eventStartPattern , eventEndPattern is set, and if
		// it is, it is a valid regex not exceeding 255 characters.
		String eventStartPattern = sensorDevice.getString("startRegex");
		String eventEndPattern = sensorDevice.getString("endRegex");

		// Null and empty are treated alike, but a whitespace-only pattern counts as set and goes
		// on to the regex checks.
		if ((eventStartPattern == null || eventStartPattern.equals("")) &&
				(eventEndPattern == null || eventEndPattern.equals(""))) {
			ctx.createErrorMessage(
					PC_TCP_MULTILINE_SYSLOG_NO_REGEX,
					"At least one of Event Start Pattern and Event End Pattern must be specified"
					);
		} else {

			if (eventStartPattern != null && !eventStartPattern.equals("")) {
				// The length check and the regex check can both record an error under the same
				// code and text, so a pattern that is too long and also invalid can produce two
				// identical messages.
				ValidatorUtils.validateStringMaxLength(
						eventStartPattern,
						255,
						PC_TCP_MULTILINE_SYSLOG_INVALID_START_REGEX,
						"Event Start Pattern must be a valid regular expression and must not exceed 255 characters",
						ctx
						);

				boolean result = ValidatorUtils.validateRegularExpression(eventStartPattern);

				if (!result) {
					ctx.createErrorMessage(
							PC_TCP_MULTILINE_SYSLOG_INVALID_START_REGEX,
							"Event Start Pattern must be a valid regular expression and must not exceed 255 characters"
							);
				}
			}

			// Checked independently of the start pattern, so both patterns can report errors in
			// the same pass.
			if (eventEndPattern != null && !eventEndPattern.equals("")) {
				ValidatorUtils.validateStringMaxLength(
						eventEndPattern,
						255,
						PC_TCP_MULTILINE_SYSLOG_INVALID_END_REGEX,
						"Event End Pattern must be a valid regular expression and must not exceed 255 characters",
						ctx
						);

				boolean result = ValidatorUtils.validateRegularExpression(eventEndPattern);

				if (!result) {
					ctx.createErrorMessage(
							PC_TCP_MULTILINE_SYSLOG_INVALID_END_REGEX,
							"Event End Pattern must be a valid regular expression and must not exceed 255 characters"
							);
				}
			}
		}
	}

	/**
	 * Sets the default listen port, event formatter and the hidden payload,
	 * connection and idle timeout limits.
	 */
	@Override
	public void setDefaults(SensorDeviceForm sensorDevice) throws Exception {

		// Every default is stored as a string; for example, 10240 becomes "10240" and 900L becomes
		// "900".
		sensorDevice.getValues().put(
				"tcpMultilinePort",
				"12468"
				);

		// This default is one of the dropdown choices only if it equals the getName() of some
		// EventFormatterType, because those names are the option values.
		sensorDevice.getValues().put(
				"eventFormatter",
				"No Formatting"
				);

		sensorDevice.getValues().put(
				"maxPayloadSize",
				Integer.toString(10240)
				);

		sensorDevice.getValues().put(
				"maxConnections",
				Integer.toString(50)
				);

		sensorDevice.getValues().put(
				"socketIdleTimeout",
				Long.toString(900L)
				);
	}

	@Override
	public void populateCollections(HttpServletRequest request) {
		// The attribute name must equal the collection key given to the eventFormatter parameter.
		request.setAttribute("eventFormatterOptions", getEventFormatterOptions());
	}

	@Override
	public String getOnload() {
		return null;
	}

	@Override
	public String getJavaScript() {
		return null;
	}

	public static Collection<Option> getEventFormatterOptions() {
		Collection<Option> options = new ArrayList<Option>();

		// Each option uses the formatter's name as both its label and its value, in enum
		// declaration order.
		for (int i = 0; i < EventFormatterType.values().length; i++) {
			options.add(new Option(
					EventFormatterType.values()[i].getName(),
					EventFormatterType.values()[i].getName()
					));
		}

		return options;
	}
}
