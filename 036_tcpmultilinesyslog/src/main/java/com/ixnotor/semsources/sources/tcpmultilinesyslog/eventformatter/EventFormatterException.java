/*
 * Checked exception that an IEventFormatter throws when a payload cannot be turned into an event.
 * Its four constructors pass an optional message and cause to Exception.
 */
package com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter;

/**
 * Throwable class for failing to format TCPMultilineSyslog events
 *
 */
public class EventFormatterException extends Exception {

    static final long serialVersionUID = -1L;

    public EventFormatterException() {
        super();
    }

    public EventFormatterException(String message, Throwable cause) {
        super(message, cause);
    }

    public EventFormatterException(String message) {
        super(message);
    }

    public EventFormatterException(Throwable cause) {
        super(cause);
    }
}
