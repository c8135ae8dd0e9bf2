package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import javax.xml.namespace.NamespaceContext;

/**
 * Adds declaring to the standard read-only namespace lookup, so a caller can obtain a prefix for a
 * URI while writing.
 */
public interface NamespaceContext2 extends NamespaceContext {
    
    /**
     * Declares a prefix-to-URI mapping and returns the assigned prefix.
     * 
     * @param requirePrefix
     *            Set to true if the prefix is non-negotiable.
     * 
     * @return the prefix to declare or when {@code requirePrefix==true} return
     *         the same prefix (so the caller can simply reassign the variable)
     * 
     * 
     * @throws IllegalArgumentException
     *             If the namespaceURI is null.
     */
    String declareNamespace(String namespaceURI, String preferredPrefix, boolean requirePrefix);
    
}
