/*
 * Helper for serializers that turns a failed print conversion into a reported validation error.
 */
package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

public class Util {

	public static void handlePrintConversionException(
        Object caller, Exception e, 
        XMLSerializer serializer) throws SAXException {
        
        // SAX exceptions propagate unchanged, so only other exceptions become conversion events.
        if(e instanceof SAXException )
            throw (SAXException)e;
        
        ValidationEvent ve = new PrintConversionEventImpl(
            ValidationEvent.ERROR,e.getMessage(),
            new ValidationEventLocatorImpl(caller) );
            
        // The ERROR event, located at the caller object, is reported rather than thrown; what
        // follows depends on reportError.
        serializer.reportError(ve);
    }

}
