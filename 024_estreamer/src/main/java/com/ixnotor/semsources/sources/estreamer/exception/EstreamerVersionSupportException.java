package com.ixnotor.semsources.sources.estreamer.exception;

/**
 * Custom exception to indicate that the version of eStreamer given to the
 * client does not match up with what we expect.
 *
 * This is mostly here just to account for the fact that we may receive
 * an enum that is unknown.
 */
public class EstreamerVersionSupportException extends Exception
{
    /**
     * No constructors are declared, so instances carry no message or cause. EventDataMessage logs
     * the unknown type before throwing this.
     */
    private static final long  serialVersionUID = 468565014969328358L;

}
