/*
 * Checked exception used by the remote stream handler for failed setup, file preprocessing and
 * event generation, with the four standard Exception constructors.
 */
package com.ixnotor.semsources.sources.remote;

public class RemoteStreamException extends Exception {
    static final long serialVersionUID = -1;

    public RemoteStreamException() {
        super();
    }

    public RemoteStreamException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemoteStreamException(String message) {
        super(message);
    }

    public RemoteStreamException(Throwable cause) {
        super(cause);
    }
}
