/*
 * Checks the SiteProtector JDBC form on its defaults, with database credentials and a polling
 * interval. A matching identifier is valid and writes the default database type, MSDE. A
 * mismatched identifier and an out-of-range interval each give one code.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.*;

import host.Runner;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Test;

/** The SiteProtector JDBC form (018) on its defaults, as the console runs it. */
public class SiteProtectorConfigDelegateTest {

    /**
     * The identifier goes in as a delegate property and the database host as a form field. That
     * lets the host part of the identifier be checked against dbhost.
     */
    static Runner.FormResult run(String identifier, String poll) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", SiteProtectorConfigDelegate.class.getName());
        p.setProperty("delegate.deviceIdentifier", identifier);
        String[] kv = {"databaseServerHostname", "dbhost", "databaseUsername", "u", "databasePassword", "pw",
                "databaseConfirmPassword", "pw", "pollingInterval", poll};
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        return Runner.runForm(p);
    }

    @Test
    public void defaultsWithCredentialsAreValid() throws Exception {
        Runner.FormResult r = run("RealSecureDB@dbhost", "10");
        assertEquals(Arrays.asList(), r.errors);
        assertTrue(r.output.contains("value databaseType=MSDE\n"));
    }

    @Test
    public void badIdentifierAndPollingIntervalAreReported() throws Exception {
        // The host part "other" differs from dbhost, which gives 27723. An interval of 61 is over
        // the limit, which gives 27739.
        Runner.FormResult r = run("RealSecureDB@other", "61");
        assertEquals(2, r.errors.size());
        assertTrue(r.errors.get(0).startsWith("27723 "));
        assertTrue(r.errors.get(1).startsWith("27739 "));
    }
}
