/*
 * Supplies the form fields, starting values and checks for a Windows DHCP sensor device's protocol
 * settings. getParams builds the eleven fields the form holds. setDefaults blanks each of them
 * through that list, then fills starting values from the source's default log type. validate reads
 * the submitted values back and reports each failure against the form's session with an error code
 * and text; it also rewrites FOLDER_PATH, DRIVE_NAME, RECURSIVE and FORCE_FILE_READ in place.
 * populateCollections puts the log type choices on the request.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeWindowsDHCP;
import com.ixnotor.semsources.sources.windowsdhcp.IWindowsDHCPConfigKeys;
import com.ixnotor.semsources.sources.windowsdhcp.WindowsDHCPSource;
import com.ixnotor.uiframeworks.uiitems.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WindowsDHCPConfigDelegate implements IProtocolConfigDelegate,
		IWindowsDHCPConfigKeys {

	private final ILogger logger = FrameworksContext.getInstance().getLogger(
			WindowsDHCPConfigDelegate.class);

	/**
	 * Holds the list from the latest getParams call; each call replaces it with a new list.
	 */
	private ArrayList<IProtocolConfigDelegate.Param> params = null;

	@Override
	public String getJavaScript() {
		return "";
	}

	@Override
	public String getOnload() {
		return "";
	}

	@Override
	public List<IProtocolConfigDelegate.Param> getParams() {

		// Built afresh in this fixed order on every call. The second argument becomes paramName,
		// the key that blankFields writes and validate reads back from the form's values.
		this.params = new ArrayList<IProtocolConfigDelegate.Param>();

		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.TEXT,
						"SERVER_ADDRESS",
						"jsp.eventviewer.WindowsDHCPProtocol.serverAddress"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.TEXT,
						"DOMAIN", "jsp.eventviewer.WindowsDHCPProtocol.domain"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.TEXT,
						"USERNAME",
						"jsp.eventviewer.WindowsDHCPProtocol.username"));
		// Both password entries are PASSWORD fields; validate requires them to be equal.
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.PASSWORD,
						"PASSWORD",
						"jsp.eventviewer.WindowsDHCPProtocol.password"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.PASSWORD,
						"PASSWORD_CONFIRM",
						"jsp.eventviewer.WindowsDHCPProtocol.passwordConfirm"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.TEXT,
						"FOLDER_PATH",
						"jsp.eventviewer.WindowsDHCPProtocol.folderPath"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.TEXT,
						"FILE_PATTERN",
						"jsp.eventviewer.WindowsDHCPProtocol.filePattern"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.BOOLEAN,
						"RECURSIVE",
						"jsp.eventviewer.WindowsDHCPProtocol.recursive"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.TEXT,
						"REFRESH_SECONDS",
						"jsp.eventviewer.WindowsDHCPProtocol.refreshSeconds"));
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.TEXT,
						"THROTTLE_EPS",
						"jsp.eventviewer.WindowsDHCPProtocol.throttleEps"));
		// Hidden field that validate joins onto FOLDER_PATH and then clears.
		this.params
				.add(new IProtocolConfigDelegate.Param(
						IProtocolConfigDelegate.Param.ParamType.HIDDEN,
						"DRIVE_NAME",
						"jsp.eventviewer.WindowsDHCPProtocol.driveName"));
		return this.params;
	}

	/**
	 * Stores one option per WindowsDHCPSource.LogType constant under the request attribute
	 * "logTypeOptions".
	 */
	public void populateCollections(HttpServletRequest request) {

		request.setAttribute("logTypeOptions", getLogTypeOptions());
		if (logger.isDebugEnabled())
			logger.debug("populateCollections returning ");

	}

	/**
	 * Sets every declared field to "", so fields given no default afterwards hold an empty string
	 * rather than a leftover value. Keys outside the param list, such as FORCE_FILE_READ, are not
	 * touched.
	 */
	private void blankFields(SensorDeviceForm sensorDevice) {

		for (IProtocolConfigDelegate.Param param : getParams()) {
			sensorDevice.getValues().put(param.paramName, "");
		}
	}

	/**
	 * Blanking runs first so the defaults written next are not overwritten. FORCE_FILE_READ is not
	 * a declared param, so it gets a value only here or in validate.
	 */
	public void setDefaults(SensorDeviceForm sensorDevice) throws Exception {

		blankFields(sensorDevice);
		sensorDevice.getValues().put("FILE_PATTERN",
				WindowsDHCPSource.LogType.Default.getFileSelector()
						.getPattern());
		sensorDevice.getValues().put("RECURSIVE", "false");
		sensorDevice.getValues().put("FORCE_FILE_READ", "true");
		// Both numbers sit at the lower bounds validate enforces: 10 for refresh (10-3600) and 100
		// for throttle (100-20000).
		sensorDevice.getValues().put("REFRESH_SECONDS", "10");
		sensorDevice.getValues().put("THROTTLE_EPS", "100");
		sensorDevice.getValues().put("FOLDER_PATH",
				WindowsDHCPSource.LogType.Default.getDefaultFolderPath());

		if (logger.isDebugEnabled())
			logger.debug("setDefaults returning ");
	}

	/**
	 * Runs each field's checks in turn. Only refresh and throttle stop early once a check fails,
	 * so one form can collect several errors, even several for the same field.
	 */
	public void validate(SensorDeviceForm sensorDevice) throws Exception {

		ISessionContext session = sensorDevice.getSessionContext();

		// verify that the username is not empty and not too long
		String username = sensorDevice.getString("USERNAME");

		ValidatorUtils.validateStringNotEmpty(username,
				ErrorCodeWindowsDHCP.PC_DHCP_USERNAME,
				"Username must not be empty and not exceed 255 characters",
				session);
		ValidatorUtils.validateStringMaxLength(username, 255,
				ErrorCodeWindowsDHCP.PC_DHCP_USERNAME,
				"Username must not be empty and not exceed 255 characters",
				session);

		// verify that the password is not empty and not too long
		String password = sensorDevice.getString("PASSWORD");

		ValidatorUtils.validateStringNotEmpty(password,
				ErrorCodeWindowsDHCP.PC_DHCP_PASSWORD,
				"Password must not be empty and not exceed 100 characters",
				session);
		ValidatorUtils.validateStringMaxLength(password, 100,
				ErrorCodeWindowsDHCP.PC_DHCP_PASSWORD,
				"Password must not be empty and not exceed 100 characters",
				session);

		// verify that the password and confirm password match
		String passwordConfirm = sensorDevice.getString("PASSWORD_CONFIRM");
		// A null password never matches, and a non-null password fails against a null confirmation
		// because equals(null) is false.
		boolean passwordsMatch = (password != null && password
				.equals(passwordConfirm));
		if (!passwordsMatch) {
			session.createErrorMessage(
					ErrorCodeWindowsDHCP.PC_DHCP_PASSWORD_CONFIRM,
					"Confirm Password must match Password exactly");
		}

		// verify that the domain does not exceed the length limit
		String domain = sensorDevice.getString("DOMAIN");
		ValidatorUtils.validateStringMaxLength(domain, 255,
				ErrorCodeWindowsDHCP.PC_DHCP_DOMAIN,
				"Domain must not exceed 255 characters", session);

		// if drive is populated, set folder path to be drive$/path
		String drive = sensorDevice.getString("DRIVE_NAME");
		String folderPath = sensorDevice.getString("FOLDER_PATH");
		// A non-blank drive is joined to the folder as drive$/path, e.g. drive "C" and folder
		// "dhcp" give "C$/dhcp". A null folder is left null. The drive is cleared so that
		// validating the same form again does not prefix it twice.
		if (drive != null && !drive.trim().equals("") && folderPath != null) {
			sensorDevice.getValues().put("DRIVE_NAME", "");
			folderPath = String.format("%s$/%s", drive, folderPath);
		}
		// verify that the folder path is not empty and not too long
		ValidatorUtils
				.validateStringNotEmpty(folderPath,
						ErrorCodeWindowsDHCP.PC_DHCP_FOLDER_PATH,
						"Folder Path must not be empty and not exceed 255 characters",
						session);
		// The limit applies to the joined path, so a drive adds its length plus two characters.
		// Drive "D" with a 253-character folder gives 256 and fails.
		ValidatorUtils
				.validateStringMaxLength(folderPath, 255,
						ErrorCodeWindowsDHCP.PC_DHCP_FOLDER_PATH,
						"Folder Path must not be empty and not exceed 255 characters",
						session);
		// The joined path replaces the submitted folder, so the stored value already carries the
		// drive prefix.
		sensorDevice.getValues().put("FOLDER_PATH", folderPath);

		// verify that the file pattern is not empty and not too long
		String filePattern = sensorDevice.getString("FILE_PATTERN");
		ValidatorUtils
				.validateStringNotEmpty(filePattern,
						ErrorCodeWindowsDHCP.PC_DHCP_FILE_PATTERN,
						"File Pattern must not be empty and not exceed 255 characters",
						session);
		ValidatorUtils.validateStringMaxLength(filePattern, 255,
				ErrorCodeWindowsDHCP.PC_DHCP_FILE_PATTERN,
				"File Pattern must not be empty and not exceed 255 characters",
				session);

		// verify that the file pattern is a valid regular expression
		boolean validRegex = ValidatorUtils
				.validateRegularExpression(filePattern);
		if (!validRegex) {
			session.createErrorMessage(
					ErrorCodeWindowsDHCP.PC_DHCP_FILE_PATTERN_REGEX,
					"File Pattern must be a valid regular expression");
		}

		// verify that the server address is a valid hostname or IPv4 address
		String serverAddress = sensorDevice.getString("SERVER_ADDRESS");
		// The length check uses its own code, separate from the one used for emptiness and format.
		ValidatorUtils.validateStringMaxLength(serverAddress, 255,
				ErrorCodeWindowsDHCP.PC_DHCP_SERVER_ADDRESS_LENGTH,
				"Server Address must not exceed 255 characters", session);
		ValidatorUtils.validateStringNotEmpty(serverAddress,
				ErrorCodeWindowsDHCP.PC_DHCP_SERVER_ADDRESS,
				"Server Address must be a valid hostname or IPv4", session);
		if (ValidatorUtils.isDottedWithDigitAtTheEnd(serverAddress) // a dotted address ending in a digit must be a valid IP
				&& !ValidatorUtils.validateIP(serverAddress)
				|| !ValidatorUtils.validateHostname(serverAddress)) {
			session.createErrorMessage(
					ErrorCodeWindowsDHCP.PC_DHCP_SERVER_ADDRESS,
					"Server Address must be a valid hostname or IPv4");
		}

		// verify that the refresh seconds is an integer between 10-3600
		String refresh = sensorDevice.getString("REFRESH_SECONDS");
		// Each later check runs only if the earlier one passed, so a blank value gets only the
		// emptiness error. "5" passes the first two checks and is then rejected by validateLong
		// against 10-3600.
		boolean valid = ValidatorUtils.validateStringNotEmpty(refresh,
				ErrorCodeWindowsDHCP.PC_DHCP_REFRESH_SECONDS,
				"Polling Interval must be an integer between 10-3600", session);
		if (valid) {
			valid = ValidatorUtils.validateStringMaxLength(refresh, 255,
					ErrorCodeWindowsDHCP.PC_DHCP_REFRESH_SECONDS,
					"Polling Interval must be an integer between 10-3600",
					session);
		}
		if (valid) {
			ValidatorUtils
					.validateLong(
							refresh,
							10L,
							3600L,
							ErrorCodeWindowsDHCP.PC_DHCP_REFRESH_SECONDS,
							"Polling Interval must be an integer between 10-3600",
							session);
		}

		// verify that the throttle eps is an integer between 100-20000
		String eps = sensorDevice.getString("THROTTLE_EPS");
		// Same chain as refresh, nested: emptiness, then length, then the 100-20000 range.
		if (ValidatorUtils.validateStringNotEmpty(eps,
				ErrorCodeWindowsDHCP.PC_DHCP_THROTTLE_EPS,
				"Throttle Events/Sec must be an integer between 100-20000",
				session)) {
			if (ValidatorUtils
					.validateStringMaxLength(
							eps,
							255,
							ErrorCodeWindowsDHCP.PC_DHCP_THROTTLE_EPS,
							"Throttle Events/Sec must be an integer between 100-20000",
							session)) {
				ValidatorUtils
						.validateLong(
								eps,
								100L,
								20000L,
								ErrorCodeWindowsDHCP.PC_DHCP_THROTTLE_EPS,
								"Throttle Events/Sec must be an integer between 100-20000",
								session);
			}
		}

		// default the recursive option to false when it is empty
		String recursive = sensorDevice.getString("RECURSIVE");
		// A missing or blank value is stored as "false" rather than left empty.
		if (recursive == null || "".equals(recursive.trim())) {
			sensorDevice.setValue("RECURSIVE", "false");
		}

		// default the forceFileRead option to false when it is empty
		String forceRead = sensorDevice.getString("FORCE_FILE_READ");
		// FORCE_FILE_READ is not a form field, so a form that never went through setDefaults
		// reaches here without it and gets "false".
		if (forceRead == null || "".equals(forceRead.trim())) {
			sensorDevice.setValue("FORCE_FILE_READ", "false");
		}
	}

	/**
	 * Builds options in the enum's declaration order, passing each constant's display text first
	 * and its toString second. values() returns a new array on each call.
	 */
	private Collection<Option> getLogTypeOptions() {

		Collection<Option> options = new ArrayList<Option>();
		for (int i = 0; i < WindowsDHCPSource.LogType.values().length; i++) {
			options.add(new Option(
					WindowsDHCPSource.LogType.values()[i].getDisplayText(),
					WindowsDHCPSource.LogType.values()[i].toString()));
		}

		return options;
	}
}
