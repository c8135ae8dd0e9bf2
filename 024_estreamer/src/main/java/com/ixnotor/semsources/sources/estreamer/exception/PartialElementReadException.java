package com.ixnotor.semsources.sources.estreamer.exception;

import java.io.IOException;

/**
 * Exception indicating that the full value that needed to be read for a single
 * element could not be read.  In practical purposes, this merely indicates
 * that the data stream has ended while there was a field we were partway
 * through.
 *
 */
public class PartialElementReadException extends IOException
{
    /**
     * Being an IOException, this passes through read paths declared to throw IOException and is
     * caught by IOException handlers.
     */
    private static final long  serialVersionUID = 6023592061737106813L;

    /**
     * No-arg constructor.
     */
    public PartialElementReadException()
    {
    }

    /**
     * Constructor.
     * @param message the message to attach to this exception
     * @param cause the cause, or null, if this does not have one
     */
    public PartialElementReadException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructor.
     * @param message the message to attach to this exception
     */
    public PartialElementReadException(String message)
    {
        super(message);
    }

    /**
     * Constructor.
     * @param cause the cause, or null, if this does not have one
     */
    public PartialElementReadException(Throwable cause)
    {
        // With only a cause, the message becomes the cause's toString, or null for a null cause.
        super(cause);
    }

}
