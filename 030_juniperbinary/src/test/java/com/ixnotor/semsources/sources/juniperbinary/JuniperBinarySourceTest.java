/*
 * Sends hand-built binary log datagrams over UDP to the Juniper binary source and reads back the
 * LEEF events it emits. Setup writes an XML template file with two messages, picks a free UDP
 * port, starts one hosted source for the whole class and waits for it to run; both tests share
 * that source. send builds the 12-byte header with the message id in the top bits, and event
 * splits an emitted line into the LEEF version, the event name and a map of attributes.
 */
package com.ixnotor.semsources.sources.juniperbinary;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.base.ISourceEventSink.ProviderStatus;
import com.ixnotor.semsources.sources.base.SourceProvider;
import host.Runner;
import host.Runner.Hosted;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JuniperBinarySourceTest {
  static Hosted h;
  static int port;

  @BeforeClass public static void up() throws Exception {
    File xml = Files.createTempFile("templates", ".xml").toFile();
    Files.write(xml.toPath(), ("<templates>"
        + "<message id=\"1\" name=\"TEST\"><arg name=\"source-address\" type=\"ipaddr\"/>"
        + "<arg name=\"destination-port\" type=\"ushort\"/><arg name=\"username\" type=\"string\"/></message>"
        + "<message id=\"2\" name=\"COUNT\"><arg name=\"bytes\" type=\"uint64\"/><arg name=\"protocol-id\" type=\"ubyte\"/></message>"
        + "</templates>").getBytes("UTF-8"));
    // Binding port 0 yields a free port, which is released again before the source binds it.
    try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
    Properties p = new Properties();
    p.setProperty("source.class", JuniperBinarySource.class.getName());
    p.setProperty("source.name", "binlog");
    p.setProperty("provider.1.DatabaseId", "1");
    p.setProperty("provider.1.address", "fw1");
    p.setProperty("provider.1.binaryCollectorPort", "" + port);
    p.setProperty("provider.1.xmlTemplate", xml.getPath());
    h = Runner.start(p);
    for (SourceProvider sp : h.providers())
      for (int i = 0; i < 50 && sp.getStatus() != ProviderStatus.RUNNING; i++) Thread.sleep(100);
    Thread.sleep(500);
  }

  @AfterClass public static void down() throws Exception { h.close(); }

  /** Header with Ext 1, version 2, severity 3 and the message id, then versions 1.2, product 26, time 100. */
  static void send(int messageId, byte... attributes) throws Exception {
    ByteBuffer b = ByteBuffer.allocate(12 + attributes.length);
    // The message id is shifted into bits 21 to 31, which gives 11 bits and matches the 0 to 2047
    // range of template ids.
    b.putInt(0x35 | messageId << 21).put((byte) 1).put((byte) 0).put((byte) 2).put((byte) 26).putInt(100).put(attributes);
    try (DatagramSocket s = new DatagramSocket()) { s.send(new DatagramPacket(b.array(), b.limit(), InetAddress.getLoopbackAddress(), port)); }
  }

  /** The LEEF version and event id, then the attributes. */
  static Map<String, String> event() throws Exception {
    String line = h.nextEvent(5000);
    assertNotNull("no event", line);
    // Limit 4 keeps the fourth field whole, even though the attributes inside it are
    // tab-separated.
    String[] f = line.split("\t", 4);
    assertEquals("fw1", f[0]);
    String[] leef = f[3].split("\\|", 6);
    Map<String, String> m = new HashMap<>();
    m.put("version", leef[3]);
    m.put("event", leef[4]);
    // Splits at the first =, so a value may itself contain =.
    for (String kv : leef[5].split("\t")) m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
    return m;
  }

  @Test public void eachDatagramIsDecodedByItsTemplateAndUnknownIdsAreDropped() throws Exception {
    // No template has id 3, so this datagram must give no event, and the next event read comes
    // from the id-1 datagram.
    send(3, (byte) 0);
    send(1, (byte) 0, (byte) 10, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 80, (byte) 0, (byte) 3,
        (byte) 'b', (byte) 'o', (byte) 'b', (byte) 0);
    Map<String, String> e = event();
    assertEquals("2", e.get("version"));
    assertEquals("TEST", e.get("event"));
    assertEquals("1", e.get("Ext"));
    assertEquals("Error", e.get("Severity"));
    assertEquals("1", e.get("MessageID"));
    assertEquals("100", e.get("Timestamp"));
    assertEquals("10.0.0.1", e.get("src"));
    // a name ending in "port" is read as four bytes whatever its type
    assertEquals("80", e.get("dstPort"));
    assertEquals("bob", e.get("usrName"));
    // No further event within 500 ms confirms that the id-3 datagram was dropped.
    assertNull(h.nextEvent(500));
  }

  @Test public void aUint64FieldTakesEightBytes() throws Exception {
    // The first eight bytes read as one big-endian value, 1 × 2^32 + 2 = 4294967298; the ninth
    // byte is the ubyte protocol-id, reported as proto.
    send(2, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 2, (byte) 6);
    Map<String, String> e = event();
    assertEquals("4294967298", e.get("bytes"));
    assertEquals("6", e.get("proto"));
  }
}
