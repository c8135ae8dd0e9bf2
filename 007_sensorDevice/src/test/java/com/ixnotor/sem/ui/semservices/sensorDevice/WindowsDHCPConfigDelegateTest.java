/*
 * Checks the Windows DHCP form, starting from a working server, user and matching passwords. A
 * valid run must store the joined share path and the default file pattern. Each bad field must
 * give exactly one code.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

public class WindowsDHCPConfigDelegateTest {

    /** Runs the form with the defaults, a good device and the given changes; returns the error codes. */
    static List<String> codes(Runner.FormResult[] out, String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", WindowsDHCPConfigDelegate.class.getName());
        // A loopback IP serves as the server address, so the address check passes unless a test
        // overrides it.
        String[] good = {"SERVER_ADDRESS", "127.0.0.1", "USERNAME", "smbtail", "PASSWORD", "pw", "PASSWORD_CONFIRM", "pw"};
        for (int i = 0; i < good.length; i += 2) p.setProperty("form." + good[i], good[i + 1]);
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        out[0] = Runner.runForm(p);
        List<String> codes = new ArrayList<>();
        for (String e : out[0].errors) codes.add(e.split(" ")[0]);
        return codes;
    }

    @Test
    public void goodFormIsValidAndEachBadFieldGivesItsCode() throws Exception {
        Runner.FormResult[] r = new Runner.FormResult[1];
        assertEquals(Arrays.asList(), codes(r, "DRIVE_NAME", "C", "FOLDER_PATH", "dhcp"));
        // Drive "C" and folder "dhcp" are stored joined as "C$/dhcp".
        assertEquals("C$/dhcp", r[0].values.get("FOLDER_PATH"));
        // No file pattern was given, so the stored value is the default. It matches the log names
        // for each weekday.
        assertEquals("DhcpSrvLog-(?:Sun|Mon|Tue|Wed|Thu|Fri|Sat)\\.log", r[0].values.get("FILE_PATTERN"));
        assertEquals(Arrays.asList("27754"), codes(r, "FOLDER_PATH", ""));
        // The group opened by "(Mon" is never closed, so the pattern fails to compile and gives
        // 27758.
        assertEquals(Arrays.asList("27758"), codes(r, "FILE_PATTERN", "DhcpSrvLog-(Mon"));
        // A refresh of 5 seconds is below the allowed range.
        assertEquals(Arrays.asList("27756"), codes(r, "REFRESH_SECONDS", "5"));
        assertEquals(Arrays.asList("27759"), codes(r, "THROTTLE_EPS", "20001"));
        // The confirmation differs from "pw", which gives 27760.
        assertEquals(Arrays.asList("27760"), codes(r, "PASSWORD_CONFIRM", "other"));
        // The first octet, 999, is above 255, so the address is not a valid IPv4 address.
        assertEquals(Arrays.asList("27757"), codes(r, "SERVER_ADDRESS", "999.1.1.1"));
    }
}
