package com.ixnotor.semsources.sources.build.gen.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * Serializable object that can also express itself as
 * document-validatable content.
 */
public interface ValidatableObject extends XMLSerializable {
    
    /**
     * Builds the MSV declaration used to validate this object's content.
     */
    DocumentDeclaration createRawValidator();
    
    Class getPrimaryInterface();
    
}
