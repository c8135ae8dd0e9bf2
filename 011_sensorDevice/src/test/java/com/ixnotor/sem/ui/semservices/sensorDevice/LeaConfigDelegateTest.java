package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class LeaConfigDelegateTest {

	private static List<String> codes(String... values) throws Exception {
		Properties p = new Properties();
		p.setProperty("delegate.class", LeaConfigDelegate.class.getName());
		p.setProperty("form.serverIp", "10.0.0.1");
		for (int i = 0; i < values.length; i += 2)
			p.setProperty("form." + values[i], values[i + 1]);
		Runner.FormResult result = Runner.runForm(p);
		return result.errors.stream().map(e -> e.split(" ")[0]).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void clearAuthIsValidAndSslAuthNeedsItsNamesAndCertificateOptions() throws Exception {
		assertEquals(Arrays.asList(), codes("authType", "clear"));
		// sslca, no certificate file chosen: the SIC names and the pull options are required.
		assertEquals(Arrays.asList("27419", "27420", "27421", "27409", "27413"),
				codes("authType", "sslca", "certificateAuthorityIp", ""));
		// sslca with its own certificate file: only the file name is needed besides the names.
		assertEquals(Arrays.asList("27411"), codes("authType", "sslca_clear", "sicName", "a", "entitySicName", "b",
				"specifyCertFilename", "true"));
	}
}
