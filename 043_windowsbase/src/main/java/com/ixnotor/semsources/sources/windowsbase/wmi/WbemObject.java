/*
 * Base wrapper for a WMI scripting object reached through an IDispatch, extended by the services,
 * event source, property and collection wrappers. It gives the object's text form, cached after
 * the first successful fetch. It also gives the object's property collection, created lazily once
 * under the object's lock, which getWmiProperty uses to look up a property by name.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.dcom.ScriptableComObject;

import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class WbemObject extends ScriptableComObject
{

    /**
     * Volatile, so text fetched on one thread is visible to others without locking; two threads
     * that race may both fetch the text, and the last write is kept.
     */
    private volatile String _lastObjectText;


    /**
     * Shares the other wrapper's dispatch; neither the cached text nor the property collection is
     * carried over, so both are fetched again.
     */
    protected WbemObject( WbemObject objectToClone )
	{
		super( objectToClone._IDispatch );
	}

	public WbemObject( IJIDispatch dispatch )
    {
        super( dispatch );
    }

	
	@Override
    public String toString()
    {
        String val;
        
        try
        {
            val = getObjectTextCached();
        }
        catch( Exception e )
        {
            // Catches every failure here so that printing or logging an object never throws, even
            // when the remote call fails.
            val = "Failed to retrieve textual description for " + super.toString() + ":" + e.getMessage();
        }
    
        return val;
    }
    
    public String getObjectTextCached()
    {
        if ( null != _lastObjectText )
        {
            return _lastObjectText;
        }
        
        // Makes a remote call when nothing is cached yet; failures are not cached, so the next
        // call retries.
        return getObjectText();
    }


    public String getObjectText()
    {
        try
        {
            // Calls the method at dispatch id 16 with the argument 1 and takes the string of the
            // first result; that string is cached for later calls.
            JIVariant objTextAsVariant = _IDispatch.callMethodA( 16, new Object[] { new Integer( 1 ) } )[0];
            
            String asText = objTextAsVariant.getObjectAsString().getString();
            _lastObjectText = asText;
            
            return asText;
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getObjectText() failed.", e );
        }

    }

    
    private WbemPropertyCollection _properties = null;
    
	public WbemPropertyCollection getWmiProperties()
	{
	    try
	    {
            // Locking on this means concurrent first calls create only one collection; if the
            // remote read throws, _properties stays null and the next call retries.
            synchronized( this )
	        {
	            if ( null == _properties )
	            {
	                JIVariant propertySetVariant = _IDispatch.get( 21 ); 
	                _properties = new WbemPropertyCollection( toIDispatch( propertySetVariant ) );

	            }
	        }
	        
	        return _properties;
	    }
	    catch( Exception e )
	    { 
            throw new WmiWrapperException(
                    "getWmiProperties() failed.", e );
	    }

	}

	public WbemProperty getWmiProperty( String propertyName )
	{
	    return getWmiProperties().getItem( propertyName );
	}
}
