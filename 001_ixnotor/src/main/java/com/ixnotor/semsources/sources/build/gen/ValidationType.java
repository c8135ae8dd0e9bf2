/*
 * Content interface for one validation: its validators, the error message, and an integer error
 * code.
 */
package com.ixnotor.semsources.sources.build.gen;

public interface ValidationType {

    public java.util.List getValidatorList();

    public java.lang.String getErrorMessage();

    public void setErrorMessage(java.lang.String value);

    public int getErrorCode();

    public void setErrorCode(int value);

}
