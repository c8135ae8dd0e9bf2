/*
 * Checks the eStreamer form for a device whose identifier is 10.0.0.9. The server address must be
 * a valid IP that equals that identifier. Port and store file faults each give their own code.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

public class EstreamerConfigDelegateTest {

    /** Runs the form for device 10.0.0.9 with the defaults and the given values; returns the error codes. */
    static List<String> codes(String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", EstreamerConfigDelegate.class.getName());
        // The server address is compared against this device identifier.
        p.setProperty("delegate.deviceIdentifier", "10.0.0.9");
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        List<String> codes = new ArrayList<>();
        for (String e : Runner.runForm(p).errors) codes.add(e.split(" ")[0]);
        return codes;
    }

    @Test
    public void goodFormIsValidAndEachBadFieldGivesItsCode() throws Exception {
        assertEquals(Arrays.asList(), codes("serverAddress", "10.0.0.9"));
        assertEquals(Arrays.asList("27800"), codes("serverAddress", "10.0.0.8"));
        // An octet of 999 makes the address invalid, and that also yields 27800.
        assertEquals(Arrays.asList("27800"), codes("serverAddress", "10.0.0.999"));
        // Port 65536 is out of range, and both store file names are empty, so three codes come out
        // in field order.
        assertEquals(Arrays.asList("27801", "27802", "27803"),
            codes("serverAddress", "10.0.0.9", "serverPort", "65536", "keystoreFilename", "", "truststoreFilename", ""));
    }
}
