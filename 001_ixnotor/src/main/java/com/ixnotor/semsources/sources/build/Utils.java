package com.ixnotor.semsources.sources.build;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * A library of static methods that can be used for a variety of common 
 * build and template tasks for the SEM protocols.
 *
 */
public class Utils {

	/**
	 * capitalizes the first letter of a string and lowercases all the rest of the chars
	 */
	public static String capitalizeFirstLetterOnly(String input) {
		// For example, "pollInterval" gives "Pollinterval". Null or empty input throws.
		return Character.toUpperCase(input.charAt(0))
				+ input.substring(1, input.length()).toLowerCase();
	}

	/**
	 * Generates a file in the target location from the named velocity template
	 */
	public static void generateFile(File targetFile, File targetDir,
			String templateName, VelocityContext vc, Properties p) {
		
		System.out.println("Generating file: " + targetFile.getAbsolutePath());
		PrintWriter writer = null;
		try {
			// The parent directory must already exist; an existing file is truncated.
			writer = new PrintWriter(targetFile);
		} catch (Exception e) {
			throw new BuildException("error while generating class", e);
		}

		try {
			Velocity.init(p);

			Template template = Velocity.getTemplate(templateName);
			template.merge(vc, writer);
		} catch (Exception e) {
			throw new BuildException("error while generating file", e);
		} finally {
			// writer is never null here, because a failure to create it throws before this block.
			writer.close();
		}

	}
}
