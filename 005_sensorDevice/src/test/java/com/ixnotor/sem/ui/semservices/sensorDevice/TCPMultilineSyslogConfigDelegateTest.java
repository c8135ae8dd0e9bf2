/*
 * Checks the TCP multiline syslog form against an in-memory H2 database that holds one deployed
 * config. The form must reject a port that another config already uses, but not the port of the
 * config being edited. It must also report each bad field with its own code.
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

public class TCPMultilineSyslogConfigDelegateTest {
  /**
   * The options are H2 options. DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after
   * the setup connection closes, so the form can open it later. NON_KEYWORDS=VALUE allows a column
   * named value.
   */
  static final String DB = "jdbc:h2:mem:form005;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";

  /** Config 7 of protocol 23, used by a deployed device, listens on 12468. */
  @BeforeClass public static void db() throws Exception {
    try (Connection c = DriverManager.getConnection(DB)) {
      // This builds the three tables the port check reads: the config with its protocol, its
      // parameters, and the device that uses it. Config 7 holds port 12468.
      c.createStatement().execute("CREATE TABLE sensorprotocolconfig(id BIGINT, spid INT);"
          + "CREATE TABLE sensorprotocolconfigparameters(sensorprotocolconfigid BIGINT, name VARCHAR(64), value VARCHAR(255));"
          + "CREATE TABLE sensordevice(spconfig BIGINT, eccomponentid INT);"
          + "INSERT INTO sensorprotocolconfig VALUES(7, 23); INSERT INTO sensordevice VALUES(7, 5);"
          + "INSERT INTO sensorprotocolconfigparameters VALUES(7, 'tcpMultilinePort', '12468')");
    }
  }

  static List<String> codes(String... keyValues) throws Exception {
    Properties p = new Properties();
    p.setProperty("delegate.class", TCPMultilineSyslogConfigDelegate.class.getName());
    p.setProperty("host.db.url", DB);
    for (int i = 0; i < keyValues.length; i += 2)
      p.setProperty(keyValues[i].startsWith("delegate.") ? keyValues[i] : "form." + keyValues[i], keyValues[i + 1]);
    return Runner.runForm(p).errors.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
  }

  @Test public void aGoodFormIsValidAndAPortOfAnotherConfigIsTaken() throws Exception {
    assertEquals(Arrays.asList(), codes("tcpMultilinePort", "12469", "startRegex", "BEGIN"));
    // When no port is given, the form keeps its default port, and that port is rejected as taken
    // with 29122.
    assertEquals(Arrays.asList("29122"), codes("startRegex", "BEGIN"));
    // The form edits config 7 itself (newObject false). Its own stored port therefore does not
    // count as a clash.
    assertEquals(Arrays.asList(), codes("delegate.newObject", "false", "delegate.protocolConfigId", "7", "endRegex", "END"));
    // A protocol config id that is not a number yields 29123.
    assertEquals(Arrays.asList("29123"), codes("delegate.newObject", "false", "delegate.protocolConfigId", "x", "endRegex", "END"));
  }

  @Test public void eachBadFieldIsReportedWithItsCode() throws Exception {
    // Port 0 produces two separate codes, 29121 and 29124, in that order.
    assertEquals(Arrays.asList("29121", "29124"), codes("tcpMultilinePort", "0"));
    // An unbalanced "(" pattern gives 29125. A 256-character end pattern gives 29126.
    assertEquals(Arrays.asList("29125", "29126"), codes("tcpMultilinePort", "12469", "startRegex", "(", "endRegex", "e".repeat(256)));
  }
}
