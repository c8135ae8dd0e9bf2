/*
 * Returns the payload unchanged, ignores the address and only writes a debug log line;
 * EventFormatterType falls back to this formatter for unknown names.
 */
package com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

/**
 * Empty formatter
 *
 */
public class NoFormattingEventFormatter implements IEventFormatter
{
    private ILogger logger = LoggerFactory.getLogger(NoFormattingEventFormatter.class);

    @Override
    public String format(String payload, String address)
    {
        if ( logger.isDebugEnabled() ) {
            logger.debug("in NoFormattingEventFormatter");
        }

        return payload;
    }
}
