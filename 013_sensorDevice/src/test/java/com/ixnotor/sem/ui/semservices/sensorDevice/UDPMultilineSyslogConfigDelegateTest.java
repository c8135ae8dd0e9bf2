/*
 * Checks the UDP multiline syslog form with a listen port and a message id pattern. A good pair is
 * valid, and each bad port or pattern gives its own codes.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.Test;

public class UDPMultilineSyslogConfigDelegateTest {

  static List<String> codes(String port, String regex) throws Exception {
    Properties p = new Properties();
    p.setProperty("delegate.class", UDPMultilineSyslogConfigDelegate.class.getName());
    p.setProperty("form.listenPort", port);
    p.setProperty("form.messageIdRegex", regex);
    return Runner.runForm(p).errors.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
  }

  @Test public void aGoodFormIsValidAndEachBadFieldIsReportedWithItsCode() throws Exception {
    // The pattern has one capturing group for the id, which the form accepts.
    assertEquals(Arrays.asList(), codes("517", "id=(\\d+) "));
    assertEquals(Arrays.asList("29141"), codes("x", "id=(\\d+) "));
    // An empty pattern gives 29144 for being missing and 29147, the code also given for a pattern
    // without a group.
    assertEquals(Arrays.asList("29144", "29147"), codes("517", ""));
    // Two parentheses plus 255 letters makes 257 characters, which is over the length limit, so
    // 29145 is the only code.
    assertEquals(Arrays.asList("29145"), codes("517", "(" + "a".repeat(255) + ")"));
    // The group is never closed, so the pattern does not compile.
    assertEquals(Arrays.asList("29146"), codes("517", "id=(\\d+"));
    // The pattern compiles but has no capturing group, so it gives 29147.
    assertEquals(Arrays.asList("29147"), codes("517", "id=\\d+"));
  }
}
