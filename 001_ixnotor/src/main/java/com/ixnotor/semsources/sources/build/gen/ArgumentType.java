/*
 * Content interface for an argument element, holding a name and a string value.
 */
package com.ixnotor.semsources.sources.build.gen;

public interface ArgumentType {

    public java.lang.String getName();

    public void setName(java.lang.String value);

    public java.lang.String getValue();

    public void setValue(java.lang.String value);

}
