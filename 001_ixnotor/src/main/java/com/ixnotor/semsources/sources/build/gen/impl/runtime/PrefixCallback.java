/*
 * Callback that receives a namespace prefix and its URI, possibly failing with SAXException.
 */
package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import org.xml.sax.SAXException;

public interface PrefixCallback {
    
    void onPrefixMapping(String prefix, String uri) throws SAXException;
    
}
