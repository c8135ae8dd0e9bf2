/*
 * Starts the SNMP source through Runner.start with provider properties, then sends traps to its
 * listen port from an snmp4j session of the test's own and checks which ones become events and how
 * they look. freePort finds a UDP port, props copies key/value pairs into the host properties, and
 * send builds one v1, v2c or v3 trap per call. A trap with the wrong community, an unlisted sender
 * or a wrong v3 key must give no event; the tests show this by expecting the next good trap as the
 * next event.
 */
package com.ixnotor.semsources.sources.SNMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Runner;

import java.net.DatagramSocket;
import java.util.Properties;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** The SNMP source started as the host does, with traps sent on loopback by an snmp4j agent of its own. */
public class SnmpSourceTest {
    /**
     * UPTIME is how the uptime binding of 42 ticks (hundredths of a second) is printed; NAME
     * prefixes the text binding that send adds.
     */
    private static final String UPTIME = "1.3.6.1.2.1.1.3.0=0:00:00.42\t", NAME = "1.3.6.1.2.1.1.5.0=";

    private static int freePort() throws Exception {
        // Binding with no port lets the system choose a free one, which is read and then released
        // so that the source can listen on it.
        try (DatagramSocket s = new DatagramSocket()) {
            return s.getLocalPort();
        }
    }

    private static Properties props(String... kv) {
        Properties p = new Properties();
        p.setProperty("source.class", SNMPSource.class.getName());
        p.setProperty("source.name", "snmp");
        for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    /** Sends one trap from the given loopback address: v1, v2c (community) or v3 (user, its keys and protocols). */
    private static void send(String from, int port, int version, String community, OID auth, String authKey, OID priv, String privKey)
            throws Exception {
        // The dispatcher takes all three message models, so one helper can send any version.
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        MessageDispatcherImpl md = new MessageDispatcherImpl();
        md.addMessageProcessingModel(new MPv1());
        md.addMessageProcessingModel(new MPv2c());
        md.addMessageProcessingModel(new MPv3(usm));
        // The "/0" binds the sender to the given address on any port, which sets the trap's source
        // address.
        Snmp snmp = new Snmp(md, new DefaultUdpTransportMapping(new UdpAddress(from + "/0")));
        snmp.listen();
        PDU pdu = version == SnmpConstants.version3 ? new ScopedPDU() : version == SnmpConstants.version1 ? new PDUv1() : new PDU();
        Target target;
        if (version == SnmpConstants.version3) {
            // For v3 the community argument doubles as the user and security name, and AUTH_PRIV
            // uses both keys.
            usm.addUser(new OctetString(community), new UsmUser(new OctetString(community), auth, new OctetString(authKey), priv,
                new OctetString(privKey)));
            UserTarget t = new UserTarget();
            t.setSecurityLevel(SecurityLevel.AUTH_PRIV);
            t.setSecurityName(new OctetString(community));
            target = t;
        } else {
            target = new CommunityTarget(new UdpAddress(), new OctetString(community));
        }
        target.setAddress(new UdpAddress("127.0.0.1/" + port));
        target.setVersion(version);
        if (version == SnmpConstants.version1) {
            // A v1 trap carries its enterprise OID in the PDU, while v2c and v3 traps start with
            // the uptime and trap OID bindings.
            pdu.setType(PDU.V1TRAP);
            ((PDUv1) pdu).setEnterprise(new OID("1.3.6.1.4.1.99"));
        } else {
            pdu.setType(PDU.TRAP);
            pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(42)));
            pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, SnmpConstants.coldStart));
        }
        // The tab shows how the source escapes it, and the community and auth key mark which send
        // an event came from.
        pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("a\tb " + community + " " + authKey)));
        snmp.send(pdu, target);
        // Waits 300 ms before closing, which also spaces out the sends within a test.
        Thread.sleep(300);
        snmp.close();
    }

    @Test
    public void v1AndV2cTrapsWithTheCommunityFromAListedSenderGiveOneEventEach() throws Exception {
        int port = freePort();
        try (Runner.Hosted h = Runner.start(props("provider.1.address", "127.0.0.1", "provider.1.listenPort", "" + port,
                "provider.1.communityString", "public", "provider.1.includeOIDs", "true"))) {
            // Of these three, only the last has both the configured community and a listed sender,
            // so the first event must come from it.
            send("127.0.0.1", port, SnmpConstants.version2c, "wrong", null, "", null, null);
            send("127.0.0.2", port, SnmpConstants.version2c, "public", null, "", null, null);
            send("127.0.0.1", port, SnmpConstants.version2c, "public", null, "", null, null);
            // Shows the source name, the version tag, the sender, then each OID=value binding in
            // order, with the tab turned into four spaces.
            assertEquals("snmp\tSNMPv1\t127.0.0.1\t" + UPTIME + "1.3.6.1.6.3.1.1.4.1.0=1.3.6.1.6.3.1.1.5.1\t" + NAME + "a    b public \t",
                h.nextEvent(5000));
            send("127.0.0.1", port, SnmpConstants.version1, "public", null, "", null, null);
            assertTrue(h.nextEvent(5000).endsWith("\t" + NAME + "a    b public \t"));
        }
    }

    @Test
    public void v3TrapsNeedTheUsersKeysAndEmptyProtocolsDefaultToMd5AndDes() throws Exception {
        int port1 = freePort(), port2 = freePort();
        try (Runner.Hosted h = Runner.start(props("provider.1.address", "127.0.0.1", "provider.1.listenPort", "" + port1,
                "provider.1.user", "u1", "provider.1.authenticationProtocol", "SHA", "provider.1.authenticationPassword", "authpass1",
                "provider.1.decryptionProtocol", "AES128", "provider.1.decryptionPassword", "privpass1",
                "provider.2.address", "127.0.0.1", "provider.2.listenPort", "" + port2, "provider.2.user", "u2",
                "provider.2.authenticationProtocol", "", "provider.2.authenticationPassword", "authpass2",
                "provider.2.decryptionProtocol", "", "provider.2.decryptionPassword", "privpass2"))) {
            int v3 = SnmpConstants.version3;
            // The wrong auth password must give no event, so the next event has to be the trap
            // sent with authpass1.
            send("127.0.0.1", port1, v3, "u1", AuthSHA.ID, "wrongpass", PrivAES128.ID, "privpass1");
            send("127.0.0.1", port1, v3, "u1", AuthSHA.ID, "authpass1", PrivAES128.ID, "privpass1");
            assertTrue(h.nextEvent(5000).endsWith("\ta    b u1 authpass1\t"));
            send("127.0.0.1", port2, v3, "u2", AuthMD5.ID, "authpass2", PrivDES.ID, "privpass2");
            assertTrue(h.nextEvent(5000).endsWith("\ta    b u2 authpass2\t"));
            SNMPProvider p2 = (SNMPProvider) h.providers().get(1);
            // Provider 2 left both protocols empty, yet it accepted an MD5/DES trap and reports
            // MD5 and DES.
            assertEquals("MD5/DES", p2.getAuthProto() + "/" + p2.getDecryptProto());
        }
    }
}
