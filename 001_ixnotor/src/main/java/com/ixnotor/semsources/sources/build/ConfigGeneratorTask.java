package com.ixnotor.semsources.sources.build;

import com.ixnotor.frameworks.util.JAXBValidationEventHandler;
import com.ixnotor.semsources.sources.build.ext.ProtocolConfigPropertiesExt;
import com.ixnotor.semsources.sources.build.gen.ObjectFactory;
import com.ixnotor.semsources.sources.build.gen.OverridesTypeEnum;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Properties;

import javax.xml.bind.Unmarshaller;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.velocity.VelocityContext;

/**
 * Generate project and config files and put them in their correct locations
 * 
 */
public class ConfigGeneratorTask extends Task {
	/**
	 * Appended directly to baseDir, so baseDir needs no trailing slash.
	 */
	private static final String TARGET_FOLDER = "/etc/resources/";
	private ProtocolConfigPropertiesExt configData;
	/**
	 * One context is shared by all files and all generators. "bean", "className" and "tag" are
	 * overwritten as each runs, so each generator sets its keys before calling generateFile.
	 */
	private VelocityContext velocityContext = new VelocityContext();
	private Properties velocityProperties = new Properties();
	private String configFilePath;
	private String baseDir;
	private String sourceDir;
	private String destinationSourceCodeDir;

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public String getTargetDir() {
		return destinationSourceCodeDir;
	}

	public void setTargetDir(String targetDir) {
		this.destinationSourceCodeDir = targetDir;
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	public File[] initialize() throws BuildException {

		// velocity templates are where they should be
		File resourceDir = new File(baseDir
				+ "/../protocol-base/etc/docs/build/templates/");
		if (!resourceDir.exists() || !resourceDir.isDirectory())
			throw new BuildException(
					"resource directory does not exist or is not a directory: ["
							+ resourceDir.getAbsolutePath() + "]");

		// Every generateFile call passes these properties to Velocity.init, so all templates load
		// from this directory.
		velocityProperties.setProperty(
				"file.resource.loader.path",
				resourceDir.getAbsolutePath());

		// try to load these files
		File dir = new File(sourceDir);
		// Matches names such as "foo-properties-config.xml", the name PrepareProtocolBuildTask
		// writes.
		File[] configs = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith("properties-config.xml");
			}

		});

		// An empty source directory fails the build instead of silently generating nothing.
		if (configs == null || configs.length == 0)
			throw new BuildException(
					"no files found matching *properties-config.xml in "
							+ sourceDir);

		return configs;
	}

	protected void unmarshalXml(File xmlFile) {
		if (!xmlFile.exists()) {
			throw new BuildException("file not found: " + configFilePath);
		}

		// unmarshal it
		JAXBValidationEventHandler handler = new JAXBValidationEventHandler();
		try {
			ObjectFactory factory = new ObjectFactory();
			Unmarshaller un = factory.createUnmarshaller();
			un.setEventHandler(handler);
			// Replaces the previous file's data; the generators below read only this field.
			configData = (ProtocolConfigPropertiesExt) un
					.unmarshal(xmlFile);
		} catch (Exception e) {
			// include the handler's error, if any
			throw new BuildException("unable to unmarshal file: "
					+ xmlFile.getAbsolutePath()
					+ ((handler.getError() == null) ? "" : (" ... reason:" + handler.getError())), e);
		}

	}

	public void execute() throws BuildException {
		try {
			// prep
			File[] configs = initialize();

			// The first failure stops the loop, so later config files are not processed.
			for (File config : configs) {
				System.out.println("Processing file: "
						+ config.getAbsolutePath());
				// unmarshal
				unmarshalXml(config);

				// populate the velocityContext
				velocityContext.put("bean", configData);

				// generate
				generateAppConfig();
				// generateAppConfig sets "className" to the delegate name. generateKeysInterface
				// runs last and sets it to the keys interface name, so the templates in between
				// see the delegate name.
				generateEcVm();
				generateMessageMapping();
				generateLocalization();
				generateKeysInterface();

				System.out.println();
			} // for each config

		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("unable to build config files", e);
		}

	}

	private void generateKeysInterface() {
		String implName = configData
				.getOverrideValue(OverridesTypeEnum.CONFIG_KEYS_IMPL_NAME);
		// For example, protocol "Foo" gives "IFooConfigKeys.java", written to the target source
		// directory.
		if (implName == null)
			implName = String.format("I%sConfigKeys",
					configData.getProtocolName());

		// target filename
		String targetFilename = String.format("%s.java", implName);
		File targetDir = new File(destinationSourceCodeDir);
		File targetFile = new File(targetDir, targetFilename);

		// set the className velocity macro
		velocityContext.put("className", implName);

		Utils.generateFile(targetFile, targetDir, "configkeys.java.vm", velocityContext, velocityProperties);

	}

	private void generateEcVm() {
		// think we can just do it raw
		String targetFilename = configData
				.getOverrideValue(OverridesTypeEnum.EC_VM_FILE);
		// For example, protocol "Foo" gives "Foo.vm".
		if (targetFilename == null)
			targetFilename = configData.getProtocolName() + ".vm";

		// target location (where to put it)
		File targetDir = new File(baseDir + TARGET_FOLDER);
		File targetFile = new File(targetDir, targetFilename);

		Utils.generateFile(targetFile, targetDir, "ec.vm.vm", velocityContext, velocityProperties);
	}

	private void generateAppConfig() {
		// put the contents -- think we can just do it raw
		String targetFilename = configData
				.getOverrideValue(OverridesTypeEnum.APPCONFIG_FILE);
		// For example, protocol "Foo" gives "appconfig.Foo.properties".
		if (targetFilename == null)
			targetFilename = "appconfig." + configData.getProtocolName()
					+ ".properties";

		// target location (where to put it)
		File targetDir = new File(baseDir + TARGET_FOLDER);
		File targetFile = new File(targetDir, targetFilename);

		// get the className value ... value may be overridden
		String implName = configData
				.getOverrideValue(OverridesTypeEnum.CONFIG_DELEGATE_IMPL_NAME);
		// For example, protocol "Foo" gives "FooConfigDelegate".
		if (implName == null)
			implName = configData.getProtocolName() + "ConfigDelegate";

		// set the className velocity macro
		velocityContext.put("className", implName);

		Utils.generateFile(targetFile, targetDir, "appconfig.vm", velocityContext, velocityProperties);
	}

	private void generateMessageMapping() throws BuildException {
		// put the contents -- think we can just do it raw
		String targetFilename = configData
				.getOverrideValue(OverridesTypeEnum.MESSAGE_MAPPING_FILE);
		// For example, protocol "Foo" gives "message-mapping.Foo.properties".
		if (targetFilename == null)
			targetFilename = "message-mapping."
					+ configData.getProtocolName() + ".properties";

		// required a velocity insertion of the tag
		String localizationTag = configData
				.getOverrideValue(OverridesTypeEnum.LOCALIZATION_TAG);
		// For example, protocol "Foo" gives the tag "jsp.eventviewer.Foo", the same prefix
		// AbstractConfigDelegate builds for its parameter labels.
		if (localizationTag == null)
			localizationTag = configData.getProtocolName();

		// set the tag velocity macro
		velocityContext.put("tag", "jsp.eventviewer." + localizationTag);

		// target location (where to put it)
		File targetDir = new File(baseDir + TARGET_FOLDER);
		File targetFile = new File(targetDir, targetFilename);

		Utils.generateFile(targetFile, targetDir, "message-mapping.vm", velocityContext, velocityProperties);

	}

	private void generateLocalization() throws BuildException {
		// put the contents -- think we can just do it raw
		String targetFilename = configData
				.getOverrideValue(OverridesTypeEnum.LOCALIZATION_FILE);
		// For example, protocol "Foo" gives "localization.Foo.properties".
		if (targetFilename == null)
			targetFilename = "localization." + configData.getProtocolName()
					+ ".properties";

		// required a velocity insertion of the tag
		String localizationTag = configData
				.getOverrideValue(OverridesTypeEnum.LOCALIZATION_TAG);
		if (localizationTag == null)
			localizationTag = configData.getProtocolName();

		// set the tag velocity macro
		velocityContext.put("tag", "jsp.eventviewer." + localizationTag);

		// target location (where to put it)
		File targetDir = new File(baseDir + TARGET_FOLDER);
		File targetFile = new File(targetDir, targetFilename);

		Utils.generateFile(targetFile, targetDir, "localization.vm", velocityContext, velocityProperties);
	}

	public static void main(String[] args) {
		ConfigGeneratorTask generator = new ConfigGeneratorTask();

		// set them up: base, source and target directories, as the Ant task's attributes
		generator.setBaseDir(args[0]);
		generator.setSourceDir(args[1]);
		generator.setTargetDir(args[2]);

		// go
		generator.execute();

	}
}
