/* Stand-in for the host platform: the credentials of its ssh client (made by SshFactory). */
package com.ixnotor.core.shared.cli.ssh;

public interface ISshAuth {
}
