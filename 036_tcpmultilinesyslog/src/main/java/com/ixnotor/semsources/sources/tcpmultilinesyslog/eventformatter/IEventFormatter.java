package com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter;

/**
 * Interface for creating new event formatters. Add a new instance with its class name to the EventFormatterType enumeration
 *
 */
public interface IEventFormatter
{
    /**
     * Returns the text to post for a payload received from address. Throws when the payload cannot
     * be formatted.
     */
    public String format(String payload, String address) throws EventFormatterException;

}
