/* Stand-in for the host platform: helpers shared by sources. */
package com.ixnotor.semsources.sources.base;

import org.w3c.dom.Element;

public class SourceUtil {
	public static String getNodeText(Element element) {
		return element == null ? null : element.getTextContent();
	}
}
