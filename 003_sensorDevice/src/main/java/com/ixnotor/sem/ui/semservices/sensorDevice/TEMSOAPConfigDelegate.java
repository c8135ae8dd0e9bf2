/*
 * Describes the fields of a configuration form, fills in starting values and checks what the user
 * submits, reporting each problem as an error message on the form's session context. A static list
 * of parameter descriptors is built once when the class loads and is shared by every instance.
 * setDefaults writes starting values under the same keys that validate later reads back. This
 * delegate adds no request collections, JavaScript or onload code.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeTEMSOAP;
import com.ixnotor.semsources.sources.temsoap.ITEMSOAPConfigKeys;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class implements the methods defined in IProtocolConfigDelegate to
 * manage configuration form completion for the specified log source type.
 */
public class TEMSOAPConfigDelegate implements IProtocolConfigDelegate,
		ITEMSOAPConfigKeys {
	/** A list of parameters for this delegate. */
	private static ArrayList<Param> params = null;

	/* Creates the parameter list for this delegate. */
	static {
		// Insertion order is kept in the list, so the fields presumably appear to callers in this
		// order: HTTPS flag, port, credentials, then the two hidden fields.
		params = new ArrayList<Param>();

		params
				.add(new Param(Param.ParamType.BOOLEAN, "useHttps",
						"jsp.eventviewer.TEMSOAPConfig.useHttps"));
		params.add(new Param(Param.ParamType.TEXT, "soapPort",
				"jsp.eventviewer.TEMSOAPConfig.soapPort"));
		params.add(new Param(Param.ParamType.TEXT, "username",
				"jsp.eventviewer.TEMSOAPConfig.username"));
		// The password and its confirmation are both PASSWORD fields, and validate compares them
		// for an exact match.
		params.add(new Param(Param.ParamType.PASSWORD, "password",
				"jsp.eventviewer.TEMSOAPConfig.password"));
		params.add(new Param(Param.ParamType.PASSWORD, "confirmPassword",
				"jsp.eventviewer.TEMSOAPConfig.confirmPassword"));
		// The two HIDDEN fields have no checks in validate; only waitTime gets a default value.
		params
				.add(new Param(Param.ParamType.HIDDEN, "urlOverride",
						"jsp.eventviewer.TEMSOAPConfig.urlOverride"));
		params.add(new Param(Param.ParamType.HIDDEN, "waitTime",
				"jsp.eventviewer.TEMSOAPConfig.waitTime"));
	}

	/**
	 * Default constructor.
	 */
	public TEMSOAPConfigDelegate() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getParams()
	 */
	public List<Param> getParams() {
		// Returns the shared static list itself rather than a copy, so a caller that changes it
		// changes it for every instance.
		return params;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#populateCollections(javax.servlet.http.HttpServletRequest)
	 */
	public void populateCollections(HttpServletRequest request) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#setDefaults(com.ixnotor.sem.ui.semservices.SensorDeviceForm)
	 */
	public void setDefaults(SensorDeviceForm form) throws Exception {
		// Stores the string "false", the same value validate writes when the flag is blank.
		form.getValues().put("useHttps", Boolean.FALSE.toString());
		form.getValues().put("soapPort", String.valueOf(80));
		// Stored as the string "30000", since the form's value map holds text.
		form.getValues().put("waitTime",
				String.valueOf(30000));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#validate(com.ixnotor.sem.ui.semservices.SensorDeviceForm)
	 */
	public void validate(SensorDeviceForm form) throws Exception {
		ISessionContext context = form.getSessionContext();
		String useHttps = form.getString("useHttps");
		String port = null;

		// Default the UseHttps parameter to false when it has not been specified.
		if (useHttps == null || "".equals(useHttps.trim())) {
			// A null, empty or whitespace-only flag becomes "false", so the port and credential
			// checks below always run with a definite flag.
			form.setValue("useHttps", "false");
		}

		// Execute common SOAP validation methods.
		port = form.getString("soapPort");
		// The message gives 1 to 65535 as the accepted range, so a port such as 0 or 70000 should
		// be reported under PORT_OUT_OF_BOUNDS.
		ValidatorUtils.validatePort(port, ErrorCodeTEMSOAP.PORT_OUT_OF_BOUNDS,
				"Port must be an integer between 1 and 65535.", context);

		String username = form.getString("username");
		ValidatorUtils
				.validateStringNotEmpty(username,
						ErrorCodeTEMSOAP.USERNAME_LENGTH,
						"Username must not be empty, and must not exceed 255 characters.",
						context);
		// Both checks share one error code and message, so a maintainer can't tell from the code
		// alone which rule failed.
		ValidatorUtils
				.validateStringMaxLength(username,
						255,
						ErrorCodeTEMSOAP.USERNAME_LENGTH,
						"Username must not be empty, and must not exceed 255 characters.",
						context);

		String password = form.getString("password");
		String confirmPassword = form.getString("confirmPassword");

		ValidatorUtils
				.validateStringNotEmpty(password,
						ErrorCodeTEMSOAP.PASSWORD_LENGTH,
						"Password must not be empty, and must not exceed 255 characters.",
						context);
		ValidatorUtils
				.validateStringMaxLength(password,
						255,
						ErrorCodeTEMSOAP.PASSWORD_LENGTH,
						"Password must not be empty, and must not exceed 255 characters.",
						context);

		// A null confirmPassword never equals a non-null password, so a missing confirmation is
		// reported as a mismatch. A null password skips this check here.
		if (password != null && !password.equals(confirmPassword)) {
			context.createErrorMessage(ErrorCodeTEMSOAP.PASSWORD_NOT_MATCH,
					"Confirm Password and Password must match exactly.");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getJavaScript()
	 */
	public String getJavaScript() {
		// No script is contributed for this form.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getOnload()
	 */
	public String getOnload() {
		return null;
	}
}
