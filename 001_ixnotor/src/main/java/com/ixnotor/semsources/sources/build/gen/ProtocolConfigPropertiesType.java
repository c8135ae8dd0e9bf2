/*
 * Content interface for a protocol configuration: package names, numeric id and name, plus raw
 * lists of overrides and properties whose elements callers cast to OverrideType and PropertyType.
 */
package com.ixnotor.semsources.sources.build.gen;

public interface ProtocolConfigPropertiesType {

    public java.lang.String getProtocolPackage();

    public void setProtocolPackage(java.lang.String value);

    public int getProtocolId();

    public void setProtocolId(int value);

    public java.lang.String getProtocolName();

    public void setProtocolName(java.lang.String value);

    public java.lang.String getProtocolPackageUi();

    public void setProtocolPackageUi(java.lang.String value);

    public java.util.List getOverrideList();

    public java.util.List getPropertyList();

}
