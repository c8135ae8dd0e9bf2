/*
 * Checks the TLS syslog form against an in-memory H2 database with one deployed config that
 * listens on 6514. A free port is valid and the default port is taken. Editing the owning config
 * is allowed, and out-of-range ports are rejected.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class TLSSyslogConfigDelegateTest {
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. NON_KEYWORDS=VALUE
   * allows the column named value.
   */
  static final String DB = "jdbc:h2:mem:form012;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";

  /** Config 8 of protocol 22, used by a deployed device, listens on 6514. */
  @BeforeClass public static void db() throws Exception {
    try (Connection c = DriverManager.getConnection(DB)) {
      // Config 8 belongs to protocol 22 and is used by a device. Its parameter tlsListenPort is
      // 6514.
      c.createStatement().execute("CREATE TABLE sensorprotocolconfig(id BIGINT, spid INT);"
          + "CREATE TABLE sensorprotocolconfigparameters(sensorprotocolconfigid BIGINT, name VARCHAR(64), value VARCHAR(255));"
          + "CREATE TABLE sensordevice(spconfig BIGINT, eccomponentid INT);"
          + "INSERT INTO sensorprotocolconfig VALUES(8, 22); INSERT INTO sensordevice VALUES(8, 5);"
          + "INSERT INTO sensorprotocolconfigparameters VALUES(8, 'tlsListenPort', '6514')");
    }
  }

  static List<String> codes(String... keyValues) throws Exception {
    Properties p = new Properties();
    p.setProperty("delegate.class", TLSSyslogConfigDelegate.class.getName());
    p.setProperty("host.db.url", DB);
    for (int i = 0; i < keyValues.length; i += 2)
      p.setProperty(keyValues[i].startsWith("delegate.") ? keyValues[i] : "form." + keyValues[i], keyValues[i + 1]);
    return Runner.runForm(p).errors.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
  }

  @Test public void thePortMustBeValidAndNotUsedByAnotherConfig() throws Exception {
    assertEquals(Arrays.asList(), codes("tlsListenPort", "6515"));
    // With no fields given, the default port clashes with config 8 and yields 29102.
    assertEquals(Arrays.asList("29102"), codes());
    // When editing config 8 itself, its own port does not clash.
    assertEquals(Arrays.asList(), codes("delegate.newObject", "false", "delegate.protocolConfigId", "8"));
    // A protocol config id that is not a number yields 29103.
    assertEquals(Arrays.asList("29103"), codes("delegate.newObject", "false", "delegate.protocolConfigId", "x"));
    // 70000 is above 65535, so it is not a port.
    assertEquals(Arrays.asList("29101"), codes("tlsListenPort", "70000"));
  }
}
