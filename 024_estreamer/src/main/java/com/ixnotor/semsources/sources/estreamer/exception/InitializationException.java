package com.ixnotor.semsources.sources.estreamer.exception;

/**
 * Custom exception to indicate that there was an initialization problem
 * flagged.
 */
public class InitializationException extends Exception
{

    private static final long  serialVersionUID = 1859464326798647672L;

    /**
     * Constructor.
     * @param message the message to attach to this exception
     * @param cause the cause, or null, if this does not have one
     */
    public InitializationException(String message, Throwable cause)
    {
        // Message and cause go straight to Exception. Pass null for the cause when there is no
        // underlying exception.
        super(message, cause);
    }
}
