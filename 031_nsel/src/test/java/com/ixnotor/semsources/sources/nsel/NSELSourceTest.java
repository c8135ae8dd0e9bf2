/*
 * Sends hand-built NetFlow v9 packets over UDP to the NSEL source and checks the tab-separated
 * records it emits. packet wraps flowsets in a v9 header, template builds template 256 with six
 * fields, and data builds records for a given template id with a chosen firewall event byte. One
 * hosted source serves all tests. Each test opens its own sending socket, and templates are held
 * per sender, so a test must send its template before its data.
 */
package com.ixnotor.semsources.sources.nsel;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.base.ISourceEventSink.ProviderStatus;
import com.ixnotor.semsources.sources.base.SourceProvider;
import host.Runner;
import host.Runner.Hosted;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NSELSourceTest {
  /**
   * Every record has the same addresses, ports and protocol; only the event name appended after
   * NF_F_FW_EVENT= differs.
   */
  static final String RECORD = "NSEL::NF_F_TEMPLATE_ID=256\tNF_F_SRC_ADDR_IPV4=10.0.0.1\tNF_F_DST_ADDR_IPV4=10.0.0.2"
      + "\tNF_F_SRC_PORT=1234\tNF_F_DST_PORT=80\tNF_F_PROTOCOL=6\tNF_F_FW_EVENT=";
  static Hosted h;
  static int port;

  @BeforeClass public static void up() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
    Properties p = new Properties();
    p.setProperty("source.class", NSELSource.class.getName());
    p.setProperty("source.name", "nsel");
    p.setProperty("provider.1.DatabaseId", "1");
    p.setProperty("provider.1.address", "asa1");
    p.setProperty("provider.1.collectorPort", "" + port);
    h = Runner.start(p);
    for (SourceProvider sp : h.providers())
      for (int i = 0; i < 50 && sp.getStatus() != ProviderStatus.RUNNING; i++) Thread.sleep(100);
    Thread.sleep(500);
  }

  @AfterClass public static void down() throws Exception { h.close(); }

  /** A v9 packet of source id 1 holding the given flowsets. */
  static byte[] packet(byte[]... flowsets) {
    ByteBuffer b = ByteBuffer.allocate(1500);
    // The v9 header holds version 9, a count set to the number of flowsets, uptime, Unix seconds,
    // sequence and source id, 20 bytes in all.
    b.putShort((short) 9).putShort((short) flowsets.length).putInt(1000).putInt(1700000000).putInt(1).putInt(1);
    for (byte[] f : flowsets) b.put(f);
    // Trims the 1500-byte buffer to what was written, so the datagram carries no trailing zeros.
    byte[] out = new byte[b.position()];
    System.arraycopy(b.array(), 0, out, 0, out.length);
    return out;
  }

  /** Template 256: src/dst IPv4, src/dst port, protocol, firewall event. */
  static byte[] template() {
    // Flowset id 0 marks a template; the length 32 is the 8-byte header plus six field entries of
    // 4 bytes each.
    ByteBuffer b = ByteBuffer.allocate(32).putShort((short) 0).putShort((short) 32).putShort((short) 256).putShort((short) 6);
    // Each pair is a field type and its byte length; 40005 is the firewall event field that RECORD
    // ends with.
    for (int[] f : new int[][] {{8, 4}, {12, 4}, {7, 2}, {11, 2}, {4, 1}, {40005, 1}}) b.putShort((short) f[0]).putShort((short) f[1]);
    return b.array();
  }

  static byte[] data(int templateId, int... events) {
    // Each record is 14 bytes, the sum of the template's field lengths: 4 + 4 + 2 + 2 + 1 + 1.
    ByteBuffer b = ByteBuffer.allocate(4 + 14 * events.length).putShort((short) templateId).putShort((short) (4 + 14 * events.length));
    for (int e : events) b.put(new byte[] {10, 0, 0, 1, 10, 0, 0, 2}).putShort((short) 1234).putShort((short) 80).put((byte) 6).put((byte) e);
    return b.array();
  }

  static void send(DatagramSocket s, byte[] packet) throws Exception {
    s.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
  }

  static String next() throws Exception {
    String line = h.nextEvent(5000);
    assertNotNull("no event", line);
    String[] f = line.split("\t", 4);
    // The first field must be the address configured for the provider.
    assertEquals("asa1", f[0]);
    return f[3];
  }

  @Test public void aTemplateThenDataFromOneSenderGiveOneEventPerRecord() throws Exception {
    try (DatagramSocket s = new DatagramSocket()) {
      send(s, packet(template()));
      send(s, packet(data(256, 1, 3)));
      // Event bytes 1 and 3 are expected as FLOW_CREATED and FLOW_DENIED, in record order.
      assertEquals(RECORD + "FLOW_CREATED", next());
      assertEquals(RECORD + "FLOW_DENIED", next());
      // template and data in one packet
      send(s, packet(template(), data(256, 2)));
      assertEquals(RECORD + "FLOW_DELETED", next());
    }
  }

  @Test public void paddingAfterATemplateIsSkipped() throws Exception {
    try (DatagramSocket s = new DatagramSocket()) {
      byte[] padded = java.util.Arrays.copyOf(template(), 34);
      // Raises the low byte of the flowset length to 34, so the two extra zero bytes count as
      // padding inside the template flowset.
      padded[3] = 34;
      send(s, packet(padded, data(256, 2)));
      assertEquals(RECORD + "FLOW_DELETED", next());
    }
  }

  @Test public void dataWithoutAKnownTemplateAndPacketsOfOtherVersionsAreSkipped() throws Exception {
    try (DatagramSocket s = new DatagramSocket(); DatagramSocket other = new DatagramSocket()) {
      send(s, packet(template()));
      // Template 300 was never sent, so these records cannot be decoded.
      send(s, packet(data(300, 1)));
      // the template is known per sender address and port
      send(other, packet(data(256, 1)));
      byte[] v5 = packet(template(), data(256, 1));
      // Sets the low byte of the version field to 5.
      v5[1] = 5;
      send(s, v5);
      // None of the three packets may produce an event.
      assertNull(h.nextEvent(1500));
    }
  }
}
