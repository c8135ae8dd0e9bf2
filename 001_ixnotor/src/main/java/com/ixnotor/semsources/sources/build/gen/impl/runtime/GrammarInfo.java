/*
 * Describes a schema grammar to the runtime: which element names it recognizes, which class or
 * unmarshaller serves a namespace and local name, and how objects are cast for serializing or
 * validating.
 */
package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import com.sun.msv.grammar.Grammar;

import javax.xml.bind.JAXBException;

public interface GrammarInfo {
    
    UnmarshallingEventHandler createUnmarshaller(String namespaceURI, String localName, UnmarshallingContext context);
    
    Class getRootElement(String namespaceURI, String localName);
    
    String[] getProbePoints();
    
    boolean recognize(String namespaceURI, String localName);
    
    Class getDefaultImplementation(Class foo);
    
    Grammar getGrammar() throws JAXBException;
    
    XMLSerializable castToXMLSerializable(Object o);
    
    ValidatableObject castToValidatableObject(Object o);
    
}
