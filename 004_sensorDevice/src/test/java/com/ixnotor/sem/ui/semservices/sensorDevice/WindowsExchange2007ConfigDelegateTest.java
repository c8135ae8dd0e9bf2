/*
 * Checks the Windows Exchange 2007 form by running it through Runner with a working server and
 * matching passwords, then applying per-test overrides. It also checks the stored values after a
 * valid run and the single error code that each bad field produces.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

public class WindowsExchange2007ConfigDelegateTest {

    /** Runs the form with the defaults, a good device and the given changes; returns the error codes. */
    static List<String> codes(Runner.FormResult[] out, String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", WindowsExchange2007ConfigDelegate.class.getName());
        // These are the working baseline values. Because they are set before the caller's pairs,
        // any override of the same key replaces them.
        String[] good = {"SERVER_ADDRESS", "mail.example", "USERNAME", "smbtail", "PASSWORD", "pw", "PASSWORD_CONFIRM", "pw"};
        for (int i = 0; i < good.length; i += 2) p.setProperty("form." + good[i], good[i + 1]);
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        out[0] = Runner.runForm(p);
        List<String> codes = new ArrayList<>();
        // Each error reads "code message", so the token before the first space is the numeric
        // code.
        for (String e : out[0].errors) codes.add(e.split(" ")[0]);
        return codes;
    }

    @Test
    public void goodFormIsValidAndEachBadFieldGivesItsCode() throws Exception {
        Runner.FormResult[] r = new Runner.FormResult[1];
        assertEquals(Arrays.asList(), codes(r, "DRIVE_NAME", "D", "SMTP_FOLDER", "smtp", "OWA_FOLDER", " "));
        // The drive letter and the folder are joined as "D$/smtp", which is the form of an
        // administrative share path.
        assertEquals("D$/smtp", r[0].values.get("SMTP_FOLDER"));
        // A single-space OWA folder passes the check and is stored unchanged.
        assertEquals(" ", r[0].values.get("OWA_FOLDER"));
        char[] longPath = new char[256];
        Arrays.fill(longPath, 'a');
        // An OWA path of 256 characters exceeds the limit and yields 27509 alone.
        assertEquals(Arrays.asList("27509"), codes(r, "OWA_FOLDER", new String(longPath)));
        assertEquals(Arrays.asList("27508"), codes(r, "FILE_PATTERN", "*.log"));
        assertEquals(Arrays.asList("27506"), codes(r, "REFRESH_SECONDS", "3601"));
        assertEquals(Arrays.asList("27512"), codes(r, "THROTTLE_EPS", "99"));
    }
}
