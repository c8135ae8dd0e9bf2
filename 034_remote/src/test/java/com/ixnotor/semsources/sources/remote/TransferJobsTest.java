/*
 * Starts an FTP server and an SSH server with SFTP and SCP on loopback, both serving one temporary
 * folder to user bob, then runs the remote source through the host runner with settings for each
 * transfer and collects the events it sends. Each provider gets its own id, which names its
 * session database and its local folder. settings deletes that database, so a fresh call starts
 * clean, while a second run on the same properties sees what the first recorded. Each event is a
 * tab-separated line that ends in the payload.
 */
package com.ixnotor.semsources.sources.remote;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.base.ISourceConfigChange.ProviderChangeType;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import host.Runner;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The three transfers, started from the host runner against servers on loopback. */
public class TransferJobsTest {
    static Path root;
    static FtpServer ftp;
    static SshServer ssh;
    static KeyPair userKey;

    @BeforeClass
    public static void servers() throws Exception {
        // Three .log files under logs, two of them in subfolders, and one .txt that the pattern in
        // settings does not match.
        root = Files.createTempDirectory("remote");
        Files.createDirectories(root.resolve("logs/sub"));
        Files.createDirectories(root.resolve("logs/sub2"));
        Files.write(root.resolve("logs/sub2/b.log"), "b\n".getBytes());
        Files.write(root.resolve("logs/app.log"), "one\ntwo\nthree\n".getBytes());
        Files.write(root.resolve("logs/sub/deep.log"), "deep\n".getBytes());
        Files.write(root.resolve("logs/other.txt"), "skip\n".getBytes());

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the tests read the real one back later.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("bob");
        user.setPassword("secret");
        user.setHomeDirectory(root.toString());
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();

        userKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        ssh.setPort(0);
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("hostkey")));
        ssh.setPasswordAuthenticator((u, p, s) -> "bob".equals(u) && "secret".equals(p));
        // Key login accepts only the public half of userKey, whose private half
        // sftpWithPasswordAndWithKey writes out.
        ssh.setPublickeyAuthenticator((u, k, s) -> "bob".equals(u) && k.equals(userKey.getPublic()));
        ssh.setSubsystemFactories(Arrays.asList(new SftpSubsystemFactory()));
        ssh.setCommandFactory(new ScpCommandFactory());
        // SFTP and SCP paths resolve under root, as FTP paths do under bob's home folder, so /logs
        // is the same folder for every protocol.
        ssh.setFileSystemFactory(new VirtualFileSystemFactory(root));
        ssh.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        ftp.stop();
        ssh.stop();
    }

    static Properties settings(String id, String service, int port) throws Exception {
        new File("/store/ec/sqlite/sessiondata.db_" + id).delete();
        Properties p = new Properties();
        p.setProperty("source.class", RemoteStreamSource.class.getName());
        p.setProperty("host.db.url", "jdbc:sqlite:/store/ec/sqlite/sessiondata.db_" + id);
        // Keys and values alternate; each is stored as a setting of provider 1, and the address
        // value starts every event line.
        String[] kv = {"DatabaseId", id, "serviceType", service, "remoteHost", "127.0.0.1",
                "remotePort", String.valueOf(port), "remoteUser", "bob", "remotePass", "secret",
                "remoteDir", "/logs", "folderSeparator", "/", "ftpFilePattern", ".*\\.log",
                "localDir", Files.createDirectories(root.resolve("local" + id)).toString(),
                "startTime", "00:00", "recurrence", "1D", "runOnSave", "true", "runOnSaveHelper", "true",
                "processor", "NONE", "eventGenerator", "LINEBYLINE", "address", "host" + id};
        for (int i = 0; i < kv.length; i += 2)
            p.setProperty("provider.1." + kv[i], kv[i + 1]);
        return p;
    }

    static List<String> run(Properties p, int wanted) throws Exception {
        List<String> lines = new ArrayList<String>();
        try (Runner.Hosted h = Runner.start(p)) {
            String line;
            // until a quiet spell once the wanted count is there (the run then records the file as done)
            while ((line = h.nextEvent(lines.size() < wanted ? 20000 : wanted == 0 ? 8000 : 3000)) != null)
                lines.add(line);
        }
        return lines;
    }

    @Test
    public void ftpStreamsMatchingFilesAndIgnoresThemOnTheNextRun() throws Exception {
        int port = ((DefaultFtpServer) ftp).getListener("default").getPort();
        Properties p = settings("9101", "FTP", port);
        p.setProperty("provider.1.recursive", "true");
        List<String> lines = run(p, 5);
        // Keeps only the text after the last tab and sorts it, so the check does not depend on
        // which file is read first.
        lines.replaceAll(l -> l.substring(l.lastIndexOf('\t') + 1));
        Collections.sort(lines);
        // app.log's three lines plus deep.log and b.log from the subfolders that recursive brings
        // in; other.txt does not match .*\.log.
        assertEquals(Arrays.asList("b", "deep", "one", "three", "two"), lines);
        p.setProperty("provider.1.runOnSaveHelper", "false"); // saved again: runs at once
        // Same properties, so the session database from the first run is kept and all five files
        // count as read.
        assertEquals(new ArrayList<String>(), run(p, 0));
    }

    @Test
    public void ftpListingOfAnUnknownSystemIsDumpedRawAndNothingIsStreamed() throws Exception {
        File dump = new File("/store/tmp/RawFileListing_host9105.txt");
        dump.delete();
        // commons-net's FTPClient uses this property in place of the server's SYST reply, so the
        // factory meets a system no parser knows.
        System.setProperty("org.apache.commons.net.ftp.systemType", "NO SUCH SYSTEM");
        try {
            assertEquals(0, run(settings("9105", "FTP", ((DefaultFtpServer) ftp).getListener("default").getPort()), 0).size());
        } finally {
            // Cleared in finally so later tests see the real system type.
            System.clearProperty("org.apache.commons.net.ftp.systemType");
        }
        String raw = new String(Files.readAllBytes(dump.toPath()));
        // The dump starts with the server's real SYST reply and holds the raw listing that names
        // app.log.
        assertTrue(raw, raw.startsWith("System name: UNIX Type: Apache FtpServer\n") && raw.contains(" app.log\n"));
    }

    @Test
    public void sftpWithPasswordAndWithKey() throws Exception {
        // Without recursive only logs/app.log matches; its third line follows the address,
        // LogFileProtocol and the remote host.
        assertEquals("host9102\tLogFileProtocol\t127.0.0.1\tthree", run(settings("9102", "SFTP", ssh.getPort()), 3).get(2));

        File key = root.resolve("id_rsa").toFile();
        try (FileOutputStream out = new FileOutputStream(key)) {
            new OpenSSHKeyPairResourceWriter().writePrivateKey(userKey, "bob", null, out);
        }
        Properties p = settings("9103", "SFTP", ssh.getPort());
        // With a wrong password the run can only get in through the key.
        p.setProperty("provider.1.remotePass", "wrong");
        p.setProperty("provider.1.sshKeyFile", key.getPath());
        assertEquals(3, run(p, 3).size());
    }

    @Test
    public void eventExportReadsOnlyTheNewFileOnTheNextRun() throws Exception {
        Files.write(root.resolve("logs/exp1.xml"), "<e><payloadAsBase64>b25l</payloadAsBase64></e>\n<payloadAsBase64>dH\ndv</payloadAsBase64>\n".getBytes());
        Properties p = settings("9106", "SFTP", ssh.getPort());
        // exp.\.xml matches exp1.xml and exp2.xml and none of the .log files.
        p.setProperty("provider.1.ftpFilePattern", "exp.\\.xml");
        p.setProperty("provider.1.eventGenerator", "QRadar Event Export");
        assertEquals(Arrays.asList("host9106\tLogFileProtocol\t127.0.0.1\tone", "host9106\tLogFileProtocol\t127.0.0.1\ttwo"), run(p, 2));
        Files.write(root.resolve("logs/exp2.xml"), "<payloadAsBase64>dGhyZWU=</payloadAsBase64>\n".getBytes());
        p.setProperty("provider.1.runOnSaveHelper", "false"); // saved again: runs at once
        // Only exp2.xml is new to the kept session, so only its event arrives.
        assertEquals(Arrays.asList("host9106\tLogFileProtocol\t127.0.0.1\tthree"), run(p, 1));
    }

    @Test
    public void configChangeOfAProviderThatFailedToStartIsApplied() throws Exception {
        Properties p = settings("9107", "SFTP", ssh.getPort());
        SourceProviderInfo info = new SourceProviderInfo();
        // substring(11) drops the 11 characters of provider.1.; info is filled before remoteDir is
        // removed, so it holds the full settings.
        for (String key : p.stringPropertyNames())
            if (key.startsWith("provider.1.")) info.setProperty(key.substring(11), p.getProperty(key));
        p.remove("provider.1.remoteDir"); // its config cannot be made, so it stops after creating its session
        try (Runner.Hosted h = Runner.start(p)) {
            // Waits up to 10 seconds for the provider thread to end after its failed start.
            h.providers().get(0).join(10000);
            // A daemon thread with a timed join, so a hang fails assertFalse below instead of
            // blocking the run.
            Thread change = new Thread(() -> h.source.onProviderConfigChanged(info, ProviderChangeType.UPDATE));
            change.setDaemon(true);
            change.start();
            change.join(10000);
            assertFalse(change.isAlive());
            assertEquals("host9107\tLogFileProtocol\t127.0.0.1\tone", h.nextEvent(20000));
        }
    }

    @Test
    public void scpCopiesTheNamedFile() throws Exception {
        Properties p = settings("9104", "SCP", ssh.getPort());
        // The only deep.log is at logs/sub/deep.log on the server, so this name is taken under
        // remoteDir /logs.
        p.setProperty("provider.1.scpRemoteFile", "sub/deep.log");
        assertEquals(Arrays.asList("host9104\tLogFileProtocol\t127.0.0.1\tdeep"), run(p, 1));
    }
}
