/*
 * Object that writes itself to an XMLSerializer in three separate passes: body, attributes and
 * namespace URIs.
 */
package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import org.xml.sax.SAXException;

public interface XMLSerializable extends com.sun.xml.bind.JAXBObject {
    
    void serializeBody( XMLSerializer target ) throws SAXException;
    
    void serializeAttributes( XMLSerializer target ) throws SAXException;
    
    void serializeURIs( XMLSerializer target ) throws SAXException;
    
}
