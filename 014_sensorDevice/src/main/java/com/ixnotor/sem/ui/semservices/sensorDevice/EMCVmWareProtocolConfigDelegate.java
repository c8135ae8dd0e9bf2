/*
 * Maps the VMware field descriptors from VmWareConfigKeys onto the sensor device form. getParams
 * turns each descriptor into a UI parameter, setDefaults fills the form's value map, and validate
 * checks the submitted strings. All three walk the same descriptor list, so adding a field there
 * changes every step at once. Validation errors are recorded on the form's session context rather
 * than thrown.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.semsources.sources.vmware.VmWareConfigKeys;
import com.ixnotor.semsources.sources.vmware.ui.ErrorCheck;
import com.ixnotor.semsources.sources.vmware.ui.IParamField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class EMCVmWareProtocolConfigDelegate implements IProtocolConfigDelegate {

	/**
	 * Replaced with a new list on each getParams call and not read anywhere else in this class.
	 */
	private ArrayList<Param> params = null;

	public String getJavaScript() {
		return "";
	}

	public String getOnload() {
		return "";
	}

	public List<Param> getParams() {
		params= new ArrayList<Param>();
		for (IParamField f : VmWareConfigKeys.getFields()) {
			// The label key joins the source name and the field name, so a field "host" under the
			// source name "vmware" gets "jsp.eventviewer.vmware.host".
			params.add(new Param(f.getParamType(), f.getName(), "jsp.eventviewer." + VmWareConfigKeys.getName() + "." + f.getName()));	
		}
		return params;
	}

	public void populateCollections(HttpServletRequest request) {
		
	}

	public void setDefaults(SensorDeviceForm sensorDevice) throws Exception {
		for (IParamField f : VmWareConfigKeys.getFields()) {
			// Overwrites any value the form already holds under the same field name.
			sensorDevice.getValues().put(f.getName(), f.getDefaultValue());
		}
	}

	public void validate(SensorDeviceForm sensorDevice) throws Exception {
		ISessionContext session = sensorDevice.getSessionContext();
		for (IParamField f : VmWareConfigKeys.getFields()) {
			String fieldvalue = sensorDevice.getString(f.getName());
			ErrorCheck[] check = f.getErrorChecks();
			// A field whose descriptor returns no check array is not validated at all.
			if (check != null) {
				// Checks run in array order, and every one of them runs. A failing check does not
				// stop the later ones, and most cases repeat the not-empty call, so one field can
				// collect several messages.
				for (int ec = 0; ec < check.length; ec ++) {
					switch (check[ec].getType()) {
						case NOT_EMPTY:
							ValidatorUtils.validateStringNotEmpty(fieldvalue, f.getErrorCode(), "must not be empty", session);
						break;
						case LENGTH_AT_MOST:
							ValidatorUtils.validateStringNotEmpty(fieldvalue, f.getErrorCode(), "must not be empty", session);
							// Compares the trimmed length, so with parameter "10" the value "
							// abcdefghijk " (11 characters after trimming) fails. A parameter that
							// is not a valid short throws NumberFormatException out of validate.
							if (fieldvalue != null && fieldvalue.trim().length() > Short.parseShort(check[ec].getParameter())) {
								session.createErrorMessage(f.getErrorCode(), "must not be longer then " + check[ec].getParameter());
							}
							break;
						case LENGTH_AT_LEAST:
							ValidatorUtils.validateStringNotEmpty(fieldvalue, f.getErrorCode(), "must not be empty", session);
							ValidatorUtils.validateStringMaxLength(fieldvalue, Short.parseShort(check[ec].getParameter()), 
									f.getErrorCode(), "must not exceed " + check[ec].getParameter() + " characters", session);
							break;
						case IS_IN:
							ValidatorUtils.validateStringNotEmpty(fieldvalue, f.getErrorCode(), "must not be empty", session);
							// The parameter is a comma-separated list, as in "a,b", and the
							// value must equal one of its entries.
							if (fieldvalue != null && !Arrays.asList(check[ec].getParameter().split("\\s*,\\s*")).contains(fieldvalue)) {
								session.createErrorMessage(f.getErrorCode(), "fieldvalue(" + fieldvalue + ") was not found in " + check[ec].getParameter());
							}
							break;
						case IS_IP:
							ValidatorUtils.validateStringNotEmpty(fieldvalue, f.getErrorCode(), "must not be empty", session);
							ValidatorUtils.validateIP(fieldvalue, f.getErrorCode(), "'" + fieldvalue + "' is not a valid ip", session);
							break;
						case GREATER_THEN:
							ValidatorUtils.validateStringNotEmpty(fieldvalue, f.getErrorCode(), "must not be empty", session);
							ValidatorUtils.validateInteger(fieldvalue, Integer.parseInt(check[ec].getParameter()), f.getErrorCode(), "must be greater then " + check[ec].getParameter(),  session);
							break;
						case LESS_THEN:
							ValidatorUtils.validateStringNotEmpty(fieldvalue, f.getErrorCode(), "must not be empty", session);
							ValidatorUtils.validateInteger(fieldvalue, 0, Integer.parseInt(check[ec].getParameter()), f.getErrorCode(), "must be less then " + check[ec].getParameter(), session);
							break;
						case EMPTY:
							// A null value also fails, while a whitespace-only value passes
							// because it is trimmed first.
							if (fieldvalue == null || !fieldvalue.trim().equals("")) {
								session.createErrorMessage(f.getErrorCode(), "must be empty"); 
							}
					}
				}
			}
		}
	}
}
