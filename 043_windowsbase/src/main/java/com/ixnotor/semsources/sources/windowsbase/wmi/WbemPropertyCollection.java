/*
 * Wraps a WMI object's property set and looks up single properties by name. getItem calls the
 * collection's method at dispatch id 0 with the name and an omitted second argument, then wraps
 * the first result as a WbemProperty. getItemAsText returns that property's text form.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class WbemPropertyCollection extends WbemObject
{

    WbemPropertyCollection( IJIDispatch dispatch )
    {
        super( dispatch );
    }

    public WbemProperty getItem( String itemName )
    {

        try
        {
            // Every call makes a new remote lookup and a new wrapper; nothing is cached per name.
            return new WbemProperty( 
                    toIDispatch( 
                        _IDispatch.callMethodA( 
                                0, // Per API  - dispId 0 == get on the collection 
                                new Object [] { 
                                        new JIString( itemName ),
                                        JIVariant.OPTIONAL_PARAM()
                                  } )[0]
                    ) );
        }
        catch( Exception e )
        {
            // A name the server does not know also ends here, with that name in the message.
            throw new WmiWrapperException( "getItem(" + itemName + ") failed.", e );
        }

    }

    public String getItemAsText( String itemName )
    {
        WbemProperty prop = getItem( itemName );
        // The property wrapper is new, so this always makes one remote text call.
        return prop.getObjectTextCached();
    }
}
