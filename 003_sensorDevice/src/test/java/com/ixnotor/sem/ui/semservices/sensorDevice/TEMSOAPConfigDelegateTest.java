/*
 * Runs the TEMSOAP delegate with four form fields through host.Runner and compares the complete
 * error texts, each a code followed by a message.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class TEMSOAPConfigDelegateTest {

	private static Runner.FormResult run(String port, String user, String password, String confirm) throws Exception {
		Properties p = new Properties();
		p.setProperty("delegate.class", TEMSOAPConfigDelegate.class.getName());
		p.setProperty("form.soapPort", port);
		p.setProperty("form.username", user);
		p.setProperty("form.password", password);
		p.setProperty("form.confirmPassword", confirm);
		return Runner.runForm(p);
	}

	@Test
	public void goodFormIsValidAndEachBadFieldIsReported() throws Exception {
		assertEquals(Arrays.asList(), run("80", "api", "secret", "secret").errors);
		// Port 70000, an empty username and a mismatched confirmation each give one error;
		// password "secret" passes, so 29163 is absent.
		assertEquals(Arrays.asList("29161 Port must be an integer between 1 and 65535.",
				"29162 Username must not be empty, and must not exceed 255 characters.",
				"29164 Confirm Password and Password must match exactly."),
				run("70000", "", "secret", "other").errors);
	}
}
