package com.ixnotor.semsources.sources.estreamer.exception;

/**
 * Exception to indicate that reconnection to a failed Estreamer server is
 * not permitted.
 */
public class NoReconnectAllowedException extends Exception
{

    private static final long  serialVersionUID = -855976933771963690L;

    /**
     * Constructor.
     * @param address the failed-IP address
     */
    public NoReconnectAllowedException(String address)
    {
        // The address is formatted with %s, so a null address appears as the text null.
        super(String.format("No reconnect allowed on Estreamer address %s", address));
    }
}
