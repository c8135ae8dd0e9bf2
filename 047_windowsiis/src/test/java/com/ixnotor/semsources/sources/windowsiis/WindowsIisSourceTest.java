/*
 * Integration tests of the IIS source over a Samba share. The first test writes two W3C logs and
 * expects only the newest file's data rows as name=value lines, named by the most recent #Fields
 * header. The second test tails two folders whose files share a name and checks that rows appended
 * later are still parsed with each file's own header.
 */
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
        // nanoTime gives a new folder per run, so earlier files do not interfere.
        File dir = new File("/srv/smbtail", "w" + System.nanoTime());
        assertTrue(dir.mkdirs());
        // The older day's file; none of its rows is expected.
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
        // AgentLogFile names the newest file, which confirms the 14th's file was not read.
        String head = "SourceIp=127.0.0.1\tAgentDevice=MSIIS\tAgentLogFile=u_ex240315.log\tAgentLogFormat=W3C\t";
        String[] expected = {"date=2024-03-15\ttime=10:00:00\tc-ip=10.0.0.1\tcs-uri-stem=/index.html",
            "date=2024-03-15\ttime=10:00:05\tcs-uri-stem=/b.html"};
        try (Runner.Hosted h = Runner.start(p)) {
            for (String e : expected) {
                String line = h.nextEvent(10000);
                assertNotNull(line);
                // The first three tab fields are cut off; the limit of 4 keeps the remaining tabs
                // inside the compared text.
                assertEquals(head + e, line.split("\t", 4)[3]);
            }
            // No third line may arrive within 1.5 s.
            assertNull(h.nextEvent(1500));
        }
    }

    @Test
    public void sameNamedLogsOfTwoFoldersKeepTheirOwnFields() throws Exception {
        File dir = new File("/srv/smbtail", "w" + System.nanoTime());
        File log1 = new File(dir, "LogFiles/W3SVC1/u_ex240315.log"), log2 = new File(dir, "LogFiles/W3SVC2/u_ex240315.log");
        // Both site folders hold a file named u_ex240315.log, so tailing state keyed by name alone
        // would mix them.
        assertTrue(log1.getParentFile().mkdirs() && log2.getParentFile().mkdirs());
        String line1 = "2024-03-15 10:00:00 10.0.0.10 GET /first.html - 80 - 10.0.0.1 Mozilla - 200 0 0 15\n";
        Files.writeString(log1.toPath(), "#Fields: date time s-ip cs-method cs-uri-stem cs-uri-query s-port cs-username c-ip"
            + " cs(User-Agent) cs(Referer) sc-status sc-substatus sc-win32-status time-taken\n" + line1);
        Files.writeString(log2.toPath(), "#Fields: date time s-sitename cs-method cs-uri-stem sc-status c-ip\n"
            + "2024-03-15 10:00:00 W3SVC2 GET /a.html 200 10.0.0.2\n");
        Properties p = new Properties();
        p.setProperty("source.class", WindowsIisSource.class.getName());
        String[] kv = {"DatabaseId", "47" + System.nanoTime() % 1000, "USERNAME", "smbtail", "PASSWORD", "smbtail",
            "SERVER_ADDRESS", "127.0.0.1", "FOLDER_PATH", "logs/" + dir.getName() + "/LogFiles",
            "FILE_PATTERN", "u_ex.*\\.log", "RECURSIVE", "true", "REFRESH_SECONDS", "1", "address", "webserver"};
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        java.util.List<String> events = new java.util.ArrayList<>();
        try (Runner.Hosted h = Runner.start(p)) {
            // The two initial rows are consumed unchecked; only the rows appended below are
            // tested.
            assertNotNull(h.nextEvent(10000));
            assertNotNull(h.nextEvent(10000));
            // The appended rows have no header of their own, so each must be parsed with the
            // fields its file declared earlier.
            Files.writeString(log1.toPath(), line1.replace("first", "second"), java.nio.file.StandardOpenOption.APPEND);
            Files.writeString(log2.toPath(), "2024-03-15 10:01:00 W3SVC2 GET /b.html 404 10.0.0.2\n", java.nio.file.StandardOpenOption.APPEND);
            for (int i = 0; i < 2; i++)
                events.add(String.valueOf(h.nextEvent(10000)).split("\t", 8)[7]);
        }
        // The 15-field row must use W3SVC1's header and not the 7-field header of the same-named
        // file in W3SVC2.
        assertTrue(events.toString(), events.contains("date=2024-03-15\ttime=10:00:00\ts-ip=10.0.0.10\tcs-method=GET\tcs-uri-stem=/second.html"
            + "\tcs-uri-query=-\ts-port=80\tcs-username=-\tc-ip=10.0.0.1\tcs(User-Agent)=Mozilla\tcs(Referer)=-\tsc-status=200"
            + "\tsc-substatus=0\tsc-win32-status=0\ttime-taken=15"));
        assertTrue(events.toString(), events.contains("date=2024-03-15\ttime=10:01:00\ts-sitename=W3SVC2\tcs-method=GET"
            + "\tcs-uri-stem=/b.html\tsc-status=404\tc-ip=10.0.0.2"));
    }
}
