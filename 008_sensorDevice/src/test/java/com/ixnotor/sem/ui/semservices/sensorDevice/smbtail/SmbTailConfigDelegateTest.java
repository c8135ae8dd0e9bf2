/*
 * Checks the SMB tail form built from its defaults. The test checks how many parameters it has,
 * their type, name and label key, and the values filled in for unset fields. It then checks the
 * ordered error codes and messages that a form with many faults produces.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.smbtail;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

public class SmbTailConfigDelegateTest {

    /**
     * No baseline values are set, so each test supplies every field it needs.
     */
    static Runner.FormResult run(String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", SmbTailConfigDelegate.class.getName());
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        return Runner.runForm(p);
    }

    static List<String> codes(Runner.FormResult r) {
        List<String> codes = new ArrayList<>();
        for (String e : r.errors) codes.add(e.split(" ")[0]);
        return codes;
    }

    @Test
    public void formFromTheXmlDefaultsAndErrorCodes() throws Exception {
        Runner.FormResult r = run("SERVER_ADDRESS", "fileserver.example", "USERNAME", "smb", "PASSWORD", "pw",
                "PASSWORD_CONFIRM", "pw", "FOLDER_PATH", "logs", "FILE_PATTERN", "\\.log$");
        // The form defines 12 parameters. Each one prints as "TYPE NAME labelKey".
        assertEquals(12, r.params.size());
        assertEquals("HOST SERVER_ADDRESS jsp.eventviewer.SmbTail.SERVER_ADDRESS", r.params.get(0).toString());
        assertEquals("BOOLEAN RECURSIVE jsp.eventviewer.SmbTail.RECURSIVE", r.params.get(8).toString());
        assertEquals(Arrays.asList(), r.errors);
        // These four fields were not given, so their values come from the form defaults.
        assertEquals("10", r.values.get("REFRESH_SECONDS"));
        assertEquals("100", r.values.get("THROTTLE_EPS"));
        assertEquals("true", r.values.get("FORCE_FILE_READ"));
        assertEquals("false", r.values.get("RECURSIVE"));

        r = run("SERVER_ADDRESS", "10.0.0.300", "PASSWORD", "pw", "PASSWORD_CONFIRM", "Pw", "FILE_PATTERN", "(log",
                "REFRESH_SECONDS", "5", "THROTTLE_EPS", "x");
        // The codes appear in the order the fields are checked. They cover the bad IP, the missing
        // user, the mismatched password, the unbalanced pattern, the low refresh and the
        // non-numeric throttle, plus 27554.
        assertEquals(Arrays.asList("27557", "27550", "27561", "27554", "27558", "27556", "27560"), codes(r));
        // The second error is the one for the missing user name, shown in full as code and
        // message.
        assertEquals("27550 User name is required", r.errors.get(1));
    }
}
