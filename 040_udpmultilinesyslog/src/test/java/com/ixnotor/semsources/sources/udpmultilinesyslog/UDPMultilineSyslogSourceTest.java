/*
 * Starts one hosted UDP multiline syslog source on a free port and checks how it groups and
 * rejects datagrams, using the host's event queue and the platform MBean server. The settings set
 * a 500 ms time limit and a regex whose group takes a numeric id from each datagram. Datagrams
 * that share an id are expected to come out as one joined event once that id stays quiet.
 * Datagrams from a sender other than the configured address, or with no id, are expected to raise
 * the InvalidEvents counter instead. Both tests share the one hosted source, so the counter is
 * compared as a difference.
 */
package com.ixnotor.semsources.sources.udpmultilinesyslog;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.base.ISourceEventSink.ProviderStatus;
import com.ixnotor.semsources.sources.base.SourceProvider;
import host.Runner;
import host.Runner.Hosted;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UDPMultilineSyslogSourceTest {
  static Hosted h;
  static int port;

  @BeforeClass public static void up() throws Exception {
    // Binding port 0 lets the system pick a free port, and closing the socket leaves that port for
    // the source to bind.
    try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
    Properties p = new Properties();
    p.setProperty("source.class", UDPMultilineSyslogSource.class.getName());
    p.setProperty("source.name", "udpml");
    p.setProperty("provider.1.listenPort", "" + port);
    p.setProperty("provider.1.address", "127.0.0.1");
    p.setProperty("provider.1.mapSizeLimit", "100");
    p.setProperty("provider.1.mapTimeLimit", "500");
    p.setProperty("provider.1.messageIdRegex", "id=(\\d+) ");
    h = Runner.start(p);
    // Waits up to 50 × 100 ms = 5 s for each provider to reach RUNNING. If it never does, the loop
    // ends without error and the tests fail on their asserts.
    for (SourceProvider sp : h.providers())
      for (int i = 0; i < 50 && sp.getStatus() != ProviderStatus.RUNNING; i++) Thread.sleep(100);
  }

  @AfterClass public static void down() throws Exception { h.close(); }

  static void send(String from, String text) throws Exception {
    try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(from, 0))) {
      byte[] b = text.getBytes("UTF-8");
      s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
    }
    Thread.sleep(50);
  }

  static long invalid() throws Exception {
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    // The trailing wildcard lets the MBean carry other key properties. next() takes the first
    // match and throws NoSuchElementException if none is registered.
    ObjectName n = mbs.queryNames(new ObjectName("com.ixnotor.sem:type=sources,name=UDP Multiline Syslog Listener Port " + port + ",*"), null)
        .iterator().next();
    return (Long) mbs.getAttribute(n, "InvalidEvents");
  }

  /**
   * A limit of 4 keeps any tabs inside the payload, which follows the first three tab-separated
   * header fields.
   */
  static String payload(String line) { return line.split("\t", 4)[3]; }

  @Test public void datagramsSharingAnIdArePostedJoinedOnceTheIdIsQuiet() throws Exception {
    // The expected "id=7 first|second" shows the later datagram appended with its matched "id=7 "
    // removed and no separator added, so the "|" comes from this text.
    send("127.0.0.1", "id=7 first|");
    send("127.0.0.1", "id=8 other");
    send("127.0.0.1", "id=7 second");
    // 300 ms is under the 500 ms mapTimeLimit, and id 7 has just received data, so nothing may be
    // posted yet.
    assertNull(h.nextEvent(300));
    HashSet<String> got = new HashSet<>();
    // The two ids may be flushed in either order, so they are compared as a set.
    for (int i = 0; i < 2; i++) got.add(payload(h.nextEvent(3000)));
    assertEquals(new HashSet<>(Arrays.asList("id=7 first|second", "id=8 other")), got);
  }

  @Test public void unlistedSendersAndDatagramsWithoutAnIdAreCountedInvalid() throws Exception {
    long before = invalid();
    send("127.0.0.2", "id=9 from elsewhere");
    send("127.0.0.1", "no id here");
    // 1.5 s is three times mapTimeLimit, so any grouped event would have been posted by now.
    assertNull(h.nextEvent(1500));
    // Plus 2 means one count for the unlisted sender and one for the datagram without an id.
    assertEquals(before + 2, invalid());
  }
}
