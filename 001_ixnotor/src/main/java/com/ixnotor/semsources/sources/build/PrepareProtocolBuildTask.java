/*
 * Creates the skeleton of a new protocol project as an Ant task, from a protocol name and a
 * numeric protocol id. execute checks its inputs, then calls prepareDirs, which must run first
 * because it sets the template and target directories the two generators read. Those generators
 * merge Velocity templates into a build script and a properties-config file. Both refuse to
 * replace an existing file unless overwrite is true.
 */
package com.ixnotor.semsources.sources.build;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * creates new project files for a protocol given a name
 * 
 */
public class PrepareProtocolBuildTask extends Task {
	private String name;
	private boolean overwrite = false;
	private String protocolId;
	private File etcBuildTemplatesDir;
	private File targetEtcDir;
	private File targetSrcDir;
	private File targetUnittestDir;
	private String packageName;
	private String directory;
	private String className;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void execute() throws BuildException {
		com.ixnotor.frameworks.util.Utils.throwIAEIfNull(String.class, name);
		com.ixnotor.frameworks.util.Utils.throwIAEIfNull(String.class, protocolId);
		// The parsed value is discarded. A non-numeric id throws NumberFormatException here,
		// before any directory or file is created, and outside the try, so it is not wrapped in a
		// BuildException.
		Long.parseLong(protocolId);
		
		packageName = name;
		directory = name;
		// Uppercases only the first character and keeps the rest as given, so "modbus" becomes
		// "Modbus". An empty name fails at charAt(0).
		className = Character.toUpperCase(name.charAt(0)) + name.substring(1);

		System.out.println("preparing project for new PROTOCOL: " + directory);

		// Failures are rethrown as a BuildException, so the Ant build fails here.
		try {
			// prepare the output directory
			prepareDirs();

			// generate the build script
			createBuildDotXml();

			// generate the config file
			createConfigXml();

		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

	private void createBuildDotXml() throws Exception {
		File targetBuildXml = new File(targetEtcDir, name + "-build.xml");

		PrintWriter writer = null;
		try {
			// check overwrite
			if (!overwrite && targetBuildXml.exists())
				throw new Exception("file " + targetBuildXml.getAbsolutePath()
						+ " already exists, set overwrite = true if you wish to replace this file");
			// The overwrite check has already passed, so reaching this line means either the file
			// is absent or overwrite is true.
			targetBuildXml.delete();
			writer = new PrintWriter(targetBuildXml);
		} catch (Exception e) {
			throw new Exception("error while preparing output file: "
					+ targetBuildXml.getAbsolutePath(), e);
		}

		try {
			Properties p = new Properties();
			p.setProperty("file.resource.loader.path",
					etcBuildTemplatesDir.getAbsolutePath());
			Velocity.init(p);

			System.out.println("generating " + targetBuildXml.getName());
			VelocityContext vc = new VelocityContext();
			vc.put("name", name);
			Template template = Velocity.getTemplate("build.xml.vm");
			template.merge(vc, writer);
		} catch (Exception e) {
			throw new Exception("error while generating build file: "
					+ targetBuildXml.getAbsolutePath(), e);
		} finally {
			// writer cannot be null here, because the first try either assigned it or threw.
			writer.close();
		}

	}

	private void createConfigXml() throws Exception {
		// The "-properties-config.xml" suffix matches the filter ConfigGeneratorTask uses when it
		// scans for configs to generate from.
		File targetXml = new File(targetEtcDir, name
				+ "-properties-config.xml");

		PrintWriter writer = null;
		try {
			// check overwrite
			if (!overwrite && targetXml.exists())
				throw new Exception("file " + targetXml.getAbsolutePath()
						+ " already exists, set overwrite = true if you wish to replace this file");
			targetXml.delete();
			writer = new PrintWriter(targetXml);
		} catch (Exception e) {
			throw new Exception("error while preparing output file: "
					+ targetXml.getAbsolutePath(), e);
		}

		try {
			Properties p = new Properties();
			p.setProperty("file.resource.loader.path",
					etcBuildTemplatesDir.getAbsolutePath());
			Velocity.init(p);

			System.out.println("generating " + targetXml.getName());
			VelocityContext vc = new VelocityContext();
			vc.put("name", name);
			// The id goes to the template as the original string, not as the long parsed in
			// execute.
			vc.put("protocolId", protocolId);
			Template template = Velocity.getTemplate("properties-config.vm");
			template.merge(vc, writer);
		} catch (Exception e) {
			throw new Exception("error while generating build file: "
					+ targetXml.getAbsolutePath(), e);
		} finally {
			writer.close();
		}

	}

	private void prepareDirs() throws Exception {
		// All paths are relative to the process's working directory, so the task must run from the
		// protocol-base project root. forceMkdir below creates any missing parents.
		etcBuildTemplatesDir = new File("etc/docs/build/templates/");
		targetEtcDir = new File("etc/docs/" + directory);
		targetSrcDir = new File("src/com/ixnotor/semsources/sources/"
				+ directory);
		targetUnittestDir = new File("unittest/com/ixnotor/semsources/sources/"
				+ directory);

		// create them
		FileUtils.forceMkdir(targetEtcDir);
		FileUtils.forceMkdir(targetSrcDir);
		FileUtils.forceMkdir(targetUnittestDir);
	}
	public boolean isOverwrite(){
		return overwrite;
	}
	public void setOverwrite(boolean overwrite){
		this.overwrite = overwrite;
	}
	public String getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(String protocolId) {
		this.protocolId = protocolId;
	}
}
