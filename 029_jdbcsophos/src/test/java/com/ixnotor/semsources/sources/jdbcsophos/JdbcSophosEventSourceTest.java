/*
 * Runs the Sophos JDBC source against the MariaDB server and checks its LEEF output. It loads the
 * example schema, starts from an empty state file and waits until the connector has recorded
 * EventID 1 as its position. It then inserts events and expects each one as a LEEF line with the
 * source address, computer name and domain looked up by ComputerID. An event with a null event
 * type name still produces an event.
 */
package com.ixnotor.semsources.sources.jdbcsophos;

import static org.junit.Assert.*;

import host.Runner;
import host.Runner.Hosted;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import org.junit.Test;

/** Antivirus console views poll on MariaDB: LEEF lines with the computer's data filled in. */
public class JdbcSophosEventSourceTest {

    /**
     * Same as the shared jdbc helper, but fixed to the semtest database on the local MariaDB
     * server; each call commits its statements together.
     */
    static void sql(String... stmts) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/semtest", "semtest", "semtest");
             Statement s = c.createStatement()) {
            c.setAutoCommit(false); // a poll sees all of the rows or none
            for (String q : stmts) s.execute(q);
            c.commit();
        }
    }

    @Test
    public void leefLinesWithComputerData() throws Exception {
        // Splits the example script at semicolons that end a line.
        sql(new String(Files.readAllBytes(Paths.get("../examples/sophos.sql"))).split(";\\s*\n"));
        // A second computer whose last column is null, which event 3 expects as an empty domain.
        sql("insert into vComputerHostData values ('c2', '192.0.2.6', 'pc2', null)");
        Path state = Paths.get("/store/ec/jdbcsophos/8106");
        Files.deleteIfExists(state);
        Properties p = new Properties();
        p.setProperty("source.class", JdbcSophosEventSource.class.getName());
        p.setProperty("source.name", "av");
        String[] kv = {"databaseType", "MySQL", "databaseServerHostname", "127.0.0.1", "databasePort", "3306",
                "databaseName", "semtest", "databaseUsername", "semtest", "databasePassword", "semtest",
                "eventTable", "vEvents", "eventQuery", "*", "compareField", "EventID", "pollingInterval", "1",
                "usePreparedStatements", "true", "SensorProtocolConfigId", "8106"};
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        try (Hosted h = Runner.start(p)) {
            // Waits up to about 10 seconds for the start position; unlike awaitState it does not
            // fail on timeout, so a slow start shows up later as a missing event.
            for (int i = 0; i < 100 && !(Files.exists(state) && Files.readAllLines(state).contains("comparable=1")); i++)
                Thread.sleep(100);
            sql("insert into vEvents values (2, 'c1', 'bob', '2024-02-01 10:00:00', 'Viruses/spyware', 'i', 'f', 'C:', 2, 'EICAR')",
                    "insert into vThreatEventData values (2, 'Cleaned', 'ok')",
                    "insert into vEvents values (3, 'c2', 'eve', '2024-02-01 11:00:00', 'Viruses/spyware', 'i', 'f', 'C:', 2, 'EICAR')");
            String e = h.nextEvent(5000);
            assertTrue(e, e.matches("(?s).*\\d+ 127\\.0\\.0\\.1 LEEF:1\\.0\\|Sophos\\|Enterprise Console\\|1\\.0\\|Viruses/spyware - EICAR\\|"
                    + "cat=EnterpriseConsole\tdevTimeFormat=yyyy-MM-dd HH:mm:ss\tEventID=2\tsrc=192\\.0\\.2\\.5\tComputerName=pc1\tdomain=CORP\t"
                    + "ComputerID=c1\tusrName=bob\tdevTime=2024-02-01 10:00:00\tEventTypeName=Viruses/spyware\t.*"
                    + "ThreatName=EICAR\tActionTakenName=Cleaned\tStatusName=ok\t"));
            e = h.nextEvent(5000);
            assertTrue(e, e.contains("\tEventID=3\tsrc=192.0.2.6\tComputerName=pc2\tdomain=\tComputerID=c2\t"));
            sql("insert into vEvents values (4, 'c1', 'al', '2024-02-01 12:00:00', null, 'i', 'f', 'C:', 2, 'EICAR')");
            e = h.nextEvent(5000);
            // The null check makes a missing event fail the assert instead of throwing
            // NullPointerException.
            assertTrue(e, e != null && e.contains("\tEventID=4\t"));
        }
    }
}
