/*
 * Runs the SDEE source through Runner.start against a SensorStandIn on loopback, then checks the
 * payloads the host receives and the request paths the sensor recorded. props maps its key/value
 * pairs onto provider 1 and points the URL at the sensor's port, and events copies the shared
 * event file into a temp folder. The last test calls SDEEProvider directly, without a host.
 */
package com.ixnotor.semsources.sources.SDEE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import host.Runner;
import host.sdee.SensorStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SDEE source started as the host does, against the sensor stand-in on loopback. */
public class SdeeSourceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Path events() throws Exception {
        Path p = tmp.newFile("events.xml").toPath();
        // REPLACE_EXISTING is needed because newFile has already created the empty target, and the
        // copy would otherwise fail on it.
        Files.copy(Paths.get(getClass().getResource("/events.xml").toURI()), p, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return p;
    }

    private static Properties props(SensorStandIn sensor, String password) {
        Properties p = new Properties();
        p.setProperty("source.class", SDEESource.class.getName());
        p.setProperty("source.name", "sdee");
        // The three eventType flags and the low/high severity flags appear as
        // events=evAlert+evStatus+evError and alertSeverities=low+high in the open request, and
        // eventCollectionMaximumWait 2 appears as timeout=2.
        String[] kv = {"url", "http://127.0.0.1:" + sensor.getPort() + "/cgi-bin/event-server", "username", "admin",
            "password", password, "address", "ips1", "eventCollectionInterval", "1", "connectionRetryOnFailInterval", "1",
            "eventCollectionMaximumWait", "2", "maxEventsPerQuery", "100", "eventTypeAlerts", "true", "eventTypeStatus", "true",
            "eventTypeError", "true", "severityFilterLow", "true", "severityFilterHigh", "true"};
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void postsEachEventTheSubscriptionAsksForAndClosesOnStop() throws Exception {
        try (SensorStandIn sensor = new SensorStandIn(0, "admin", "secret99", events(), 0)) {
            try (Runner.Hosted h = Runner.start(props(sensor, "secret99"))) {
                assertTrue(h.nextEvent(10000).endsWith("\tid=1001\teventType=evIdsAlert\tsig_id=5081\tsig=WWW cmd.exe Access"
                    + "\tsrc=10.0.0.5\tsrc_port=[40123]\tdst=10.0.0.80\tdst_port=[80,8080]\tsev=high\t"));
                assertTrue(h.nextEvent(5000).contains("\tid=1002\teventType=evStatus\t\teventId=1002\t"));
                // 1003 is informational, which the subscription did not ask for.
                assertTrue(h.nextEvent(5000).contains("\tid=1004\teventType=evError\t\teventId=1004\t"));
                // After 1004, nothing more may arrive within 2.5 seconds, so 1003 and any repeats
                // stay out.
                assertNull(h.nextEvent(2500));
                // Index 1 is the second request the sensor recorded, and it must be the open with
                // the filters built from the properties.
                assertEquals("/cgi-bin/event-server?action=open&events=evAlert+evStatus+evError&alertSeverities=low+high&timeout=2",
                    sensor.requests.get(1));
            }
            // Leaving the inner try closes the host, and the last request recorded must then be a
            // close naming sub1.
            assertTrue(sensor.requests.get(sensor.requests.size() - 1).startsWith("/cgi-bin/event-server?action=close&subscriptionId=sub1&"));
        }
    }

    @Test
    public void reopensTheSubscriptionTheSensorDropped() throws Exception {
        Path events = tmp.newFile("one.xml").toPath();
        Files.write(events, "<events><evAlert eventId=\"1001\" severity=\"high\"/></events>".getBytes());
        try (SensorStandIn sensor = new SensorStandIn(0, "admin", "secret99", events, 1);
             Runner.Hosted h = Runner.start(props(sensor, "secret99"))) {
            assertTrue(h.nextEvent(10000).contains("\tid=1001\t"));
            // The file now holds a second alert, which must arrive as the next event.
            Files.write(events, "<evAlert eventId=\"1005\" severity=\"low\"/>".getBytes(), StandardOpenOption.APPEND);
            assertTrue(h.nextEvent(10000).contains("\tid=1005\t"));
            // (?s) lets . match across the joined lines, so this only needs some get to be
            // followed later by an open.
            assertTrue(String.join("\n", sensor.requests).matches("(?s).*action=get&.*action=open&.*"));
        }
    }

    @Test
    public void badCredentialsGiveAnErrorStatus() throws Exception {
        try (SensorStandIn sensor = new SensorStandIn(0, "admin", "secret99", events(), 0);
             Runner.Hosted h = Runner.start(props(sensor, "wrong-one"))) {
            String wanted = "Connection Status: Network/Login error (retrying)";
            // Polls every 100 ms, up to 100 times (about 10 seconds), until the retrying login
            // error shows in the status.
            for (int i = 0; i < 100 && !h.providers().get(0).getSystemStatus().getEntries().toString().contains(wanted); i++)
                Thread.sleep(100);
            assertTrue(h.providers().get(0).getSystemStatus().getEntries().toString().contains(wanted));
            // With the login refused, no event may reach the host.
            assertNull(h.nextEvent(100));
        }
    }

    @Test
    public void aMalformedUrlIsAConfigurationError() throws Exception {
        SDEEProvider p = new SDEEProvider();
        p.setParameters(Map.of("url", "no url at all", "address", "ips1"));
        try {
            // fail() covers the case where nothing is thrown; the catch then checks the status
            // entry.
            p.preExecuteConfigure();
            fail();
        } catch (SDEEException e) {
            assertTrue(p.getSystemStatus().getEntries().toString().contains("Connection URL appears to be malformed"));
        }
    }
}
