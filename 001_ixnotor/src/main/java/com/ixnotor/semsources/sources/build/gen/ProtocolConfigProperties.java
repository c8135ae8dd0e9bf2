/*
 * Root element form of the protocol configuration type, adding the Element marker.
 */
package com.ixnotor.semsources.sources.build.gen;

import javax.xml.bind.Element;

public interface ProtocolConfigProperties
    extends Element, ProtocolConfigPropertiesType
{


}
