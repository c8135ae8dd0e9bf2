/*
 * Checks that the NSEL form accepts 2055 as a collector port and rejects a non-numeric port with
 * 29511.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.Test;

public class NSELConfigDelegateTest {

  static List<String> codes(String port) throws Exception {
    Properties p = new Properties();
    p.setProperty("delegate.class", NSELConfigDelegate.class.getName());
    p.setProperty("form.collectorPort", port);
    return Runner.runForm(p).errors.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
  }

  @Test public void theCollectorPortMustBeAPort() throws Exception {
    assertEquals(Arrays.asList(), codes("2055"));
    // "x" is not a number, so it cannot be a port.
    assertEquals(Arrays.asList("29511"), codes("x"));
  }
}
