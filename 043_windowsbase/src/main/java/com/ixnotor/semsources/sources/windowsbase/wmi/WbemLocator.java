/*
 * Connects to WMI on a host through the locator COM class named in the annotation, and yields
 * WbemServices for a chosen namespace. Both IWmiEntryPoint methods lead to
 * connectWmiServices(String). That method calls ConnectServer with the namespace and optional
 * parameters, then narrows the first result to a dispatch.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComServerProxy;

import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.JIObjectFactory;
import org.jinterop.dcom.impls.automation.IJIDispatch;

@ComServerProxy(clsid="76a64158-cb41-11d1-8b02-00600806d9b6",interfaceid="76A6415B-CB41-11D1-8B02-00600806D9B6")
public class WbemLocator extends WbemObject implements IWmiEntryPoint
{
    private String _host;
    /**
     * Host name handed to every WbemServices this locator creates, where getHostname reports it.
     */
    private String hostnameText;
    
    
    public WbemLocator( IJIDispatch dispatchPtr, String hostname ) 
    {
        super( dispatchPtr );
        
        hostnameText = hostname;
    }


    public WbemServices connectWmiServices()
    {
        // Uses ROOT\CIMV2, the default namespace declared in IWmiEntryPoint.
        return connectWmiServices( DEFAULT_WINDOWS_WMI_NAMESPACE );
    }

    @Override
    public IWmiServices connectToWmi( String nameSpace )
    {
        return connectWmiServices( nameSpace );
    }
    
    @Override
    public IWmiServices connectToDefaultNamespace()
    {
        return connectWmiServices();
    }
    
    
    public WbemServices connectWmiServices( String nameSpace )
    {

        try
        {

            // Omitted arguments are sent as JIVariant.OPTIONAL_PARAM, so the remote method treats
            // them as not supplied.
            JIVariant[] results = _IDispatch.callMethodA( 
                    "ConnectServer", 
                    new Object[] { 
                            new JIString( _host ), 					// Server
                            new JIString( nameSpace ), 				// Namespace
                            JIVariant.OPTIONAL_PARAM(), 			// User
                            JIVariant.OPTIONAL_PARAM(), 			// Password
                            JIVariant.OPTIONAL_PARAM(), 			// Locale
                            JIVariant.OPTIONAL_PARAM(), 			// Authority
                            new Integer( 0 ), 						// SecurityFlags, YES, THIS MUST BE ZERO, according to MSDN WMI docs
                            JIVariant.OPTIONAL_PARAM() } );			// Context
            
            // JIObjectFactory narrows the returned COM object to IJIDispatch before it is wrapped;
            // a result that cannot be cast fails here and is wrapped below.
            return new WbemServices(
                    (IJIDispatch) JIObjectFactory.narrowObject( results[0].getObjectAsComObject() ),
                    hostnameText );

        }
        catch( Exception e )
        {
            
			// The message names the namespace but not the host.
			throw new WmiWrapperException( "connectServer( '" + nameSpace + "' ) failed.", e );
        
        }
        
    }
}
