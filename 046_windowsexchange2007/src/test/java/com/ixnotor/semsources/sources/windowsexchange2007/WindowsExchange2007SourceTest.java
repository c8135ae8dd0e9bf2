/*
 * Integration test of the Exchange 2007 source over a Samba share. It writes SMTP, OWA and
 * message-tracking logs into a fresh folder, points each folder setting at its subfolder and
 * expects one name=value line per data row of the newest file in each folder, tagged with that
 * folder's log format. A second test checks that the SMTP and message-tracking file selectors
 * accept a tenth file of a day after the ninth.
 */
package com.ixnotor.semsources.sources.windowsexchange2007;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

import com.ixnotor.semsources.sources.smbtail.foldermonitor.LocalFile;
import host.Runner;

/** Needs the Samba share "logs" (= /srv/smbtail, user smbtail) that .ci/run sets up. */
public class WindowsExchange2007SourceTest {

    static void write(File dir, String name, String text) throws Exception {
        // Creates missing parent folders so each subfolder can be written directly.
        dir.mkdirs();
        Files.writeString(new File(dir, name).toPath(), text);
    }

    @Test
    public void eachFolderIsTailedWithItsLogFormat() throws Exception {
        // nanoTime gives a new folder per run, so files left by earlier runs are not tailed.
        File dir = new File("/srv/smbtail", "x" + System.nanoTime());
        write(new File(dir, "smtp"), "SEND20240315-1.LOG", "#Software: Microsoft Exchange Server\n"
            + "#Fields: date-time,data,session-id\n2024-03-15T10:00:00.000Z,\"250 OK, queued\",08D1\n");
        // An older SMTP file; no line from it is expected, so only the newest file of a folder is
        // tailed.
        write(new File(dir, "smtp"), "SEND20240314-1.LOG", "#Fields: date-time\n2024-03-14T10:00:00.000Z\n");
        write(new File(dir, "owa"), "ex240315.log", "#Fields: date time c-ip cs-method\n"
            + "2024-03-15 10:00:01 10.0.0.5 GET\n");
        write(new File(dir, "msgtrk"), "MSGTRK20240315-1.LOG", "#Fields: date-time,client-ip,event-id\n"
            + "2024-03-15T10:00:02.000Z,10.0.0.6,RECEIVE\n");
        Properties p = new Properties();
        p.setProperty("source.class", WindowsExchange2007Source.class.getName());
        String base = "logs/" + dir.getName() + "/";
        // The database id is "46" followed by 0..999, so for example nanoTime ending in 123 gives
        // "46123".
        String[] kv = {"DatabaseId", "46" + System.nanoTime() % 1000, "USERNAME", "smbtail", "PASSWORD", "smbtail",
            "SERVER_ADDRESS", "127.0.0.1", "SMTP_FOLDER", base + "smtp", "OWA_FOLDER", base + "owa",
            "MSGTRK_FOLDER", base + "msgtrk", "FILE_PATTERN", ".*\\.(?:log|LOG)", "RECURSIVE", "false",
            "REFRESH_SECONDS", "1", "address", "mailserver"};
        // Each pair becomes a provider.1.<name> setting, so all keys belong to the first provider.
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        String head = "SourceIp=127.0.0.1\tAgentDevice=WindowsExchange\tAgentLogFile=";
        Set<String> expected = new HashSet<>(Arrays.asList(
            head + "SEND20240315-1.LOG\tAgentLogFormat=SMTP\tdate-time=2024-03-15T10:00:00.000Z"
                + "\tdata=\"250 OK, queued\"\tsession-id=08D1",
            head + "ex240315.log\tAgentLogFormat=W3C\tdate=2024-03-15\ttime=10:00:01\tc-ip=10.0.0.5\tcs-method=GET",
            head + "MSGTRK20240315-1.LOG\tAgentLogFormat=MSGTRK\tdate-time=2024-03-15T10:00:02.000Z"
                + "\tclient-ip=10.0.0.6\tevent-id=RECEIVE"));
        Set<String> seen = new HashSet<>();
        try (Runner.Hosted h = Runner.start(p)) {
            for (int i = 0; i < 3; i++) {
                String line = h.nextEvent(10000);
                assertNotNull(line);
                // A split limit of 4 cuts off the first three tab fields and keeps the rest, tabs
                // included, as one string starting at SourceIp.
                seen.add(line.split("\t", 4)[3]);
            }
            // No fourth line may come within 1.5 s, which confirms the older SMTP file is skipped.
            assertNull(h.nextEvent(1500));
        }
        // Compared as sets because lines from different folders can arrive in any order.
        assertEquals(expected, seen);
    }

    @Test
    public void tenthFileOfADayIsNewerThanTheNinth() {
        MsgtrkFileSelector msgtrk = new MsgtrkFileSelector();
        assertTrue(msgtrk.select(new LocalFile("/x/MSGTRK20240315-9.LOG")));
        // As text "-10" sorts before "-9", so a plain string compare would reject this later file.
        assertTrue(msgtrk.select(new LocalFile("/x/MSGTRK20240315-10.LOG")));
        SmtpFileSelector smtp = new SmtpFileSelector();
        assertTrue(smtp.select(new LocalFile("/x/SEND20240315-9.LOG")));
        assertTrue(smtp.select(new LocalFile("/x/SEND20240315-10.LOG")));
    }
}
