/*
 * Receives SAX-style events while unmarshalling: start and end of elements and attributes, text
 * content, and a leaveChild call carrying an int state when a child handler is done. Every event
 * method may throw SAXException.
 */
package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface UnmarshallingEventHandler {
        
    public Object owner();
        
    public void enterElement( String uri, String localName, String qname, Attributes atts )
            throws SAXException;

    public void leaveElement( String uri, String localName, String qname )
            throws SAXException;

    public void text( String value ) throws SAXException;

    public void enterAttribute( String uri, String localName, String qname ) throws SAXException;

    public void leaveAttribute( String uri, String localName, String qname ) throws SAXException;

    public void leaveChild( int nextState ) throws SAXException;
}
