/*
 * A connected WMI namespace on one host, created by WbemLocator. Object queries go through
 * execQuery, which calls dispatch id 9 with only the WQL text, walks the returned set with
 * ComResultIterator and wraps each item as a WbemObject; execObjectQuery hands that list to
 * WmiCimInstanceList. Event queries call dispatch id 15 with the query, the language "WQL" and
 * combined flags, and return a WbemEventSource that keeps the query.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComResultIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class WbemServices extends WbemObject implements IWmiServices
{

    /**
     * The two flag bits are OR-ed, 16 | 32 = 48, and that value is sent with every event query.
     */
    private static final int RETURN_IMMEDIATE = 16;
    private static final int FORWARD_ONLY = 32;
    /**
     * Set by WbemLocator and only reported by getHostname; no query uses it.
     */
    private String hostname;

    
    WbemServices( IJIDispatch servicesDispatch, String hostname )
    {
        super( servicesDispatch );
        this.hostname = hostname;
    }

    @Override
    public String getHostname()
    {
        return hostname;
    }

    @Override
    public IWmiEventSource execEventQuery( String eventWqlQuery )
    {

        try
        {

            JIVariant[] eventSourceSet = _IDispatch.callMethodA( 
                    15,
                    new Object [] { 
                            new JIString( eventWqlQuery ), 
                            new JIString( "WQL" ),
                            new JIVariant( RETURN_IMMEDIATE | FORWARD_ONLY )
                      }
            );
            
            // Only the first returned variant is used as the event source's dispatch.
            IJIDispatch eventSourceDispatch = toIDispatch( eventSourceSet[0] );
            IWmiEventSource eventSource = new WbemEventSource( eventSourceDispatch, eventWqlQuery );
            return eventSource;
        }
        catch( Exception e )
        {
            
			throw new WmiWrapperException( "execEventQuery(" + eventWqlQuery + ") failed.", e );
        
        }        
    }


    public List<WbemObject> execQuery( String wqlQuery )
    {
        
        try
        {

            JIVariant[] queryResults = _IDispatch.callMethodA( 
                    9,
                    new Object [] { 
                              new JIString( wqlQuery ),			// Query (BSTR)
                              JIVariant.OPTIONAL_PARAM(), 		// Query language
                              JIVariant.OPTIONAL_PARAM(), 		// Flags
                              JIVariant.OPTIONAL_PARAM()  }  ); // Context

            
            // Missing or empty results give an immutable empty list; a populated result is a
            // mutable ArrayList in the iterator's order.
            if ( null == queryResults || queryResults.length == 0 )
			{
            	return Collections.emptyList();
			}
            
            List<WbemObject> resultList = new ArrayList<WbemObject>();
            ComResultIterator resultIter = new ComResultIterator( queryResults[0] );
            
            // Each element is narrowed on its own; one failure aborts the whole query and no
            // partial list is returned.
            for (JIVariant result : resultIter) 
			{
				IJIDispatch wbemObjectDispatch = toIDispatch( result );
				WbemObject newObj = new WbemObject( wbemObjectDispatch );
				resultList.add( newObj );
			}
            
			return resultList;

        }
  		catch( Exception e )
  		{                                             
    		throw new WmiWrapperException( "execQuery(" + wqlQuery + ") failed.", e );
  		}
    }

    @Override
    public IWmiResultSet execObjectQuery( String wqlQuery )
    {
        // The full result list is built before it is wrapped, so every row of the query is fetched
        // here.
        return new WmiCimInstanceList( execQuery( wqlQuery ) );
    }

}
