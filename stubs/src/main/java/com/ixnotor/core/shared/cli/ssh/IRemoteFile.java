/* Stand-in for the host platform: one entry of its ssh client's listing (see SshFactory). */
package com.ixnotor.core.shared.cli.ssh;

public interface IRemoteFile {
    String getFilename();

    boolean isDirectory();

    Attributes getAttributes();

    interface Attributes {
        long getSize();
    }
}
