/* Stand-in for the host platform: its ssh client factory. The client really connects, lists and
 * copies files, over Apache MINA SSHD (SFTP and SCP). Server keys are not checked. */
package com.ixnotor.core.shared.cli.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.scp.client.ScpClientCreator;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;

public final class SshFactory {
    private static final long TIMEOUT_MS = 30000;
    private static SshClient client;

    private SshFactory() {
    }

    private static final class Auth implements ISshAuth {
        final String user, password, keyFile;

        Auth(String user, String password, String keyFile) {
            this.user = user;
            this.password = password;
            this.keyFile = keyFile;
        }
    }

    public static ISshAuth createPasswordAuth(String user, String password) {
        return new Auth(user, password, null);
    }

    public static ISshAuth createKeyAuth(String user, String keyFile) {
        return new Auth(user, null, keyFile);
    }

    private static synchronized SshClient client() {
        if (client == null) {
            client = SshClient.setUpDefaultClient();
            client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
            client.start();
        }
        return client;
    }

    /** Connects and tries to log in; a refused login gives a connected, unauthenticated client. */
    public static ISshClient createSshClient(String host, int port, ISshAuth auth) throws SshException {
        Auth a = (Auth) auth;
        try {
            ClientSession session = client().connect(a.user, host, port).verify(TIMEOUT_MS).getSession();
            if (a.keyFile != null) {
                session.setKeyIdentityProvider(new FileKeyPairProvider(Paths.get(a.keyFile)));
            } else {
                session.addPasswordIdentity(a.password);
            }
            boolean authenticated;
            try {
                session.auth().verify(TIMEOUT_MS);
                authenticated = true;
            } catch (IOException e) {
                authenticated = false;
            }
            return new Client(session, authenticated);
        } catch (IOException e) {
            throw new SshException("ssh connection to " + host + ":" + port + " failed: " + e.getMessage(), e);
        }
    }

    private static final class RemoteFile implements IRemoteFile, IRemoteFile.Attributes {
        private final String name;
        private final SftpClient.Attributes attributes;

        RemoteFile(String name, SftpClient.Attributes attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        public String getFilename() {
            return name;
        }

        public boolean isDirectory() {
            return attributes.isDirectory();
        }

        public Attributes getAttributes() {
            return this;
        }

        public long getSize() {
            return attributes.getSize();
        }
    }

    private static final class Client implements ISshClient {
        private final ClientSession session;
        private final boolean authenticated;

        Client(ClientSession session, boolean authenticated) {
            this.session = session;
            this.authenticated = authenticated;
        }

        public boolean isConnected() {
            return session.isOpen();
        }

        public boolean isAuthenticated() {
            return authenticated && session.isOpen();
        }

        public void disconnect() {
            try {
                session.close();
            } catch (IOException e) {
                // already gone
            }
        }

        public List ls(String path) throws SshException {
            List<IRemoteFile> entries = new ArrayList<IRemoteFile>();
            try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
                SftpClient.Attributes attributes = sftp.stat(path);
                if (!attributes.isDirectory()) {
                    entries.add(new RemoteFile(path.substring(path.lastIndexOf('/') + 1), attributes));
                    return entries;
                }
                for (SftpClient.DirEntry entry : sftp.readDir(path)) {
                    entries.add(new RemoteFile(entry.getFilename(), entry.getAttributes()));
                }
                return entries;
            } catch (IOException e) {
                throw new SshException("ls " + path + " failed: " + e.getMessage(), e);
            }
        }

        public void sftpGet(String remote, String local) throws SshException {
            try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session);
                 InputStream in = sftp.read(remote)) {
                Files.copy(in, localTarget(local), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new SshException("sftp get " + remote + " failed: " + e.getMessage(), e);
            }
        }

        public void scpGet(String remote, String local) throws SshException {
            try {
                Path target = localTarget(local);
                ScpClientCreator.instance().createScpClient(session).download(remote, target);
                if (!Files.exists(target)) { // MINA only warns when the server has no such file
                    throw new SshException("scp get " + remote + " failed: no file came", null);
                }
            } catch (IOException e) {
                throw new SshException("scp get " + remote + " failed: " + e.getMessage(), e);
            }
        }

        private static Path localTarget(String local) throws IOException {
            Path target = Paths.get(local);
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            return target;
        }
    }
}
