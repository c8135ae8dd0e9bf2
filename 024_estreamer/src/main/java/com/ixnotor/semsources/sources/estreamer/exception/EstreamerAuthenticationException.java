package com.ixnotor.semsources.sources.estreamer.exception;

/**
 * Custom exception to indicate that there was an authentication
 * failure.
 */
public class EstreamerAuthenticationException extends Exception
{

    private static final long  serialVersionUID = 537675530102356247L;

    /**
     * Constructor.
     * @param cause the cause of the authentication failure
     */
    public EstreamerAuthenticationException(Throwable cause)
    {
        // Keeps the underlying failure as the cause. The detail message becomes the cause's
        // toString, or null when the cause is null.
        super(cause);
    }
}
