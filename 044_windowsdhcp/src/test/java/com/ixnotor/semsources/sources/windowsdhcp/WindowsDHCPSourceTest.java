/*
 * Writes a DHCP server log into a new folder under /srv/smbtail and points a WindowsDHCPSource at
 * it through the share. It checks each posted line's fields and that a second run posts only
 * appended lines. The log holds a banner, a data line before the column header, the header, then
 * two data lines. Only lines after the header are expected, each mapped onto the header names plus
 * User Name.
 */
package com.ixnotor.semsources.sources.windowsdhcp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

/** Needs the Samba share "logs" (= /srv/smbtail, user smbtail) that .ci/run sets up. */
public class WindowsDHCPSourceTest {

    static final String HEAD = "SourceIp=127.0.0.1\tAgentLogFile=DhcpSrvLog-Mon\tAgentProtocol=WindowsDHCP\t";

    static String next(Runner.Hosted h) throws Exception {
        String line = h.nextEvent(10000);
        assertNotNull(line);
        // Drops the first three tab-separated fields, so HEAD is matched inside the payload.
        return line.split("\t", 4)[3];
    }

    @Test
    public void dataLinesAreFormattedWithTheHeaderKeptAcrossRestart() throws Exception {
        File dir = new File("/srv/smbtail", "d" + System.nanoTime());
        assertTrue(dir.mkdirs());
        File log = new File(dir, "DhcpSrvLog-Mon.log");
        // This file ends in .txt, so FILE_PATTERN does not match it and its line must never be
        // posted.
        Files.writeString(new File(dir, "DhcpSrvLog-Tue.txt").toPath(), "ID,Date\n10,05/08/12\n");
        Files.writeString(log.toPath(), "\t\tMicrosoft DHCP Service Activity Log\n"
            + "10,05/07/12,13:00:00,Assign,10.0.0.8,early,0011,\n"
            + "ID,Date,Time,Description,IP Address,Host Name,MAC Address\n"
            + "10,05/07/12,14:00:00,Assign,10.0.0.9,host1,001122334455,\n"
            + "11,05/07/12,14:01:00,Renew,10.0.0.9\n");
        Properties p = new Properties();
        p.setProperty("source.class", WindowsDHCPSource.class.getName());
        String[] kv = {"DatabaseId", "44" + System.nanoTime() % 1000, "USERNAME", "smbtail", "PASSWORD", "smbtail",
            "SERVER_ADDRESS", "127.0.0.1", "FOLDER_PATH", "logs/" + dir.getName(),
            "FILE_PATTERN", "DhcpSrvLog-(?:Sun|Mon|Tue|Wed|Thu|Fri|Sat)\\.log", "RECURSIVE", "false",
            "REFRESH_SECONDS", "1", "address", "dhcpserver"};
        // Each key/value pair becomes provider.1.<key>.
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        try (Runner.Hosted h = Runner.start(p)) {
            assertEquals(HEAD + "ID=10\tDate=05/07/12\tTime=14:00:00\tDescription=Assign\tIP Address=10.0.0.9"
                + "\tHost Name=host1\tMAC Address=001122334455\tUser Name=", next(h));
            // On a short line the missing columns come out empty, and User Name is always added
            // even though the header lacks it.
            assertEquals(HEAD + "ID=11\tDate=05/07/12\tTime=14:01:00\tDescription=Renew\tIP Address=10.0.0.9"
                + "\tHost Name=\tMAC Address=\tUser Name=", next(h));
            // Nothing else is expected: neither the line before the header nor the Tue file.
            assertNull(h.nextEvent(1500));
        }
        Files.writeString(log.toPath(), "12,05/07/12,15:00:00,Release,10.0.0.9,host1,001122334455,\n",
            StandardOpenOption.APPEND);
        try (Runner.Hosted h = Runner.start(p)) {
            assertEquals(HEAD + "ID=12\tDate=05/07/12\tTime=15:00:00\tDescription=Release\tIP Address=10.0.0.9"
                + "\tHost Name=host1\tMAC Address=001122334455\tUser Name=", next(h));
        }
    }
}
