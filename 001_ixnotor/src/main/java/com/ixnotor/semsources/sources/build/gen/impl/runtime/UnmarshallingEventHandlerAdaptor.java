/*
 * Forwards unmarshalling events to a plain SAX ContentHandler so that it sees a complete,
 * standalone document. The constructor fakes startDocument and declares every prefix already in
 * scope. enterElement and leaveElement forward element events, wrapping each element in its own
 * prefix mappings and counting nesting depth. When the depth returns to zero, the closing element
 * ends the fake document and this adaptor pops itself off the context's handler stack. Any
 * SAXException from the handler is reported to the context as an unrecoverable error.
 */
package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Redirects events to another SAX ContentHandler.
 * 
 * <p>
 * Note that the SAXException returned by the ContentHandler is
 * unreported. So we have to catch them and report it, then rethrow
 * it if necessary. 
 * 
 * @author
 *     Kohsuke Kawaguchi (kohsuke.kawaguchi@sun.com)
 */
public class UnmarshallingEventHandlerAdaptor implements UnmarshallingEventHandler {
    
    protected final UnmarshallingContext context;

    /** This handler will receive SAX events. */
    protected final ContentHandler handler;

    public UnmarshallingEventHandlerAdaptor(UnmarshallingContext _ctxt,ContentHandler _handler) throws SAXException {
        this.context = _ctxt;
        this.handler = _handler;
        
        // emulate the start of documents
        try {
            // The locator is handed over before startDocument, as SAX expects, so the handler can
            // ask for positions from the first event on.
            handler.setDocumentLocator(context.getLocator());
            handler.startDocument();
            declarePrefixes( context.getAllDeclaredPrefixes() );
        } catch( SAXException e ) {
            error(e);
        }
    }

    /**
     * No content object is built here; events only pass through to the handler.
     */
    public Object owner() {
        return null;
    }


    // nest level of elements.
    private int depth = 0;
        
    /**
     * Attribute events are ignored because the attributes already reach the handler inside
     * startElement.
     */
    public void enterAttribute(String uri, String local, String qname) throws SAXException {
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        // For example, root enter gives 1, child enter 2, child leave 1, and root leave 0, which
        // ends the document.
        depth++;
        // Passing true asks the context to deliver text inside this element, which reaches the
        // handler through text().
        context.pushAttributes(atts,true);
        try {
            declarePrefixes(context.getNewlyDeclaredPrefixes());
            handler.startElement(uri,local,qname,atts);
        } catch( SAXException e ) {
            error(e);
        }
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
    }

    /**
     * Mappings close after endElement, mirroring enterElement, where they open before
     * startElement.
     */
    public void leaveElement(String uri, String local, String qname) throws SAXException {
        try {
            handler.endElement(uri,local,qname);
            undeclarePrefixes(context.getNewlyDeclaredPrefixes());
        } catch( SAXException e ) {
            error(e);
        }
        // This pops the attribute set pushed in enterElement, so the newly declared prefixes are
        // read before this point.
        context.popAttributes();
        
        depth--;
        if(depth==0) {
            // emulate the end of the document
            try {
                undeclarePrefixes(context.getAllDeclaredPrefixes());
                handler.endDocument();
            } catch( SAXException e ) {
                error(e);
            }
            // Popping returns control to the parent handler, which receives leaveChild with its
            // memento.
            context.popContentHandler();
        }
    }
    
    private void declarePrefixes( String[] prefixes ) throws SAXException {
        // Prefixes are visited from last to first.
        for( int i=prefixes.length-1; i>=0; i-- )
            handler.startPrefixMapping(
                prefixes[i],
                context.getNamespaceURI(prefixes[i]) );
    }
    
    private void undeclarePrefixes( String[] prefixes ) throws SAXException {
        for( int i=prefixes.length-1; i>=0; i-- )
            handler.endPrefixMapping( prefixes[i] );
    }

    public void text(String s) throws SAXException {
        try {
            // The whole string goes to the handler as one characters chunk.
            handler.characters(s.toCharArray(),0,s.length());
        } catch( SAXException e ) {
            error(e);
        }
    }
    
    /**
     * canRecover is false, so under the context's contract an exception follows and the handler's
     * failure is not silently skipped.
     */
    private void error( SAXException e ) throws SAXException {
        context.handleEvent(new ValidationEventImpl(
            ValidationEvent.ERROR,
            e.getMessage(),
            new ValidationEventLocatorImpl(context.getLocator()),
            e
        ), false);
    }

    public void leaveChild(int nextState) throws SAXException {
    }
}
