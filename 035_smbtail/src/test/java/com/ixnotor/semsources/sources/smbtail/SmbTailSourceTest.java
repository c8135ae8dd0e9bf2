/*
 * Tests the SMB tail source end to end. Each test creates a new directory in the folder behind the
 * share and writes files into it on local disk. It then starts the source through Runner with
 * provider settings that point at that directory, and reads the posted events. Each event is a
 * tab-separated line, and next keeps only its fourth field, the payload. Tests that restart the
 * source pass the same Properties object to both starts, so both runs carry the same DatabaseId
 * and folder.
 */
package com.ixnotor.semsources.sources.smbtail;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

/** Needs the Samba share "logs" (= /srv/smbtail, user smbtail) that .ci/run sets up. */
public class SmbTailSourceTest {

    /**
     * The nanoTime suffix keeps runs and tests out of each other's directories. mkdirs returns
     * false when the directory already exists or cannot be made, and the assert turns that into a
     * failure.
     */
    static File newDir() {
        File d = new File("/srv/smbtail", "t" + System.nanoTime());
        assertTrue(d.mkdirs());
        return d;
    }

    static void write(File dir, String name, String text, boolean append) throws Exception {
        // With append false the file is truncated and rewritten. With append true the text goes on
        // its end, which is how the tests grow a file that is being tailed.
        try (FileWriter w = new FileWriter(new File(dir, name), append)) { w.write(text); }
    }

    static Properties props(String dir, String password) {
        Properties p = new Properties();
        p.setProperty("source.class", SmbTailSource.class.getName());
        p.setProperty("source.name", "smbtail");
        // The id is nanoTime mod 100000, so it falls in 0 to 99999. The FILE_PATTERN regex accepts
        // only names ending in .log, which is why other.txt produces no events. FOLDER_PATH is the
        // share name followed by the test directory.
        String[] kv = {"DatabaseId", "" + (System.nanoTime() % 100000), "USERNAME", "smbtail", "PASSWORD", password,
            "SERVER_ADDRESS", "127.0.0.1", "FOLDER_PATH", "logs/" + dir, "FILE_PATTERN", "\\.log$",
            "RECURSIVE", "false", "REFRESH_SECONDS", "1", "address", "fileserver"};
        // Keys and values alternate in kv, so the loop steps by two and stores each pair under the
        // provider.1. prefix.
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        return p;
    }

    /** The payload texts of the next n events. */
    static List<String> next(Runner.Hosted h, int n) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each event gets up to 10000 ms. A null result means the wait timed out, and the
            // message then lists the payloads collected so far.
            String line = h.nextEvent(10000);
            assertNotNull("event " + (i + 1) + " of " + n + " after " + out, line);
            // The limit of 4 keeps any tab inside the payload in the last field. For example,
            // "name\tproto\taddr\tone" yields "one".
            out.add(line.split("\t", 4)[3]);
        }
        return out;
    }

    @Test
    public void tailsLinesOfMatchingFilesAndResumesFromSavedOffset() throws Exception {
        File dir = newDir();
        // "part" has no line break yet, so it is not expected in the first three events. "two\r\n"
        // must come out as "two", without the carriage return.
        write(dir, "app.log", "one\ntwo\r\nthree\npart", false);
        write(dir, "other.txt", "not tailed\n", false);
        Properties p = props(dir.getName(), "smbtail");
        try (Runner.Hosted h = Runner.start(p)) {
            assertEquals(Arrays.asList("one", "two", "three"), next(h, 3));
            // The appended "ial" completes the held-back "part", so the next event is "partial".
            write(dir, "app.log", "ial\nfour\n", true);
            assertEquals(Arrays.asList("partial", "four"), next(h, 2));
        }
        // This is written while no source is running. The second start must post only "five", and
        // no further event may follow within 2500 ms, so lines already read are not posted again.
        write(dir, "app.log", "five\n", true);
        try (Runner.Hosted h = Runner.start(p)) {
            assertEquals(Arrays.asList("five"), next(h, 1));
            assertNull(h.nextEvent(2500));
        }
    }

    @Test
    public void characterAcrossTheReadBoundaryIsKept() throws Exception {
        File dir = newDir();
        // 1001-byte lines of 3-byte characters: the 64 KB read ends inside a character of line 66
        StringBuilder line = new StringBuilder("a");
        for (int i = 0; i < 333; i++) line.append('\u20ac');
        List<String> lines = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 66; i++) {
            lines.add(line.toString());
            text.append(line).append('\n');
        }
        // The bytes are written explicitly as UTF-8, so the layout above does not depend on the
        // platform's default charset.
        Files.write(new File(dir, "app.log").toPath(), text.toString().getBytes("UTF-8"));
        try (Runner.Hosted h = Runner.start(props(dir.getName(), "smbtail"))) {
            assertEquals(lines, next(h, 66));
        }
    }

    @Test
    public void recreatedFileIsReadFromItsStartAfterDeletion() throws Exception {
        File dir = newDir();
        write(dir, "a.log", "old1\nold2\n", false);
        Properties p = props(dir.getName(), "smbtail");
        try (Runner.Hosted h = Runner.start(p)) {
            assertEquals(Arrays.asList("old1", "old2"), next(h, 2));
            assertTrue(new File(dir, "a.log").delete());
            // The source keeps running for 2.5 s with the file gone, which is more than two of the
            // 1-second refresh periods set in props, before it is shut down.
            Thread.sleep(2500);
        }
        // The new file is 15 bytes, and the old one was 10. Resuming at offset 10 would start at
        // "new3", so getting all three lines shows the file is read from its start.
        write(dir, "a.log", "new1\nnew2\nnew3\n", false);
        try (Runner.Hosted h = Runner.start(p)) {
            assertEquals(Arrays.asList("new1", "new2", "new3"), next(h, 3));
        }
    }

    @Test
    public void badPasswordStopsProviderWithErrorStatus() throws Exception {
        File dir = newDir();
        write(dir, "app.log", "one\n", false);
        try (Runner.Hosted h = Runner.start(props(dir.getName(), "wrong"))) {
            // The single configured provider is a thread, so the test can wait on it and ask
            // whether it is still alive.
            SmbTailProvider provider = (SmbTailProvider) h.providers().get(0);
            // The provider gets up to 15 s to end on its own after the failed login.
            provider.join(15000);
            assertFalse(provider.isAlive());
            // A 100 ms wait is enough here because the provider has already stopped.
            assertNull(h.nextEvent(100));
            assertEquals("[ERROR Authentication failed]", provider.getSystemStatus().getEntries().toString());
        }
    }
}
