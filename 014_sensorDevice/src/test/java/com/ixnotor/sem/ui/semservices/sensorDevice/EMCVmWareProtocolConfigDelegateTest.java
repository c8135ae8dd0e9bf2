/*
 * Checks the EMC VMware form's IP, user name and password fields. It compares the full error
 * strings, so both the codes and the messages are checked.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class EMCVmWareProtocolConfigDelegateTest {

	/**
	 * Only the three fields under test are set. Everything else keeps the form defaults.
	 */
	private static Runner.FormResult run(String ip, String user, String password) throws Exception {
		Properties p = new Properties();
		p.setProperty("delegate.class", EMCVmWareProtocolConfigDelegate.class.getName());
		p.setProperty("form.ESXIP", ip);
		p.setProperty("form.USERNAME", user);
		p.setProperty("form.PASSWORD", password);
		return Runner.runForm(p);
	}

	@Test
	public void goodFormIsValidAndEachBadFieldIsReported() throws Exception {
		assertEquals(Arrays.asList(), run("10.1.1.1", "root", "secret").errors);
		// An empty IP fails both the required check and the IP check, so it gives two 27902
		// errors. An empty user name gives 27900.
		assertEquals(Arrays.asList("27902 must not be empty", "27902 '' is not a valid ip", "27900 must not be empty"), run("", "", "secret").errors);
		// The user name and password check (LENGTH_AT_LEAST "255") is a length limit of 255.
		assertEquals(Arrays.asList("27902 '10.1.1' is not a valid ip", "27901 must not exceed 255 characters"),
				run("10.1.1", "root", "p".repeat(256)).errors);
	}
}
