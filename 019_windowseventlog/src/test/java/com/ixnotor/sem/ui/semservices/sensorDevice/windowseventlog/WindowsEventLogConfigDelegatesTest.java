/*
 * Checks two Windows event log forms with a shared baseline of server, user and matching
 * passwords. The standard form has fixed per-log checkboxes. The custom form takes a comma list of
 * log types. The tests check parameter counts and order, default values, how blank booleans are
 * stored, and the ordered error codes.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.windowseventlog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

public class WindowsEventLogConfigDelegatesTest {

    /**
     * The delegate class is passed in so both forms can reuse the same baseline and override
     * handling.
     */
    static Runner.FormResult run(Class<?> delegate, String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", delegate.getName());
        // A loopback address and matching passwords make the baseline valid on both forms.
        String[] good = {"ServerAddress", "127.0.0.1", "UserName", "admin", "Password", "pw", "ConfirmPassword", "pw"};
        for (int i = 0; i < good.length; i += 2) p.setProperty("form." + good[i], good[i + 1]);
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        return Runner.runForm(p);
    }

    static List<String> codes(Runner.FormResult r) {
        List<String> codes = new ArrayList<>();
        for (String e : r.errors) codes.add(e.split(" ")[0]);
        return codes;
    }

    @Test
    public void standardForm() throws Exception {
        Runner.FormResult r = run(WindowsEventLogConfigDelegate.class);
        // The standard form has 19 parameters. Index 6 is a label that groups the standard log
        // checkboxes.
        assertEquals(19, r.params.size());
        assertEquals("LABEL StandardLogTypes jsp.eventviewer.WindowsEventLog.StandardLogTypes", r.params.get(6).toString());
        assertEquals(Arrays.asList(), r.errors);
        // These values are unset, so they come from the form defaults: a 30000 ms reconnect
        // timeout, the security log on and the DNS server log off.
        assertEquals("30000", r.values.get("ReconnectTimeout"));
        assertEquals("true", r.values.get("SecurityLog"));
        assertEquals("false", r.values.get("DNSServerLog"));

        r = run(WindowsEventLogConfigDelegate.class, "ServerAddress", "bad host", "ReconnectTimeout", "9999",
                "SecurityLog", "false", "SystemLog", "", "ApplicationLog", "FALSE", "EventTypeFilterInfo", "false",
                "EventTypeFilterWarn", "false", "EventTypeFilterError", "false", "EventTypeFilterSuccessAudit", "",
                "EventTypeFilterFailureAudit", "false");
        // The bad host, the 9999 ms timeout, the logs and the event type filters give four codes
        // in check order.
        assertEquals(Arrays.asList("27850", "27851", "27857", "27859"), codes(r));
        // A blank boolean field is stored as "false".
        assertEquals("false", r.values.get("EventTypeFilterSuccessAudit"));
        // The three main logs are off, but the directory service log is on through uppercase
        // "TRUE", which is enough for a valid form.
        assertEquals(Arrays.asList(), codes(run(WindowsEventLogConfigDelegate.class, "SecurityLog", "false",
                "SystemLog", "false", "ApplicationLog", "false", "DirectoryServiceLog", "TRUE")));
    }

    @Test
    public void customForm() throws Exception {
        // On the custom form, position 6 holds the free-text log type list instead of the label.
        Runner.FormResult r = run(WindowsEventLogCustomConfigDelegate.class, "LogTypes", "Security,Setup");
        assertEquals(Arrays.asList(), r.errors);
        assertEquals("LogTypes", r.params.get(6).paramName);
        assertEquals(Arrays.asList("27866", "27868"),
                codes(run(WindowsEventLogCustomConfigDelegate.class, "LogTypes", "Security,,Setup", "ConfirmPassword", "PW")));
        assertEquals(Arrays.asList("27863", "27865", "27867", "27868"),
                codes(run(WindowsEventLogCustomConfigDelegate.class, "UserName", "", "Password", "", "ConfirmPassword", "")));
    }
}
