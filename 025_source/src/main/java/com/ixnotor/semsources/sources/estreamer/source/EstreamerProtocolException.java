/*
 * Checked exception raised when a required connection parameter is missing or the Estreamer server
 * sends an error message; each constructor passes its message and cause straight to Exception.
 */
package com.ixnotor.semsources.sources.estreamer.source;

/**
 * This class represents errors in the communication from the server.
 */
public class EstreamerProtocolException extends Exception {

    private static final long serialVersionUID = -7696838491479005842L;

    public EstreamerProtocolException() {
    }

    public EstreamerProtocolException(String message) {
        super(message);
    }

    public EstreamerProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public EstreamerProtocolException(Throwable cause) {
        super(cause);
    }

}
