/* Stand-in for the host platform: its ssh client, made by SshFactory. */
package com.ixnotor.core.shared.cli.ssh;

import java.util.List;

public interface ISshClient {
    boolean isConnected();

    boolean isAuthenticated();

    void disconnect();

    /** The entries of a directory, or the one entry of a file. */
    List ls(String path) throws SshException;

    /** Copies a remote file over SFTP, making the local parent folders. */
    void sftpGet(String remote, String local) throws SshException;

    /** Copies a remote file over SCP, making the local parent folders. */
    void scpGet(String remote, String local) throws SshException;
}
