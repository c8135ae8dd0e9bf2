package com.ixnotor.semsources.sources.estreamer.exception;

/**
 * Custom exception to indicate that there was not enough data
 * received from the eStreamer server.
 */
public class EstreamerEOFException extends Exception
{

    private static final long  serialVersionUID = -804176836506760070L;

    /**
     * Constructor.
     * @param message the message to attach to this exception
     * @param cause the cause, or null, if this does not have one
     */
    public EstreamerEOFException(String message, Throwable cause)
    {
        // Message and cause are passed through unchanged. A null cause is allowed and leaves
        // getCause returning null.
        super(message, cause);
    }
}
