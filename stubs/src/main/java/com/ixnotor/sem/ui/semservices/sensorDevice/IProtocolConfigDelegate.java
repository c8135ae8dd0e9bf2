/* Stand-in for the host platform: the console's protocol settings form; the console creates a delegate by class
   name and calls getParams, setDefaults and validate. */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.sem.ui.semservices.SensorDeviceForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IProtocolConfigDelegate {
	/** One field of the form. */
	class Param {
		public enum ParamType { TEXT, HIDDEN, PASSWORD, BOOLEAN, OPTION, HOST, LABEL }

		public ParamType paramType;
		public String paramName;
		public String i18nKey;
		public String options;
		public String dependsOn;
		public String onChange;

		public Param(ParamType paramType, String paramName, String i18nKey) {
			this(paramType, paramName, i18nKey, null, null, null);
		}

		public Param(ParamType paramType, String paramName, String i18nKey, String options) {
			this(paramType, paramName, i18nKey, options, null, null);
		}

		public Param(ParamType paramType, String paramName, String i18nKey, String options, String dependsOn) {
			this(paramType, paramName, i18nKey, options, dependsOn, null);
		}

		public Param(ParamType paramType, String paramName, String i18nKey, String options, String dependsOn, String onChange) {
			this.paramType = paramType;
			this.paramName = paramName;
			this.i18nKey = i18nKey;
			this.options = options;
			this.dependsOn = dependsOn;
			this.onChange = onChange;
		}

		public String toString() {
			return paramType + " " + paramName + " " + i18nKey + (options == null ? "" : " options=" + options)
					+ (dependsOn == null ? "" : " dependsOn=" + dependsOn) + (onChange == null ? "" : " onChange=" + onChange);
		}
	}

	List<Param> getParams();

	String getJavaScript();

	String getOnload();

	void populateCollections(HttpServletRequest request);

	void setDefaults(SensorDeviceForm form) throws Exception;

	void validate(SensorDeviceForm form) throws Exception;
}
