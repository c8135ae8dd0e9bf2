/*
 * Runs the JDBC form the way the console does, loading properties from the example file and then
 * applying the test's overrides. It checks a valid run and its stored database type, whole-name
 * matching of the compare field in the select list, and the errors the example file gives on its
 * own.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.*;

import host.Runner;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Test;

/** The JDBC form (016) run as the console runs it, on the README's example form. */
public class JdbcConfigDelegateTest {

    /**
     * The path is relative to the working directory. Each change is a full property key, such as
     * "form.x" or "delegate.x", and replaces the file's value.
     */
    static Runner.FormResult run(String... changes) throws Exception {
        Properties p = new Properties();
        try (Reader r = new FileReader("../examples/jdbc-form.properties")) {
            p.load(r);
        }
        for (int i = 0; i < changes.length; i += 2) p.setProperty(changes[i], changes[i + 1]);
        return Runner.runForm(p);
    }

    @Test
    public void goodFormIsValidAndDefaultsNameTheType() throws Exception {
        Runner.FormResult r = run("delegate.deviceIdentifier", "semtest@dbhost", "form.eventQuery", "id,msg",
                "form.startTime", "2024-1-5 9:05");
        assertEquals(Arrays.asList(), r.errors);
        // No database type was given, so the form writes the default, MSDE, to its output.
        assertTrue(r.output.contains("value databaseType=MSDE\n"));
    }

    @Test
    public void compareFieldInsideAnotherColumnNameIsNotInTheSelectList() throws Exception {
        // "id,msg" passes but "eventid,msg" gives 27740, so the column must appear as a whole
        // name, not as part of another name.
        Runner.FormResult r = run("delegate.deviceIdentifier", "semtest@dbhost", "form.eventQuery", "eventid,msg",
                "form.startTime", "2024-1-5 9:05");
        assertEquals(1, r.errors.size());
        assertTrue(r.errors.get(0).startsWith("27740 "));
    }

    @Test
    public void badIdentifierCompareFieldAndStartTimeAreReported() throws Exception {
        // Without overrides, the example file's values give three errors, in the order identifier,
        // compare field, start time.
        Runner.FormResult r = run();
        assertEquals(3, r.errors.size());
        assertTrue(r.errors.get(0).startsWith("27723 "));
        assertTrue(r.errors.get(1).startsWith("27740 "));
        assertTrue(r.errors.get(2).startsWith("27738 "));
    }
}
