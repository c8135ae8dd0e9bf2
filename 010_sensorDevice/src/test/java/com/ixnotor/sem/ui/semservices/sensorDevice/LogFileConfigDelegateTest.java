/*
 * Checks the log file form starting from a working remote host, user, passwords, directory and
 * file pattern. Each single change must either stay valid or give exactly one code.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import static org.junit.Assert.assertEquals;

import host.Runner;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import org.junit.Test;

public class LogFileConfigDelegateTest {
    private static List<String> codes(String... values) throws Exception {
        Properties p = new Properties();
        p.setProperty("delegate.class", LogFileConfigDelegate.class.getName());
        // Host, credentials, directory and pattern are all valid here. With no overrides the form
        // is error-free.
        String[] good = {"remoteHost", "127.0.0.1", "remoteUser", "bob", "remotePass", "secret", "remotePassConfirm", "secret",
                "remoteDir", "/logs", "ftpFilePattern", ".*\\.log"};
        for (int i = 0; i < good.length; i += 2)
            p.setProperty("form." + good[i], good[i + 1]);
        for (int i = 0; i < values.length; i += 2)
            p.setProperty("form." + values[i], values[i + 1]);
        return Runner.runForm(p).errors.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
    }

    @Test
    public void goodFormsAreValidAndEachFaultHasItsCode() throws Exception {
        assertEquals(Arrays.asList(), codes());
        // With the FTP service and port 21, an empty remote directory is still accepted.
        assertEquals(Arrays.asList(), codes("serviceType", "FTP", "remotePort", "21", "remoteDir", ""));
        // Giving an SSH key file on top of the default settings gives 27374.
        assertEquals(Arrays.asList("27374"), codes("sshKeyFile", "/root/.ssh/id_rsa"));
        // Clearing the password and its confirmation together gives 27373, not a mismatch code.
        assertEquals(Arrays.asList("27373"), codes("remotePass", "", "remotePassConfirm", ""));
        assertEquals(Arrays.asList("27366"), codes("recurrence", "1h"));
        // "10M" and "1h" are both rejected, but each gets its own code.
        assertEquals(Arrays.asList("27369"), codes("recurrence", "10M"));
        assertEquals(Arrays.asList("27365"), codes("startTime", "25:00"));
        // With the SCP service, the bad FTP pattern is not reported as 27481. The single error is
        // 27359.
        assertEquals(Arrays.asList("27359"), codes("serviceType", "SCP", "scpRemoteFile", "a/b", "ftpFilePattern", "("));
        assertEquals(Arrays.asList("27481"), codes("ftpFilePattern", "("));
    }
}
