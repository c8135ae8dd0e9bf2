/*
 * Checks the commands against an extension from SDEEExtensionFactory: the queries they build, how
 * open and get read responses, and how StatefulCommandExecutor keeps a multi-byte character whole.
 * Each test calls buildCommand before processResult because buildCommand stores the extension that
 * processResult reads.
 */
package com.ixnotor.semsources.sources.SDEE.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;
import com.ixnotor.semsources.sources.SDEE.extension.SDEEExtensionFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The query each command builds from the extension, and how the device's answers are read. */
public class CommandsTest {
    /**
     * Alerts and errors, medium and high severities, and alarm traits "4 5" set the filters the
     * queries below must carry.
     */
    private final ISDEEProviderExtension ext = SDEEExtensionFactory.createVendorExtension(Map.of("eventTypeAlerts", "true",
        "eventTypeError", "true", "severityFilterMed", "true", "severityFilterHigh", "true", "alarmTraits", "4 5"));

    @Test
    public void queriesCarryTheFiltersAndLimits() {
        // URLEncoder turns the space in "4 5" into '+', while the filters' '+'-joined lists go in
        // as they are.
        assertEquals("action=open&events=evAlert+evError&alertSeverities=medium+high&mustHaveAlarmTraits=4+5",
            new OpenSubscription().buildCommand(ext));
        RetrieveSubscriptionData get = new RetrieveSubscriptionData(0);
        get.setMaxEventsPerQuery((short) 50);
        assertEquals("action=get&maxNbrOfEvents=50", get.buildCommand(ext));
        // Close adds nothing to the shared action part.
        assertEquals("action=close", new CloseSubscription().buildCommand(ext));
    }

    @Test
    public void openTakesTheIdsFromTheHeaders() {
        OpenSubscription open = new OpenSubscription();
        open.buildCommand(ext);
        // The session id is read from the cookie header and the subscription id from the vendor
        // parameters header.
        assertTrue(open.processResult("<ok/>", Map.of("Set-Cookie", List.of("sessionId=ab12; Path=/"),
            "X-Cisco-Rdep-Parameters", List.of("subscriptionId=sub7"))));
        assertEquals("ab12", open.getAuthenticationToken().getSessionId());
        assertEquals("sub7", open.getAuthenticationToken().getSubscriptionId());
        // With no headers the subscription id is null, so isSubscriptionIdValid makes the open
        // report false.
        assertFalse(open.processResult("<ok/>", Map.of()));
    }

    @Test
    public void getMakesOnePayloadPerKnownEventInDocumentOrder() throws Exception {
        RetrieveSubscriptionData get = new RetrieveSubscriptionData(4000);
        get.buildCommand(ext);
        // evOther is not one of the extension's event types and is skipped; the time 9000000000
        // comes out as 9000, which beats the 4000 given and becomes the last event time.
        get.processResult("<events><evStatus eventId=\"2\"><time offset=\"0\" timeZone=\"UTC\">9000000000</time></evStatus>"
            + "<evOther eventId=\"3\"/><evAlert eventId=\"1\" severity=\"low\"/></events>", Map.of());
        List<String> payloads = get.getPayloadsCreated();
        assertEquals(2, payloads.size());
        assertTrue(payloads.get(0).contains("\tid=2\teventType=evStatus\t"));
        assertTrue(payloads.get(1).contains("\tid=1\teventType=evIdsAlert\t"));
        assertEquals(9000, get.getLastEventTime());
    }

    @Test
    public void aCharacterSplitAcrossTwoReadsIsKept() throws Exception {
        // In UTF-8 the body is 8193 bytes, and é fills indexes 8191 and 8192, so a read boundary
        // at 8192 bytes splits it.
        String body = "x".repeat(8191) + "\u00e9";
        // The connection is replaced so that processCommand reads the body from memory instead of
        // the network.
        StatefulCommandExecutor executor = new StatefulCommandExecutor(ext, "t") {
            @Override
            protected URLConnection createConnection(String url) {
                return new URLConnection(null) {
                    public void connect() { }
                    public InputStream getInputStream() { return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)); }
                };
            }
        };
        executor.setBaseURL("http://127.0.0.1/cgi-bin/event-server");
        assertEquals(body, executor.processCommand(new CloseSubscription(), null));
    }

    @Test(expected = SDEEException.class)
    public void anUnreadableGetAnswerIsAnSDEEException() throws Exception {
        RetrieveSubscriptionData get = new RetrieveSubscriptionData(0);
        get.buildCommand(ext);
        // The eventId "x" cannot be read, and processResult passes this on as an SDEEException,
        // wrapping the error when it is of another type.
        get.processResult("<events><evAlert eventId=\"x\"/></events>", Map.of());
    }
}
