/*
 * Runs the SNMPv2 and SNMPv3 delegates through host.Runner with protocol id 6, whose host-side
 * auto-discovery port is 1162. The device identifier is set on the delegate, and only the form
 * fields passed in are set, so the rest keep whatever the delegate fills in.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.Test;

/** The SNMPv2 and SNMPv3 forms run as the console runs them, for a protocol whose port is 1162. */
public class SnmpConfigDelegatesTest {
    private static Runner.FormResult run(Class<?> delegate, String deviceIdentifier, String... kv) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", delegate.getName());
        p.setProperty("delegate.protocolId", "6");
        // The key embeds the protocol id set just above; changing one without the other loses the
        // 1162 port.
        p.setProperty("host.sensorprotocol.6.autoDiscoveryPort", "1162");
        p.setProperty("delegate.deviceIdentifier", deviceIdentifier);
        for (int i = 0; i < kv.length; i += 2) p.setProperty("form." + kv[i], kv[i + 1]);
        return Runner.runForm(p);
    }

    private static List<String> codes(Runner.FormResult r) {
        return r.errors.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
    }

    @Test
    public void goodValuesAreValidAndListenOnTheProtocolsPort() throws Exception {
        Runner.FormResult v2 = run(SnmpV2ConfigDelegate.class, "10.1.2.0/24");
        assertEquals(List.of(), v2.errors);
        // The listen port comes from the protocol's auto-discovery port and not from a form value.
        assertEquals("1162", v2.values.get("listenPort"));
        assertEquals(List.of(), run(SnmpV3ConfigDelegate.class, "10.1.2.3", "authenticationPassword", "authpass1",
            "decryptionPassword", "privpass1").errors);
    }

    @Test
    public void emptyCommunityShortPasswordAndHostnameAreReportedWithTheirCodes() throws Exception {
        // A hostname in place of an address and an empty community string each report their own
        // code, in this order.
        assertEquals(List.of("27104", "27109"), codes(run(SnmpV2ConfigDelegate.class, "trapper.example", "communityString", "")));
        // A seven-character authentication password is the only fault here, so only 27101 is
        // reported.
        assertEquals(List.of("27101"), codes(run(SnmpV3ConfigDelegate.class, "10.1.2.3", "authenticationPassword", "short7!",
            "decryptionPassword", "privpass1")));
    }
}
