/*
 * Runs the identity-audit poll against a MariaDB database filled from the example tables, then
 * inserts rows and checks the events posted. A helper reloads the tables, deletes the poll's state
 * file and waits until the state records its first position before the test adds rows. The cases
 * cover follow-up rows joined by event id, recertification log rows, an empty recertification
 * table at startup and a null category.
 */
package com.ixnotor.semsources.sources.ibmsimjdbc;

import static org.junit.Assert.*;

import host.Runner;
import host.Runner.Hosted;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.Test;

/** Identity audit poll on MariaDB, schema ITIMUSER, with plain statements configured. */
public class IBMSIMJDBCEventSourceTest {

    /**
     * Runs the statements in order on one connection and commits them together.
     */
    static void sql(String... stmts) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/ITIMUSER", "semtest", "semtest");
             Statement s = c.createStatement()) {
            c.setAutoCommit(false); // a poll sees all of the rows or none
            for (String q : stmts) s.execute(q);
            c.commit();
        }
    }

    /** Loads examples/ibmsim.sql, runs the given statements, starts a poll with a fresh state file for the given config id and waits for its first position. */
    static Hosted startOnExampleTables(String configId, String... then) throws Exception {
        // Splits the example script on a semicolon followed by whitespace and a newline, so each
        // statement runs on its own.
        sql(new String(Files.readAllBytes(Paths.get("../examples/ibmsim.sql"))).split(";\\s*\n"));
        sql(then);
        // One state file per config id. Deleting it makes the poll start with no saved position.
        Path state = Paths.get("/store/ec/jdbc/" + configId);
        Files.deleteIfExists(state);
        Properties p = new Properties();
        p.setProperty("source.class", IBMSIMJDBCEventSource.class.getName());
        p.setProperty("source.name", "sim");
        String[] kv = {"databaseType", "MySQL", "databaseServerHostname", "127.0.0.1", "databasePort", "3306",
                "databaseName", "ITIMUSER", "databaseUsername", "semtest", "databasePassword", "semtest",
                "eventTable", "ITIMUSER.AUDIT_EVENT", "eventQuery", "*", "compareField", "ID", "pollingInterval", "1",
                "usePreparedStatements", "false", "SensorProtocolConfigId", configId};
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        Hosted h = Runner.start(p);
        // Waits up to about 10 seconds for the state file to record the poll's position. If it
        // never does, the hosted runner is returned anyway.
        for (int i = 0; i < 100 && !(Files.exists(state) && new String(Files.readAllBytes(state)).contains("recertificationcomparable=2")); i++)
            Thread.sleep(100);
        return h;
    }

    @Test
    public void eventsWithFollowUpRowsAndRecertifications() throws Exception {
        // Each test uses its own config id, so the state files of different tests do not collide.
        try (Hosted h = startOnExampleTables("8105")) {
            sql("insert into AUDIT_EVENT values (2, 'AccountManagement', 'Add'), (3, 'PersonManagement', 'Person transfer'),"
                            + " (4, 'PersonManagement', 'Add')",
                    "insert into AUDIT_MGMT_PROVISIONING values (2, 'acc2')",
                    "insert into AUDIT_MGMT_TARGET values (3, 't3'), (4, 't4')",
                    "insert into RECERTIFICATIONLOG values ('2024-02-01 00:00:00', 'done')");
            List<String> got = new ArrayList<>();
            for (int i = 0; i < 4; i++) got.add(h.nextEvent(5000));
            // The account-add event gets ACCOUNT from its provisioning row.
            assertTrue(got.get(0).endsWith("ID=\"2\" ITIM_EVENT_CATEGORY=\"AccountManagement\" ACTION=\"Add\" ACCOUNT=\"acc2\" "));
            // A person transfer gets TARGET_NAME from its target row.
            assertTrue(got.get(1).endsWith("ID=\"3\" ITIM_EVENT_CATEGORY=\"PersonManagement\" ACTION=\"Person transfer\" TARGET_NAME=\"t3\" "));
            // A person add gets no TARGET_NAME even though a target row with id 4 exists.
            assertTrue(got.get(2).endsWith("ID=\"4\" ITIM_EVENT_CATEGORY=\"PersonManagement\" ACTION=\"Add\" "));
            // The new recertification log row is posted as its own event.
            assertTrue(got.get(3).endsWith("STATUS=\"done\" "));
            // Exactly four events: nothing further within 2.5 seconds.
            assertNull(h.nextEvent(2500));
        }
    }

    @Test
    public void recertificationsAfterAnEmptyRecertificationTable() throws Exception {
        // The recertification table is emptied before the poll starts, and a row added afterwards
        // must still be reported.
        try (Hosted h = startOnExampleTables("8126", "delete from RECERTIFICATIONLOG")) {
            sql("insert into RECERTIFICATIONLOG values ('2024-02-01 00:00:00', 'done')");
            String got = h.nextEvent(5000);
            assertTrue(got, got.endsWith("STATUS=\"done\" "));
        }
    }

    @Test
    public void aRowWithoutCategoryAndARoleMemberEventWithItsTarget() throws Exception {
        try (Hosted h = startOnExampleTables("8125")) {
            sql("insert into AUDIT_EVENT values (2, null, 'Add'), (3, 'OrganizationRoleManagement', 'Add Member')",
                    "insert into AUDIT_MGMT_TARGET values (3, 't3')");
            String got = h.nextEvent(5000) + "\n" + h.nextEvent(5000);
            // A null category appears as the text "null".
            assertTrue(got, got.contains("ID=\"2\" ITIM_EVENT_CATEGORY=\"null\" ACTION=\"Add\" "));
            // An add-member role event gets its TARGET_NAME from the target row.
            assertTrue(got, got.contains("ID=\"3\" ITIM_EVENT_CATEGORY=\"OrganizationRoleManagement\" ACTION=\"Add Member\" TARGET_NAME=\"t3\" "));
        }
    }
}
