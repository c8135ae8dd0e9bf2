package com.ixnotor.semsources.sources.build.gen.impl.runtime;

/**
 * UnmarshallableObject is a set of capabilities that ObjectImpl objects
 * provide (including ElementImpls)
 */
public interface UnmarshallableObject {

    /**
     * Creates the event handler that unmarshalls into this object within the given context.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
