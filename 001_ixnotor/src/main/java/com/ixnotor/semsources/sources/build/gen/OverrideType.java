/*
 * Content interface for one override: an enumerated name paired with a string value.
 */
package com.ixnotor.semsources.sources.build.gen;

public interface OverrideType {

    public OverridesTypeEnum getName();

    public void setName(OverridesTypeEnum value);

    public java.lang.String getValue();

    public void setValue(java.lang.String value);

}
