/*
 * Content interface for one configurable property: its name, UI label, parameter type, default
 * value, change-event flag, the field it depends on, and its validations.
 */
package com.ixnotor.semsources.sources.build.gen;

public interface PropertyType {

    public java.lang.String getName();

    public void setName(java.lang.String value);

    public java.lang.String getUiLabel();

    public void setUiLabel(java.lang.String value);

    public java.lang.String getParamType();

    public void setParamType(java.lang.String value);

    public java.lang.String getDefaultValue();

    public void setDefaultValue(java.lang.String value);

    public boolean isCreateOnChangeEvent();

    public void setCreateOnChangeEvent(boolean value);

    public java.lang.String getDependsOn();

    public void setDependsOn(java.lang.String value);

    /**
     * Raw list; callers cast its elements to ValidationType.
     */
    public java.util.List getValidationList();

}
