package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

/**
 * Lets objects under construction report problems back into the handler that is driving the
 * unmarshalling.
 */
public interface SAXUnmarshallerHandler extends UnmarshallerHandler {
    
    /**
     * Used from within JAXBObjects to report an error.
     * <p>
     * This method adds more detailed source location information
     * to {@link ValidationEvent} object.
     */
    void handleEvent(ValidationEvent ve, boolean canRecover) throws SAXException;
    
}
