/*
 * Sends packet-log datagrams over UDP to the PCAP syslog source and reads the pcap files it writes
 * into a temporary store directory, one file per log id. send frames TLVs behind the headers,
 * packet and fragment build whole-packet and fragment TLVs, records parses a written file, and
 * counter reads a byte count the receiver exposes over JMX. The tests check that a single packet
 * becomes one record and that fragments spread over several datagrams are joined into one record.
 */
package com.ixnotor.semsources.sources.pcapsyslog;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.base.ISourceEventSink.ProviderStatus;
import com.ixnotor.semsources.sources.base.SourceProvider;
import host.Runner;
import host.Runner.Hosted;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PCAPSyslogSourceTest {
  static Hosted h;
  static int port;
  static File store;

  @BeforeClass public static void up() throws Exception {
    store = Files.createTempDirectory("pcap").toFile();
    try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
    Properties p = new Properties();
    p.setProperty("source.class", PCAPSyslogSource.class.getName());
    p.setProperty("host.nva.PCAP_FILE_STORE", store.getPath());
    p.setProperty("provider.1.DatabaseId", "1");
    p.setProperty("provider.1.address", "127.0.0.1");
    p.setProperty("provider.1.pcapPort", "" + port);
    h = Runner.start(p);
    for (SourceProvider sp : h.providers())
      for (int i = 0; i < 50 && sp.getStatus() != ProviderStatus.RUNNING; i++) Thread.sleep(100);
  }

  @AfterClass public static void down() throws Exception { h.close(); }

  /** DMI and BOPL headers for the packet log id, then the TLVs. */
  static void send(long logId, byte[]... tlvs) throws Exception {
    // The log id is written as an 8-byte long after the headers, and records expects the file to
    // be named after it, as in 42.pcap.
    ByteBuffer b = ByteBuffer.allocate(1500).putInt(0x444d4931).putInt(0).putInt(0x101).putLong(logId);
    for (byte[] t : tlvs) b.put(t);
    try (DatagramSocket s = new DatagramSocket()) { s.send(new DatagramPacket(b.array(), b.position(), InetAddress.getLoopbackAddress(), port)); }
  }

  static byte[] packet(byte[] data) {
    // Type 1 with a total length of 12 plus the data, then two ints, then the packet bytes.
    return ByteBuffer.allocate(12 + data.length).putShort((short) 1).putShort((short) (12 + data.length)).putInt(1).putInt(1).put(data).array();
  }

  static byte[] fragment(boolean more, byte[] data) {
    // Type 2 with 16 header bytes; 0x2000 is set while more fragments follow, and the last short
    // gives the length of the fragment data.
    return ByteBuffer.allocate(16 + data.length).putShort((short) 2).putShort((short) (16 + data.length)).putInt(1).putInt(1)
        .putShort((short) (more ? 0x2000 : 0)).putShort((short) data.length).put(data).array();
  }

  /** The records of a pcap file, after checking its global header. */
  static List<byte[]> records(String name) throws Exception {
    File f = new File(store, name);
    // Waits up to 5 s for the file, then 200 ms more so the record is written before the file is
    // read.
    for (int i = 0; i < 50 && !f.exists(); i++) Thread.sleep(100);
    Thread.sleep(200);
    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
    // ByteBuffer reads big-endian, so this expects the pcap magic in big-endian order; position 24
    // skips the standard global header.
    assertEquals(0xa1b2c3d4, b.getInt());
    b.position(24);
    List<byte[]> out = new ArrayList<>();
    long now = System.currentTimeMillis() / 1000;
    while (b.hasRemaining()) {
      // Each record header holds seconds within a minute of now and microseconds below one
      // million, then captured and original lengths, which must match.
      assertTrue(Math.abs(now - b.getInt()) < 60);
      assertTrue(b.getInt() < 1000000);
      byte[] data = new byte[b.getInt()];
      assertEquals(data.length, b.getInt());
      b.get(data);
      out.add(data);
    }
    return out;
  }

  static long counter(String name) throws Exception {
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    // Picks the first MBean whose name holds this test's port and reads the named attribute as a
    // Long.
    return (Long) mbs.getAttribute(mbs.queryNames(new ObjectName("com.ixnotor.sem:type=sources,name=SRXPcapReceiver port " + port + ",*"), null)
        .iterator().next(), name);
  }

  @Test public void aPacketRecordIsWrittenToThePcapFileOfItsLogId() throws Exception {
    byte[] ip = new byte[16];
    Arrays.fill(ip, (byte) 7);
    // Reading the value before sending keeps the check independent of what other tests have
    // written.
    long before = counter("BytesWritten");
    send(42, packet(ip));
    List<byte[]> r = records("42.pcap");
    assertEquals(1, r.size());
    assertArrayEquals(ip, r.get(0));
    // The counter is expected to rise by 16, the length of the packet data.
    assertEquals(before + 16, counter("BytesWritten"));
  }

  @Test public void fragmentsAreJoinedAcrossDatagramsIntoOneRecord() throws Exception {
    send(43, fragment(true, new byte[] {1, 2, 3}));
    send(43, fragment(true, new byte[] {4, 5}), fragment(false, new byte[] {6}));
    // Gives the receiver time to join the fragments and write the record before records looks for
    // the file.
    Thread.sleep(300);
    List<byte[]> r = records("43.pcap");
    assertEquals(1, r.size());
    // Three bytes from the first datagram and three from the second join into one six-byte record.
    assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, r.get(0));
  }
}
