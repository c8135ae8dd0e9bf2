package com.ixnotor.semsources.sources.windowsiis;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

/** Needs the Samba share "logs" (= /srv/smbtail, user smbtail) that .ci/run sets up. */
public class WindowsIisSourceTest {

    @Test
    public void w3cLinesOfTheNewestLogBecomeNameValueText() throws Exception {
        File dir = new File("/srv/smbtail", "w" + System.nanoTime());
        assertTrue(dir.mkdirs());
        Files.writeString(new File(dir, "u_ex240314.log").toPath(), "#Fields: date\n2024-03-14\n");
        Files.writeString(new File(dir, "u_ex240315.log").toPath(),
            "#Software: Microsoft Internet Information Services 10.0\n"
            + "2024-03-15 09:59:59 10.0.0.1 /early\n"
            + "#Fields: date time c-ip cs-uri-stem\n"
            + "2024-03-15 10:00:00 10.0.0.1 /index.html\n"
            + "#Fields: date time cs-uri-stem\n"
            + "2024-03-15 10:00:05 /b.html\n");
        Properties p = new Properties();
        p.setProperty("source.class", WindowsIisSource.class.getName());
        String[] kv = {"DatabaseId", "47" + System.nanoTime() % 1000, "USERNAME", "smbtail", "PASSWORD", "smbtail",
            "SERVER_ADDRESS", "127.0.0.1", "FOLDER_PATH", "logs/" + dir.getName(),
            "FILE_PATTERN", "(?:u_)?ex.*\\.(?:log|LOG)", "RECURSIVE", "false", "REFRESH_SECONDS", "1",
            "address", "webserver"};
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        String head = "SourceIp=127.0.0.1\tAgentDevice=MSIIS\tAgentLogFile=u_ex240315.log\tAgentLogFormat=W3C\t";
        String[] expected = {"date=2024-03-15\ttime=10:00:00\tc-ip=10.0.0.1\tcs-uri-stem=/index.html",
            "date=2024-03-15\ttime=10:00:05\tcs-uri-stem=/b.html"};
        try (Runner.Hosted h = Runner.start(p)) {
            for (String e : expected) {
                String line = h.nextEvent(10000);
                assertNotNull(line);
                assertEquals(head + e, line.split("\t", 4)[3]);
            }
            assertNull(h.nextEvent(1500));
        }
    }
}
