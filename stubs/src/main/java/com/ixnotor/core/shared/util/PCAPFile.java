/* Stand-in for the host platform: its libpcap capture-file writer. open() creates the file and writes
 * the global header (link type from the host setting host.pcap.linktype, default 101 = raw IP);
 * append() reopens an existing file; each writePacket adds one record header and the packet bytes. */
package com.ixnotor.core.shared.util;

import host.HostSettings;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PCAPFile {
  private static final int SNAPLEN = 65535;
  private final File file;
  private DataOutputStream out;

  public PCAPFile(String fileName) { file = new File(fileName); }

  public boolean exists() { return file.exists(); }

  public void open() throws IOException {
    out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    out.writeInt(0xa1b2c3d4);          // magic: big-endian, microsecond timestamps
    out.writeShort(2);
    out.writeShort(4);                  // version 2.4
    out.writeInt(0);                    // this zone
    out.writeInt(0);                    // sigfigs
    out.writeInt(SNAPLEN);
    out.writeInt(Integer.parseInt(HostSettings.get("host.pcap.linktype", "101")));
  }

  public void append() throws IOException {
    out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
  }

  /** Stamps the packet with the current time. */
  public void writePacket(byte[] data, int len) throws IOException {
    long now = System.currentTimeMillis();
    writePacket(data, len, (int) (now / 1000), (int) (now % 1000));
  }

  /** @param millis the milliseconds within epochSecs, as the callers pass them */
  public void writePacket(byte[] data, int len, int epochSecs, int millis) throws IOException {
    out.writeInt(epochSecs);
    out.writeInt(millis * 1000);
    out.writeInt(Math.min(len, SNAPLEN));
    out.writeInt(len);
    out.write(data, 0, Math.min(len, SNAPLEN));
  }

  public void close() throws IOException {
    if (out != null) out.close();
    out = null;
  }
}
