/*
 * Consumes unmarshalling events for a whole subtree and ignores them. It counts element nesting so
 * it can remove itself from the context once the subtree's outermost element closes.
 */
package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * UnmarshallingEventHandler implementation that discards the whole sub-tree.
 * 
 * @author
 *     Kohsuke Kawaguchi (kohsuke.kawaguchi@sun.com)
 */
class Discarder implements UnmarshallingEventHandler {
    
    private final UnmarshallingContext context;

    // nest level of elements.
    private int depth = 0;
    
    
    public Discarder(UnmarshallingContext _ctxt) {
        this.context = _ctxt;
    }

    public void enterAttribute(String uri, String local, String qname) throws SAXException {
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        // For <a><b/></a>, depth goes to 1 on a, then 2 on b.
        depth++;
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        // Leaving b brings depth back to 1 and leaving a brings it to 0, which pops this handler
        // so later events go to the previous one.
        depth--;
        if(depth==0)
            context.popContentHandler();
    }

    public Object owner() {
        // Null, since no object is built from the discarded content.
        return null;
    }

    public void text(String s) throws SAXException {
    }

    public void leaveChild(int nextState) throws SAXException {
    }

}
