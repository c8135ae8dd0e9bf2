/*
 * Runs the SiteProtector variant of the JDBC poller against an in-memory H2 database in MS SQL
 * mode, reusing the helpers of JdbcEventSourceTest. It seeds tables from the example script,
 * writes a state file by hand and points the source at H2 through connectionUrlOverride. It then
 * inserts one sensor row with attributes and a response, plus one audit entry. The checks expect a
 * joined event for each, in that order, and expect that a null attribute value does not drop the
 * other attributes.
 */
package com.ixnotor.semsources.sources.jdbc.siteprotectorjdbc;

import static com.ixnotor.semsources.sources.jdbc.JdbcEventSourceTest.*;
import static org.junit.Assert.*;

import host.Runner;
import host.Runner.Hosted;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Properties;
import org.junit.Test;

/** The MS SQL variant on H2 in MS SQL mode, reached through connectionUrlOverride. */
public class SiteProtectorJdbcEventSourceTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
     * the source sees the same tables; DATABASE_TO_UPPER=FALSE keeps identifiers in the case they
     * are written.
     */
    static final String URL = "jdbc:h2:mem:sp;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";

    @Test
    public void eventsJoinedWithAttributesAndAudits() throws Exception {
        sql(URL, "sa", script("siteprotector.sql"));
        // a state file as the plain poller leaves it: no audit position, so that one is seeded
        Files.createDirectories(Paths.get("/store/ec/jdbc"));
        // The two # lines copy the comment header that java.util.Properties.store writes.
        Files.write(Paths.get("/store/ec/jdbc/8104"), ("#x\n#" + new Date()
                + "\ncomparable=1\ncomparabletype=4\ncomparefield=SensorDataRowID\n").getBytes());
        Properties p = props(SiteProtectorJdbcEventSource.class.getName(), 8104, "MSDE", 1433, "true");
        p.setProperty("provider.1.connectionUrlOverride", URL);
        p.setProperty("provider.1.databaseUsername", "sa");
        p.setProperty("provider.1.databasePassword", "sa");
        p.setProperty("provider.1.eventTable", "SensorData1");
        p.setProperty("provider.1.compareField", "SensorDataRowID");
        p.setProperty("provider.1.auditEvent", "true");
        try (Hosted h = Runner.start(p)) {
            // The colons are escaped because the state file is in Properties format, and
            // awaitState compares whole lines.
            awaitState(8104, "auditcomparable=2024-01-01 00\\:00\\:00.0"); // seeded from max(AuditTime)
            sql(URL, "sa", "insert into SensorData1 values (2, 200, 'scan')",
                    "insert into SensorDataAVP1 values (200, 'Message', 'line1\nline2'), (200, 'Port', '80')",
                    "insert into SensorDataResponse1 values (200, 'Block', 'fw')",
                    "insert into AuditTrail values (7, 1, 'bob', '2024-02-01 00:00:00')",
                    "insert into AuditInfo values (7, 'Policy', 'p1')");
            String e = h.nextEvent(5000);
            // The newline inside the Message value comes out as a space, and the expected text has
            // two spaces after that value.
            assertTrue(e, e.endsWith("SensorDataRowID: \"2\" SensorDataID: \"200\" Name: \"scan\" "
                    + "Message: \"line1 line2\"  Port: \"80\" Block: \"fw\" "));
            e = h.nextEvent(5000);
            assertTrue(e, e.endsWith("EventDesc: \"Apply\" AuditCategoryDesc: \"Policy\" UserName: \"bob\" "
                    + "AuditTime: \"2024-02-01 00:00:00.0\" AuditTrailID: \"7\" Policy: \"p1\" "));
            // Only two events are expected: the one sensor row and the one audit entry inserted
            // above.
            assertNull(h.nextEvent(2500));
            // an attribute without a value keeps the other attributes
            sql(URL, "sa", "insert into SensorData1 values (3, 300, 'scan')",
                    "insert into SensorDataAVP1 values (300, 'Info', null), (300, 'Port', '81')");
            e = h.nextEvent(5000);
            // Only Port is checked, so the test holds whatever is emitted for the null Info value.
            assertTrue(e, e.contains("Port: \"81\""));
        }
    }
}
