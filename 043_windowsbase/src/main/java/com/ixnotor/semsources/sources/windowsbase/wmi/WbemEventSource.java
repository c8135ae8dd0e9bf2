/*
 * Pulls events one at a time from a WMI event query started by WbemServices.execEventQuery, and
 * keeps the WQL text for error messages. nextEventAsWbemObject calls the source's method at
 * dispatch id 1 with an omitted argument and wraps the resulting dispatch. nextEvent then fetches
 * that object's text and hands it to WmiRegexParser.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiRegexParser;

import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class WbemEventSource extends WbemObject implements IWmiEventSource
{
    
    private final String _originalQuery;
    private ILogger logger = LoggerFactory.getLogger(getClass());
    
    
    WbemEventSource( IJIDispatch iDispatch, String originalQuery )
    {
        super( iDispatch );
        _originalQuery = originalQuery;
    }

    @Override
    public String getEventWqlQuery()
    {
        return _originalQuery;
    }

    
    /**
     * Returns the next event.
     * 
     * Parsing is provided by "WmiRegexParser."
     */
    @Override
    public WmiCimInstance nextEvent()
    {
        // The event object is new, so getObjectTextCached has nothing cached and makes one remote
        // text call.
        return WmiRegexParser.parseEvent( nextEventAsWbemObject().getObjectTextCached() );
    }

    public WbemObject nextEventAsWbemObject()
    {
        try
        {
            // Per API, value must be 1.
            
            JIVariant eventAsVariant = _IDispatch.callMethodA( 
                    1, 
                    new Object [] { 
                            JIVariant.OPTIONAL_PARAM()
                            }  )[0];
            
			// The first returned variant must narrow to a dispatch; if it does not, the failure is
			// wrapped below.
			IJIDispatch eventIDispatch = toIDispatch( eventAsVariant );
            return new WbemObject( eventIDispatch );
        }
        catch( Exception e )
        { 
           // The original query goes into the message so the failure can be tied to its event
           // query.
           throw new WmiWrapperException( "nextEvent( " + _originalQuery + " ) failed.", e );
        }
    }
}
