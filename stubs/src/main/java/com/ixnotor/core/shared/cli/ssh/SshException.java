/* Stand-in for the host platform: the error of its ssh client (see SshFactory). */
package com.ixnotor.core.shared.cli.ssh;

public class SshException extends Exception {
    public SshException(String message, Throwable cause) {
        super(message, cause);
    }
}
