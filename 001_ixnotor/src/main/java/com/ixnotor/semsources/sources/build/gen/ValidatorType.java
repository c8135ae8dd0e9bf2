/*
 * Content interface naming a validator implementation and its argument list.
 */
package com.ixnotor.semsources.sources.build.gen;

public interface ValidatorType {

    public java.lang.String getImpl();

    public void setImpl(java.lang.String value);

    public java.util.List getArgumentList();

}
