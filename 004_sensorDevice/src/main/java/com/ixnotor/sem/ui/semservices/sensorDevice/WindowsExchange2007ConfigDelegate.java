/*
 * Supplies the configuration form for a sensor device that reads Exchange 2007 SMTP, OWA and
 * message-tracking log folders. getParams declares the fields with their input types and label
 * keys. setDefaults blanks every declared field and then fills in starting values. validate checks
 * the submitted values, reports problems through the form's session context, and also rewrites the
 * form: it folds a non-blank DRIVE_NAME into each non-blank folder path and stores false for blank
 * boolean fields. The form's value map is the state these methods share, and setDefaults relies on
 * getParams for the list of keys to blank.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate.Param.ParamType;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeWindowsExchange2007;
import com.ixnotor.semsources.sources.windowsexchange2007.IWindowsExchange2007ConfigKeys;
import com.ixnotor.semsources.sources.windowsexchange2007.LogType;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WindowsExchange2007ConfigDelegate implements IProtocolConfigDelegate, IWindowsExchange2007ConfigKeys {
	/**
	 * Holds the list built by the latest getParams call; each call replaces it with a new list, so
	 * callers get a fresh list every time.
	 */
	private ArrayList<Param> params = null;
	
	/**
	 * Returns an empty string, as getOnload does, so this form adds no script of its own to the
	 * page.
	 */
	public String getJavaScript()
	{
		return "";
	}

	public String getOnload()
	{
		return "";
	}

	public List<Param> getParams()
	{
		// The order of the adds sets the order of the returned params; DRIVE_NAME is declared
		// HIDDEN rather than TEXT.
		params = new ArrayList<Param>();
		Param target;

		target = new Param(ParamType.TEXT, "SERVER_ADDRESS", "jsp.eventviewer.WindowsExchange2007Protocol.serverAddress");
		params.add(target);
		target = new Param(ParamType.TEXT, "DOMAIN", "jsp.eventviewer.WindowsExchange2007Protocol.domain");
		params.add(target);
		target = new Param(ParamType.TEXT, "USERNAME", "jsp.eventviewer.WindowsExchange2007Protocol.username");
		params.add(target);
		target = new Param(ParamType.PASSWORD, "PASSWORD", "jsp.eventviewer.WindowsExchange2007Protocol.password");
		params.add(target);
		target = new Param(ParamType.PASSWORD, "PASSWORD_CONFIRM", "jsp.eventviewer.WindowsExchange2007Protocol.passwordConfirm");
		params.add(target);
		target = new Param(ParamType.TEXT, "SMTP_FOLDER", "jsp.eventviewer.WindowsExchange2007Protocol.smtpFolderPath");
		params.add(target);
		target = new Param(ParamType.TEXT, "OWA_FOLDER", "jsp.eventviewer.WindowsExchange2007Protocol.owaFolderPath");
		params.add(target);
		target = new Param(ParamType.TEXT, "MSGTRK_FOLDER", "jsp.eventviewer.WindowsExchange2007Protocol.msgtrkFolderPath");
		params.add(target);
		target = new Param(ParamType.TEXT, "FILE_PATTERN", "jsp.eventviewer.WindowsExchange2007Protocol.filePattern");
		params.add(target);
		target = new Param(ParamType.BOOLEAN, "FORCE_FILE_READ", "jsp.eventviewer.WindowsExchange2007Protocol.forceFileRead");
		params.add(target);
		target = new Param(ParamType.BOOLEAN, "RECURSIVE", "jsp.eventviewer.WindowsExchange2007Protocol.recursive");
		params.add(target);
		target = new Param(ParamType.TEXT, "REFRESH_SECONDS", "jsp.eventviewer.WindowsExchange2007Protocol.refreshSeconds");
		params.add(target);
		target = new Param(ParamType.TEXT, "THROTTLE_EPS", "jsp.eventviewer.WindowsExchange2007Protocol.throttleEps");
		params.add(target);
		target = new Param(ParamType.HIDDEN, "DRIVE_NAME", "jsp.eventviewer.WindowsExchange2007Protocol.driveName");
		params.add(target);

		return params;
	}
	
	public void populateCollections(HttpServletRequest request)
	{
		return;
	}
	
	/**
	 * Puts an empty string under every key that getParams declares, so fields without a default,
	 * such as SERVER_ADDRESS, USERNAME, PASSWORD and DRIVE_NAME, start blank instead of keeping an
	 * earlier value.
	 */
	private void blankFields(SensorDeviceForm sensorDevice)
	{
		for (Param param : getParams())
		{
			sensorDevice.getValues().put(param.paramName, "");
		}
	}
	
	public void setDefaults(SensorDeviceForm sensorDevice) throws Exception
	{
		// Blanking must come first, so the puts below overwrite only the keys that have defaults.
		blankFields(sensorDevice);
		// The file pattern default is taken from the SMTP log type alone, although all three
		// folder defaults are set below.
		sensorDevice.getValues().put("FILE_PATTERN", LogType.SMTP.getFileSelector().getPattern());
		sensorDevice.getValues().put("RECURSIVE", "true");
		sensorDevice.getValues().put("FORCE_FILE_READ", "true");
		// The defaults of 10 for REFRESH_SECONDS and 100 for THROTTLE_EPS sit at the lower ends of
		// the ranges that validate checks (10-3600 and 100-20000).
		sensorDevice.getValues().put("REFRESH_SECONDS", "10");
		sensorDevice.getValues().put("SMTP_FOLDER", LogType.SMTP.getDefaultFolderPath());
		sensorDevice.getValues().put("OWA_FOLDER", LogType.OWA.getDefaultFolderPath());
		sensorDevice.getValues().put("MSGTRK_FOLDER", LogType.MSGTRK.getDefaultFolderPath());
		sensorDevice.getValues().put("THROTTLE_EPS", "100");
	}
	
	/**
	 * There is no early return, so one submit can raise several errors; the method also writes
	 * folder paths with the drive folded in, and the boolean defaults, back into the form.
	 */
	public void validate(SensorDeviceForm sensorDevice) throws Exception
	{
		ISessionContext session = sensorDevice.getSessionContext();
		
		String username = sensorDevice.getString("USERNAME");
		ValidatorUtils.validateStringNotEmpty(username, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_USERNAME, "Username must not be empty and not exceed 255 chars", session);
		ValidatorUtils.validateStringMaxLength(username, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_USERNAME, "Username must not be empty and not exceed 255 chars", session);
		
		String password = sensorDevice.getString("PASSWORD");
		ValidatorUtils.validateStringNotEmpty(password, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_PASSWORD, "Password must not be empty and not exceed 100 chars", session);
		ValidatorUtils.validateStringMaxLength(password, 100, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_PASSWORD, "Password must not be empty and not exceed 100 chars", session);
		
		String passwordConfirm = sensorDevice.getString("PASSWORD_CONFIRM");
		// A null password always counts as a mismatch, so the confirm error is also raised when no
		// password was sent.
		boolean passwordsMatch = (password != null && password.equals(passwordConfirm)) ? true : false;
		if (!passwordsMatch)
		{
			session.createErrorMessage(ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_PASSWORD_CONFIRM, "Confirm Password must match Password exactly");
		}
		
		String domain = sensorDevice.getString("DOMAIN");
		// Domain is optional here: only its length is checked.
		ValidatorUtils.validateStringMaxLength(domain, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_DOMAIN, "Domain must not exceed 255 characters", session);
		
		String smtpFolderPath = sensorDevice.getString("SMTP_FOLDER");
		String drive = sensorDevice.getString("DRIVE_NAME");
		
		// A blank folder path is skipped entirely, so it is neither prefixed nor validated, and
		// any of the three folders may be left empty.
		if(!smtpFolderPath.trim().equals("")) {
			if(drive != null && !drive.trim().equals("")) { //No drive can be present, if none present, in this case just ignore it.
				// DRIVE_NAME is cleared in the form, but the local drive still holds it, so the
				// OWA and MSGTRK paths below get the same prefix.
				sensorDevice.getValues().put("DRIVE_NAME", "");
				// Example: drive C and path Exchange/Logs give C$/Exchange/Logs; the prefix adds
				// the drive length plus two characters, and the 255 limit below is checked after
				// it is added.
				smtpFolderPath = String.format("%s$/%s", drive, smtpFolderPath);
			}
			
			ValidatorUtils.validateStringNotEmpty(smtpFolderPath, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_SMTP_FOLDER_PATH, "SMTP Log Folder Path must not exceed 255 chars", session);
			ValidatorUtils.validateStringMaxLength(smtpFolderPath, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_SMTP_FOLDER_PATH, "SMTP Log Folder Path must not exceed 255 chars", session);
			// The path, prefixed or not, is written back even when a check above has failed.
			sensorDevice.getValues().put("SMTP_FOLDER", smtpFolderPath);
		}
		
		String owaFolderPath = sensorDevice.getString("OWA_FOLDER");
		// Same steps as for the SMTP folder, using the OWA error code.
		if(!owaFolderPath.trim().equals("")) {
			if(drive != null && !drive.trim().equals("")) { //No drive can be present, if none present, in this case just ignore it.
				sensorDevice.getValues().put("DRIVE_NAME", "");
				owaFolderPath = String.format("%s$/%s", drive, owaFolderPath);
			}
			
			ValidatorUtils.validateStringNotEmpty(owaFolderPath, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_OWA_FOLDER_PATH, "OWA Log Folder Path must not exceed 255 chars", session);
			ValidatorUtils.validateStringMaxLength(owaFolderPath, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_OWA_FOLDER_PATH, "OWA Log Folder Path must not exceed 255 chars", session);
			sensorDevice.getValues().put("OWA_FOLDER", owaFolderPath);
		}
		
		String msgtrkFolderPath = sensorDevice.getString("MSGTRK_FOLDER");
		// Same steps again, using the MSGTRK error code.
		if(!msgtrkFolderPath.trim().equals("")) {
			if(drive != null && !drive.trim().equals("")) { //No drive can be present, if none present, in this case just ignore it.
				sensorDevice.getValues().put("DRIVE_NAME", "");
				msgtrkFolderPath = String.format("%s$/%s", drive, msgtrkFolderPath);
			}
			
			ValidatorUtils.validateStringNotEmpty(msgtrkFolderPath, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_MSGTRK_FOLDER_PATH, "MSGTRK Log Folder Path must not exceed 255 chars", session);
			ValidatorUtils.validateStringMaxLength(msgtrkFolderPath, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_MSGTRK_FOLDER_PATH, "MSGTRK Log Folder Path must not exceed 255 chars", session);
			sensorDevice.getValues().put("MSGTRK_FOLDER", msgtrkFolderPath);
		}
		
		String filePattern = sensorDevice.getString("FILE_PATTERN");
		ValidatorUtils.validateStringNotEmpty(filePattern, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_FILE_PATTERN, "File Pattern must not be empty and not exceed 255 chars", session);
		ValidatorUtils.validateStringMaxLength(filePattern, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_FILE_PATTERN, "File Pattern must not be empty and not exceed 255 chars", session);
		// The regex test runs even when a check above has failed, so it can add a second error
		// under FILE_PATTERN_REGEX.
		boolean validRegex = ValidatorUtils.validateRegularExpression(filePattern);
		if(!validRegex)
			session.createErrorMessage(ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_FILE_PATTERN_REGEX, "File Pattern must be a regular expression");
		
		String serverAddress = sensorDevice.getString("SERVER_ADDRESS");
		// Here length is checked before emptiness, the reverse of the other fields, and a too-long
		// address has its own error code.
		ValidatorUtils.validateStringMaxLength(serverAddress, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_SERVER_ADDRESS_LENGTH, "Server Address must not exceed 255 characters", session);
		ValidatorUtils.validateStringNotEmpty(serverAddress, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_SERVER_ADDRESS, "Server Address must be a valid hostname or IPv4", session);
		
		// if there is a dot in the middle(i.e. the address is dotted-quad) and the address does not validate as an IP then we don't bother to check if it is a valid hostname
		if((ValidatorUtils.isDottedWithDigitAtTheEnd(serverAddress) && !ValidatorUtils.validateIP(serverAddress)) || !ValidatorUtils.validateHostname(serverAddress))
		{ 	// add an error message to the session.
			session.createErrorMessage(ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_SERVER_ADDRESS, "Server Address must be a valid hostname or IPv4");
		}
		
		String refresh = sensorDevice.getString("REFRESH_SECONDS");
		// validateLong runs only when both string checks return true, so an empty or overlong
		// value gets one error and no range error as well; "5" passes both string checks and then
		// fails the 10-3600 range.
		if(ValidatorUtils.validateStringNotEmpty(refresh, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_REFRESH_SECONDS, "Polling Interval must be an integer between 10-3600", session) && 
				ValidatorUtils.validateStringMaxLength(refresh, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_REFRESH_SECONDS, 
						"Polling Interval must be an integer between 10-3600", session))
		{
			ValidatorUtils.validateLong(refresh, 10L, 3600L, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_REFRESH_SECONDS, "Polling Interval must be an integer between 10-3600", session);
		}
		
		String eps = sensorDevice.getString("THROTTLE_EPS");
		// Same gating as REFRESH_SECONDS, with a 100-20000 range.
		if(ValidatorUtils.validateStringNotEmpty(eps, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_THROTTLE_EPS, "Throttle Events/Sec must be an integer between 100-20000", session) && 
				ValidatorUtils.validateStringMaxLength(eps, 255, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_THROTTLE_EPS, 
						"Throttle Events/Sec must be an integer between 100-20000", session))
		{
			ValidatorUtils.validateLong(eps, 100L, 20000L, ErrorCodeWindowsExchange2007.PC_EXCHANGE2007_THROTTLE_EPS, "Throttle Events/Sec must be an integer between 100-20000", session);
		}
		
		String recursive = sensorDevice.getString("RECURSIVE");
		// A missing or blank value is stored as false; non-blank values are kept as sent.
		if(recursive == null || "".equals(recursive.trim()))
			sensorDevice.setValue("RECURSIVE", "false");
		
		String forceRead = sensorDevice.getString("FORCE_FILE_READ");
		// Same rule for FORCE_FILE_READ.
		if(forceRead == null || "".equals(forceRead.trim()))
			sensorDevice.setValue("FORCE_FILE_READ", "false");
	}
}
