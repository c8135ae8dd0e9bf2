/*
 * Checks that the PCAP syslog form accepts a valid port and rejects an out-of-range one with
 * 29500.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.Test;

public class PCAPSyslogConfigDelegateTest {

  static List<String> codes(String port) throws Exception {
    Properties p = new Properties();
    p.setProperty("delegate.class", PCAPSyslogConfigDelegate.class.getName());
    p.setProperty("form.pcapPort", port);
    return Runner.runForm(p).errors.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
  }

  @Test public void thePcapPortMustBeAPort() throws Exception {
    assertEquals(Arrays.asList(), codes("4040"));
    // 65536 is one past 65535, the largest port number.
    assertEquals(Arrays.asList("29500"), codes("65536"));
  }
}
