package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.*;

import host.Runner;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Test;

/** The JDBC form (016) run as the console runs it. */
public class JdbcConfigDelegateTest {

    static Runner.FormResult run(String identifier, String... form) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", JdbcConfigDelegate.class.getName());
        p.setProperty("delegate.deviceIdentifier", identifier);
        String[] good = {"databaseType", "Postgres", "databaseName", "semtest", "databaseServerHostname", "dbhost",
                "databasePort", "5432", "databaseUsername", "u", "databasePassword", "pw", "databaseConfirmPassword", "pw",
                "eventTable", "ev", "eventQuery", "id,msg", "compareField", "id", "startTime", "2024-1-5 9:05",
                "pollingInterval", "90M", "epsThrottle", "100"};
        for (String[] kv : new String[][] {good, form})
            for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        return Runner.runForm(p);
    }

    @Test
    public void goodFormIsValidAndDefaultsNameTheType() throws Exception {
        Runner.FormResult r = run("semtest@dbhost");
        assertEquals(Arrays.asList(), r.errors);
        assertTrue(r.output.contains("value databaseType=MSDE\n"));
    }

    @Test
    public void badIdentifierCompareFieldAndStartTimeAreReported() throws Exception {
        Runner.FormResult r = run("semtest", "eventQuery", "msg", "startTime", "2023-02-29 10:00");
        assertEquals(3, r.errors.size());
        assertTrue(r.errors.get(0).startsWith("27723 "));
        assertTrue(r.errors.get(1).startsWith("27740 "));
        assertTrue(r.errors.get(2).startsWith("27738 "));
    }
}
