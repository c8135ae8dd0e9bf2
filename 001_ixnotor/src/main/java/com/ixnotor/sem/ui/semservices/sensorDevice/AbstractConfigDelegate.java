package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.util.JAXBValidationEventHandler;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.semsources.sources.build.Utils;
import com.ixnotor.semsources.sources.build.ext.ProtocolConfigPropertiesExt;
import com.ixnotor.semsources.sources.build.gen.ObjectFactory;
import com.ixnotor.semsources.sources.build.gen.OverridesTypeEnum;
import com.ixnotor.semsources.sources.build.gen.PropertyType;
import com.ixnotor.semsources.sources.build.gen.ValidationType;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;
import com.ixnotor.semsources.sources.build.validation.IValidator;
import com.ixnotor.semsources.sources.build.validation.ValidationContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.Unmarshaller;

/**
 * An abstract implementation of the @link{IProtocolConfigDelegate} class (not
 * necesscarily the @link{IWebConfigDelegate}!) which provides a generic handler
 * to unmarshal and process a properties config file
 * 
 */
public abstract class AbstractConfigDelegate implements IProtocolConfigDelegate {
	/**
	 * Shared by all delegate instances; only error, warn and debug output goes through it.
	 */
	private static final ILogger logger = FrameworksContext.getInstance()
			.getLogger(AbstractConfigDelegate.class);
	/**
	 * Rebuilt from scratch on every getParams call, so the last returned list is what this holds.
	 */
	private ArrayList<Param> params = null;
	/**
	 * Loaded on first use and then reused for the life of this delegate instance.
	 */
	private ProtocolConfigPropertiesExt propertiesConfig;

	public String getJavaScript() {
		return "";
	}

	public String getOnload() {
		return "";
	}

	/* abstracts */

	/**
	 * Returns the filename associated with this protocol's configuration
	 */
	protected abstract String getConfigurationFilename();

	/*-----------------getParams()------------------*/
	private InputStream getConfigInputStream() throws Exception {
		// load as inputstream
		InputStream is = AbstractConfigDelegate.class.getClassLoader()
				.getResourceAsStream(getConfigurationFilename());
		// The classpath copy wins; the disk copy is read only when no resource of that name
		// exists.
		if (is != null) {
			return is;
		}

		// else -- attempt to load a physical file
		logger.warn("unable to load input stream from jar file ["
				+ getConfigurationFilename() + "] ... attempt load from disk");
		// Resolved against the process working directory, e.g.
		// "classes/foo-properties-config.xml".
		File f = new File("classes/" + getConfigurationFilename());
		if (!f.exists()) {
			throw new Exception("unable to find resource: "
					+ f.getAbsolutePath());
		}

		return new FileInputStream(f);

	}

	private ProtocolConfigPropertiesExt getPropertiesConfiguration()
			throws Exception {
		// The file is read and unmarshalled at most once per instance once this field is set.
		if (propertiesConfig != null)
			return propertiesConfig;

		InputStream is = getConfigInputStream();

		if (is == null)
			throw new Exception("unable to load resource: "
					+ getConfigurationFilename());

		// unmarshal it
		JAXBValidationEventHandler handler = new JAXBValidationEventHandler();
		// The handler records the JAXB validation error so the thrown message can carry the
		// reason.
		try {
			ObjectFactory factory = new ObjectFactory();
			Unmarshaller un = factory.createUnmarshaller();
			un.setEventHandler(handler);
			propertiesConfig = (ProtocolConfigPropertiesExt) un.unmarshal(is);
		} catch (Exception e) {
			// include the handler's error, if any
			throw new Exception("unable to unmarshal file: "
					+ getConfigurationFilename()
					+ ((handler.getError() == null) ? "" : (" ... reason:" + handler.getError())), e);
		} finally {
			is.close();
		}

		// Error codes are checked across the whole file after unmarshalling, before any caller
		// uses the config.
		try {
			propertiesConfig.validateErrorCodeCollisions();
		} catch (Exception e) {
			throw new Exception("problem encountered with properties-config file: "
					+ getConfigurationFilename(), e);
		}

		return propertiesConfig;
	}

	@SuppressWarnings("unchecked")
	public List<Param> getParams() {
		// A fresh list on each call; params come out in the same order as the properties in the
		// file.
		params = new ArrayList<Param>();

		try {
			ProtocolConfigPropertiesExt config = getPropertiesConfiguration();

			// convenience -- wish these were just stored as hashmaps
			List<PropertyType> props = config.getPropertyList();

			// cycle through each property and create a param
			for (PropertyType p : props) {
				Param.ParamType type = null;
				try {
					type = Param.ParamType.valueOf(p.getParamType());
				} catch (IllegalArgumentException e) {
					// not a known ParamType; handled below
				}
				if (type == null) {
					logger.warn("unknown ParamType: " + p.getParamType() + " - cannot create ui parameter");
					continue;
				}

				// init these values
				String fieldName = p.getName();
				// The tag must match the "tag" that ConfigGeneratorTask puts into the
				// message-mapping and localization templates. For example, protocol "Foo" with no
				// override and property "host" gives "jsp.eventviewer.Foo.host".
				String tagPiece = config
						.getOverrideValue(OverridesTypeEnum.LOCALIZATION_TAG);
				if (tagPiece == null)
					tagPiece = config.getProtocolName();
				String localizationTag = "jsp.eventviewer." + tagPiece + "."
						+ p.getName();
				// Only OPTION params get a collection name, e.g. "mode" gives "modeOptions".
				String optionsCollectionName = Param.ParamType.OPTION
						.equals(type) ? p.getName() + "Options" : null;

				String dependsOn = p.getDependsOn();

				// build the onChange handler call by naming convention
				// (onChange<Name>Mode();) when the property asks for one
				String onChange = p.isCreateOnChangeEvent() ? "onChange"
						+ Utils.capitalizeFirstLetterOnly(p.getName())
						+ "Mode();" : null;

				// A property that others depend on also calls checkDepends, after any onChange
				// call. For example, "mode" gives "onChangeModeMode();checkDepends(this);".
				// Without an onChange call it is just "checkDepends(this)", with no semicolon. The
				// name after the first letter is lowercased, so "pollInterval" gives
				// "onChangePollintervalMode();".
				if (getPropertiesConfiguration().isPropertyTheTargetOfDependsOn(fieldName))
					onChange = (onChange == null) ? "checkDepends(this)" : onChange + "checkDepends(this);";

				if (logger.isDebugEnabled()) {
					logger.debug(
							"init'ing ui parameter [new Param(ParamType.%s, %s, %s, %s, %s, %s)] ",
							new Object[] { type.toString(), fieldName, localizationTag,
							optionsCollectionName, dependsOn, onChange });
				}
				params.add(new Param(type, fieldName, localizationTag,
						optionsCollectionName, dependsOn, onChange));
			} // end for
		} catch (Exception e) {
			// Any failure, such as loading the config, ends the loop; an unknown param type is only
			// skipped. The params added so far are returned, and no exception reaches the caller.
			logger.error("error creating ui parameters", e);
		}

		return params;
	}

	public void populateCollections(HttpServletRequest request) {
		// nothing to do
	}

	/**
	 * Every known param is reset to "", so values left over on the form are cleared.
	 */
	private void blankFields(SensorDeviceForm sensorDevice) {
		for (Param param : getParams())
			sensorDevice.getValues().put(param.paramName, "");
	}

	/*--------------setDefaults()--------------*/
	@SuppressWarnings("unchecked")
	public void setDefaults(SensorDeviceForm sensorDevice) throws Exception {
		// blank them
		blankFields(sensorDevice);

		// Only properties with a non-null default overwrite the blanks set above; the others stay
		// "".
		List<PropertyType> props = getPropertiesConfiguration().getPropertyList();
		for (PropertyType p : props) {
			// check for default value
			if (p.getDefaultValue() == null)
				continue;

			// got one -- set a default
			if (logger.isDebugEnabled())
				logger.debug("Setting default for property [%s]->[%s]",
						new Object[] { p.getName(), p.getDefaultValue() });
			sensorDevice.getValues().put(p.getName(), p.getDefaultValue());
		}
	}

	/*--------------validate()--------------*/
	@SuppressWarnings("unchecked")
	public void validate(SensorDeviceForm sensorDevice) throws Exception {
		// Two passes: blank BOOLEAN fields become "false" first. Every validator in the second
		// pass then sees the final values, including validators that read other fields through the
		// form.
		List<PropertyType> props = getPropertiesConfiguration().getPropertyList();

		// read in the field & value from each property
		// the value may be NULL
		for (PropertyType p : props) {
			// set checkbox fields to false if they have been left blank
			String value = sensorDevice.getString(p.getName());
			// A missing value counts as blank.
			if (value == null)
				value = "";

			if (Param.ParamType.BOOLEAN.name().equals(p.getParamType())
					&& "".equals(value.trim())) {
				value = "false";
				sensorDevice.setValue(p.getName(), value);
				if (logger.isDebugEnabled())
					logger.debug(
							"Setting checkbox property [%s] to false b/c no value was detected",
							new Object[] { p.getName() });
			}
		}

		// now iterate again and validate values
		for (PropertyType p : props) {
			// get the value -- may be blank, but may not be null *shudder*
			String value = sensorDevice.getString(p.getName());
			if (value == null)
				value = "";

			// validations ?
			if (p.getValidationList().size() > 0)
				doValidations(value, p, sensorDevice);
		}
	}

	@SuppressWarnings("unchecked")
	private void doValidations(String value, PropertyType p,
			SensorDeviceForm sensorDevice) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("Doing validations on property [%s]", new Object[] { p.getName() });

		// performing valiations
		ValidationContainer vc = new ValidationContainer();
		vc.setValue(value);
		vc.setSensorDeviceForm(sensorDevice);

		// populate validations
		for (ValidationType validation : (List<ValidationType>) p.getValidationList()) {
			vc.setErrorCode(validation.getErrorCode());
			vc.setErrorMessage(validation.getErrorMessage());

			// run validations
			for (ValidatorType validator : (List<ValidatorType>) validation.getValidatorList()) {
				String validatorImpl = validator.getImpl();

				// create
				IValidator v = createValidator(validatorImpl);
				// configure
				vc.setValidator(validator);

				// validate
				boolean valid = v.validate(vc);

				// logit if we need to
				if (logger.isDebugEnabled())
					logger.debug(
							"validation on field [%s] value [%s] %b using [%s]",
							new Object[] { p.getName(), value, valid, validatorImpl });
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static IValidator createValidator(String impl) throws Exception {
		try {
			// impl must name a fully qualified class with a public no-argument constructor that
			// implements IValidator. A new instance is created for every validator entry.
			Class c = Class.forName(impl);
			return (IValidator) c.newInstance();
		} catch (Exception e) {
			// A missing class, a failed construction or a wrong type all surface as this one
			// message.
			throw new Exception("unable to create validator class: " + impl, e);
		}
	}

}
