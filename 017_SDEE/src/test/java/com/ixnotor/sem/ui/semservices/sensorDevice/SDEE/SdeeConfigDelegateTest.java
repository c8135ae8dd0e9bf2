/*
 * Checks the SDEE form starting from a working HTTPS URL, user and matching passwords. The
 * baseline is valid, and one run with three faults reports each fault once, in field order.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.SDEE;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** The SDEE form run as the console runs it: defaults, then the values typed in, then validate. */
public class SdeeConfigDelegateTest {
    /**
     * This returns full error strings, and the caller extracts the codes where it needs them.
     */
    private static List<String> errors(String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", SdeeConfigDelegate.class.getName());
        // A loopback HTTPS URL and matching passwords make up the valid baseline.
        String[] good = {"url", "https://127.0.0.1/cgi-bin/event-server", "username", "admin", "password", "secret99",
            "confirmPassword", "secret99"};
        for (int i = 0; i < good.length; i += 2) p.setProperty("form." + good[i], good[i + 1]);
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        return Runner.runForm(p).errors;
    }

    @Test
    public void goodFormIsValid() throws Exception {
        assertEquals(List.of(), errors());
    }

    @Test
    public void badUrlEventsPerQueryAndNoSeverityAreReportedWithTheirCodes() throws Exception {
        // An ftp URL gives 27200 and 501 events per query gives 27203. Clearing all four severity
        // filters gives 27204.
        List<String> e = errors("url", "ftp://127.0.0.1/x", "maxEventsPerQuery", "501", "severityFilterInformational", "",
            "severityFilterLow", "", "severityFilterMed", "", "severityFilterHigh", "");
        assertEquals(List.of("27200", "27203", "27204"), e.stream().map(s -> s.split(" ")[0]).collect(java.util.stream.Collectors.toList()));
    }
}
