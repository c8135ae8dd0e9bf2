/*
 * Writes a listener log into the Samba-shared directory and checks that the Oracle listener tail
 * source turns it into key-value lines. It uses a fresh subdirectory and starts the source over
 * the share with a one-second refresh. It expects four events in file order: a service update, a
 * connection with its client and protocol details split out, a Listening on line and a TNS error.
 * The line that fits none of these gives no event.
 */
package com.ixnotor.semsources.sources.oracle;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import host.Runner;

/** Needs the Samba share "logs" (= /srv/smbtail, user smbtail) that .ci/run sets up. */
public class OracleListenerTailSourceTest {

    @Test
    public void listenerLinesBecomeKeyValueText() throws Exception {
        // A nanoTime suffix gives each run its own directory, reached on the share as logs/<name>.
        File dir = new File("/srv/smbtail", "o" + System.nanoTime());
        assertTrue(dir.mkdirs());
        Files.writeString(new File(dir, "listener.log").toPath(),
            "03-JUL-2012 11:17:02 * service_update * GNODEMO * 0\n"
            + "03-JUL-2012 11:17:03 * (CONNECT_DATA=(SID=GNODEMO)(CID=(PROGRAM=)(HOST=dbhost.example)(USER=oracle)))"
            + " * (ADDRESS=(PROTOCOL=TCP)(HOST=10.100.20.31)(PORT=51982)) * establish * GNODEMO * 0\n"
            + "Listening on: (DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=10.0.0.1)(PORT=1521)))\n"
            + "not a listener line\n"
            + "TNS-12535: TNS:operation timed out\n");
        Properties p = new Properties();
        p.setProperty("source.class", OracleListenerTailSource.class.getName());
        // The DatabaseId also changes from run to run: 32 followed by a number from 0 to 999.
        String[] kv = {"DatabaseId", "32" + System.nanoTime() % 1000, "USERNAME", "smbtail", "PASSWORD", "smbtail",
            "SERVER_ADDRESS", "127.0.0.1", "FOLDER_PATH", "logs/" + dir.getName(), "FILE_PATTERN", "listener\\.log",
            "RECURSIVE", "false", "REFRESH_SECONDS", "1", "address", "dbserver"};
        for (int i = 0; i < kv.length; i += 2) p.setProperty("provider.1." + kv[i], kv[i + 1]);
        String head = "127.0.0.1\tAgentDevice=OracleDBListener\tCommand=";
        String[] expected = {
            "SERVICE_UPDATE\tDeviceTime=03-JUL-2012 11:17:02\tStatus=0\tSID=GNODEMO",
            "ESTABLISH\tDeviceTime=03-JUL-2012 11:17:03\tStatus=0\tSID=GNODEMO\tCI_HOST=dbhost.example\tCI_SID=GNODEMO"
                + "\tCI_USER=oracle\tPI_HOST=10.100.20.31\tPI_PORT=51982\tPI_PROTOCOL=TCP",
            "LISTENING_ON\tPI_HOST=10.0.0.1\tPI_PORT=1521\tPI_PROTOCOL=tcp",
            "UNSPECIFIED_COMMAND\tErrorStack=TNS-12535"};
        try (Runner.Hosted h = Runner.start(p)) {
            for (String e : expected) {
                String line = h.nextEvent(10000);
                assertNotNull(line);
                // Limit 4 keeps everything after the third tab, the key-value text, as one string.
                assertEquals(head + e, line.split("\t", 4)[3]);
            }
            // No fifth event within 1.5 s: the line that is not a listener line gives nothing.
            assertNull(h.nextEvent(1500));
        }
    }
}
