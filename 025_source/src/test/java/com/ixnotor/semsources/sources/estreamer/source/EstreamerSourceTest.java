/*
 * Starts the event-stream source through the host runner against a scripted event server and
 * checks what reaches the host. The tests check the posted event text with expanded metadata, the
 * message counters, reconnection after the server closes the stream, counters after shutdown, and
 * the status entry for a server error. Each test writes its script to a temporary file, and the
 * client stores are read from the same keys directory the server is given.
 */
package com.ixnotor.semsources.sources.estreamer.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Runner;
import host.estreamer.EventServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The event-stream source started as the host does, against the event server stand-in. */
public class EstreamerSourceTest {
    /**
     * A class rule, so one folder and one keys directory serve every test in the class.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Host record prefix ending in "u16:", so each test appends the port. Event type 1001 with 8
     * shows up as TCP_PORT_CLOSED.
     */
    private static final String HOST_RECORD = "event 23 u32:5 ip:10.0.0.5 mac:AA:BB:CC:DD:EE:FF hex:0000 u32:1700000000 u32:0"
        + " u32:1001 u32:8 hex:00000001 hex:00000002 u16:";

    private static EventServer server(String script) throws Exception {
        Path p = tmp.newFile().toPath();
        Files.write(p, script.getBytes());
        // The server is told its port as 0 and reports the port it actually listens on through
        // getPort, which props passes to the provider.
        return new EventServer(0, tmp.getRoot().toPath().resolve("keys"), p);
    }

    private static Properties props(EventServer server) {
        Properties p = new Properties();
        p.setProperty("source.class", EstreamerSource.class.getName());
        String keys = tmp.getRoot() + "/keys/";
        String[] kv = {"serverAddress", "127.0.0.1", "serverPort", "" + server.getPort(),
            "keystoreFilename", keys + "client.jks", "truststoreFilename", keys + "client-trust.jks"};
        // Every provider setting carries the "provider.1." prefix.
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void postsEventRecordsWithTheirMetadataAndCountsKeepAlives() throws Exception {
        String script = new String(Files.readAllBytes(Paths.get(getClass().getResource("/estreamer/stream.txt").toURI())));
        try (EventServer server = server(script); Runner.Hosted h = Runner.start(props(server))) {
            // The first event must match this exact tab-separated layout, including the detection
            // engine's metadata expanded by name.
            String e = h.nextEvent(10000);
            assertTrue(e, e.matches("127.0.0.1\t" + EstreamerSource.PROTOCOL_NAME + "\t127.0.0.1\tDeviceType=Estreamer\tDeviceAddress=127.0.0.1"
                + "\tCurrentTime=\\d+\trecordType=TCP_PORT_CLOSED\trecordLength=42\ttimestamp=[^\t]+\tdetectionEngine.detectionEngineId=5"
                + "\tdetectionEngine.name=eng1\tdetectionEngine.description=d\tdetectionEngine.detectionEngineType=t"
                + "\tdetectionEngine.detectionEngineUUID=00112233445566778899AABBCCDDEEFF\tipAddress=10.0.0.5\tMACAddress=AA:BB:CC:DD:EE:FF"
                + "\teventSecond=1700000000\teventMicroSecond=0\teventType=TCP_PORT_CLOSED\tfileNumber=00000001\tfilePosition=00000002\tport=22"));
            e = h.nextEvent(5000);
            // The intrusion event must carry its rule and priority expanded from metadata. The
            // classification, not cached, stays a reference.
            assertTrue(e, e.contains("\trecordType=INTRUSION_EVENT_RECORD\t") && e.contains("\teventId=42\t")
                && e.contains("\trule.ruleId=1000\trule.generatorId=1\trule.ruleRevision=2\trule.message=test rule\tclassificationRef=3"
                + "\tpriority.priorityId=1\tpriority.name=high\tsourceAddress=10.0.0.1\tdestinationAddress=10.0.0.2\t"));
            // The script yields only these two events.
            assertNull(h.nextEvent(1000));
            EstreamerProvider p = (EstreamerProvider) h.providers().get(0);
            // Keep-alives are counted apart from the total; here one keep-alive among seven
            // messages.
            assertEquals(1, p.getMessageEventCountKeepAlive());
            assertEquals(7, p.getMessageEventCountTotal());
            assertTrue(p.getLastEventTime() > 0);
            // The server keeps each request line it received. The first must hold a numeric start
            // value and exactly this flags value.
            assertTrue(server.requests.get(0).matches("start=\\d+ flags=33481330"));
        }
    }

    @Test
    public void reconnectsAfterTheServerClosesTheStream() throws Exception {
        // The server closes the stream after the first record, and a second record follows once
        // the client reconnects.
        try (EventServer server = server(HOST_RECORD + "22\nclose\n" + HOST_RECORD + "23\n");
             Runner.Hosted h = Runner.start(props(server))) {
            assertTrue(h.nextEvent(10000).endsWith("\tport=22"));
            // A longer wait than for the first event leaves room for the reconnect.
            assertTrue(h.nextEvent(20000).endsWith("\tport=23"));
            // Two requests prove the source connected a second time rather than reusing the closed
            // stream.
            assertEquals(2, server.requests.size());
        }
    }

    @Test
    public void countersReadAfterTheProviderStoppedAreZero() throws Exception {
        EstreamerProvider p;
        try (EventServer server = server(HOST_RECORD + "22\n"); Runner.Hosted h = Runner.start(props(server))) {
            assertTrue(h.nextEvent(10000).endsWith("\tport=22"));
            p = (EstreamerProvider) h.providers().get(0);
        }
        // Waits for the provider's thread to finish after the host has been closed.
        p.join(10000);
        // Once stopped, the provider reports a zero total and no connection.
        assertEquals(0, p.getMessageEventCountTotal());
        assertFalse(p.isConnected());
    }

    @Test
    public void anErrorFromTheServerGivesAnErrorStatus() throws Exception {
        // The script sends an error with code 7 before the host record.
        try (EventServer server = server("null\nerror 7 shutting%20down\n" + HOST_RECORD + "22\n");
             Runner.Hosted h = Runner.start(props(server))) {
            String wanted = "ERROR Estreamer server returned an error: \terrorCode=7\terrorText=shutting down";
            String status = "";
            // Polls the status up to 100 times, sleeping 100 ms after each, so about 10 seconds in
            // all, and stops early once the wanted entry appears.
            for (int i = 0; i < 100 && !status.contains(wanted); i++, Thread.sleep(100))
                status = h.providers().get(0).getSystemStatus().getEntries().toString();
            assertTrue(status, status.contains(wanted));
            // The record after the error is never posted.
            assertNull(h.nextEvent(1000));
        }
    }
}
