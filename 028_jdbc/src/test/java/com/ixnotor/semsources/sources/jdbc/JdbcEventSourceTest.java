/*
 * Runs the JDBC poller against live PostgreSQL and MariaDB servers and checks its reconnect
 * backoff by driving the connector directly. The static helpers are shared with the SiteProtector
 * test: sql commits a batch of statements, props builds the provider.1.* settings the host runner
 * reads, and awaitState polls the connector's state file under /store/ec/jdbc/<id>. pollAndResume
 * seeds a table and starts the source, checks that only rows added after start are emitted, then
 * restarts with the same id to show that polling resumes from the stored position.
 */
package com.ixnotor.semsources.sources.jdbc;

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

/** Generic poll against the PostgreSQL and MariaDB servers that .ci/run starts. */
public class JdbcEventSourceTest {

    public static void sql(String url, String user, String... stmts) throws Exception {
        try (Connection c = DriverManager.getConnection(url, user, user); Statement s = c.createStatement()) {
            c.setAutoCommit(false); // a poll sees all of the rows or none
            for (String q : stmts) s.execute(q);
            c.commit();
        }
    }

    /** The statements of a script in examples/, which the README runs too. */
    public static String[] script(String name) throws Exception {
        // Splits at a semicolon that ends a line, so a semicolon inside a line stays in its
        // statement; the path is resolved against the working directory's parent.
        return new String(Files.readAllBytes(Paths.get("../examples/" + name))).split(";\\s*\n");
    }

    /** Waits until the state file holds the given line, as the connector writes it. */
    public static void awaitState(long id, String line) throws Exception {
        Path p = Paths.get("/store/ec/jdbc/" + id);
        // Checks up to 100 times with 100 ms sleeps between, so it fails after about 10 seconds;
        // the sleep sits in the loop update, so no sleep comes before the first check.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            if (Files.exists(p) && Files.readAllLines(p).contains(line)) return;
        fail("state file " + p + " never held " + line);
    }

    public static Properties props(String source, long id, String type, int port, String prepared) {
        Properties p = new Properties();
        p.setProperty("source.class", source);
        p.setProperty("source.name", "jdbc");
        String[] kv = {"databaseType", type, "databaseServerHostname", "127.0.0.1", "databasePort", "" + port,
                "databaseName", "semtest", "databaseUsername", "semtest", "databasePassword", "semtest",
                "eventTable", "ev", "eventQuery", "*", "compareField", "id", "pollingInterval", "1",
                "usePreparedStatements", prepared, "SensorProtocolConfigId", "" + id};
        // Every key in kv gets the provider.1. prefix, so kv must hold an even number of entries;
        // an odd count would make kv[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        return p;
    }

    /** New rows come out once each in order; a restart resumes from the state file. */
    void pollAndResume(String url, String type, int port, String prepared, long id) throws Exception {
        sql(url, "semtest", "drop table if exists ev", "create table ev (id int primary key, msg varchar(20))",
                "insert into ev values (1, 'a')");
        // Without a state file the source starts fresh; awaitState then sees comparable=1, the
        // highest id present, and row 1 is never emitted.
        Files.deleteIfExists(Paths.get("/store/ec/jdbc/" + id));
        Properties p = props(JdbcEventSource.class.getName(), id, type, port, prepared);
        try (Hosted h = Runner.start(p)) {
            awaitState(id, "comparable=1");
            sql(url, "semtest", "insert into ev values (2, 'b'), (3, 'c')");
            assertTrue(h.nextEvent(5000).endsWith("id: \"2\" msg: \"b\" "));
            assertTrue(h.nextEvent(5000).endsWith("id: \"3\" msg: \"c\" "));
            awaitState(id, "comparable=3");
            // No event within 2.5 s shows that rows 2 and 3 came out once each.
            assertNull(h.nextEvent(2500));
        }
        sql(url, "semtest", "insert into ev values (4, 'd')");
        // The same properties mean the same SensorProtocolConfigId and state file, so the first
        // event must be row 4 and rows 1 to 3 are not read again.
        try (Hosted h = Runner.start(p)) {
            assertTrue(h.nextEvent(5000).endsWith("id: \"4\" msg: \"d\" "));
        }
    }

    @Test
    public void postgresPreparedStatements() throws Exception {
        pollAndResume("jdbc:postgresql://127.0.0.1:5432/semtest", "Postgres", 5432, "true", 8101);
    }

    @Test
    public void mariadbPlainStatements() throws Exception {
        pollAndResume("jdbc:mysql://127.0.0.1:3306/semtest", "MySQL", 3306, "false", 8102);
    }

    /** A failed reconnect pushes the next attempt back by a doubling delay; a success resets it. */
    @Test
    public void failedConnectBacksOff() throws Exception {
        JdbcEventConnector c = new JdbcEventConnector(1000L);
        // Port 1 makes the connect fail; an empty source class is enough because the connector is
        // called directly.
        Properties p = props("", 8103, "Postgres", 1, "true");
        for (String k : p.stringPropertyNames())
            if (k.startsWith("provider.1.")) c.setParameter(k.substring(11), p.getProperty(k));
        c.lastError = JdbcStatusCode.CONNECT_FAIL_RETRY;
        c.resetRetryThreshold();
        // One millisecond in the past, so execute treats the attempt as due.
        long start = System.currentTimeMillis() - 1;
        c.nextTime = start;
        c.execute();
        assertEquals(2000L, c.failureSleepTime);
        // The delay is expected to double from 1000 to 2000 and be counted from the old nextTime,
        // not from the clock; the second failure doubles it again, to 4000.
        assertEquals(start + 2000L, c.nextTime);
        c.nextTime = start;
        c.execute();
        assertEquals(start + 4000L, c.nextTime);
        assertEquals(JdbcStatusCode.CONNECT_FAIL_RETRY, c.getLastError());
    }
}
