/*
 * Turns DOM elements from SDEE responses into Java values: a fault element becomes an
 * SDEEException, and an event element becomes one flat string of tab-led name=value pairs. The
 * flattening walks the element tree recursively, building dotted paths from element names and
 * prefixing each attribute with the path of its element.
 */
package com.ixnotor.semsources.sources.SDEE;

import com.ixnotor.semsources.sources.base.SourceUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SDEEUtil extends SourceUtil {

    /**
     * Tags are matched by their literal env: qualified names anywhere below the element, and the
     * first match in document order is used. A part that is absent stays an empty string, so a
     * fault with only a Code value gives that code with an empty subcode and reason.
     */
    public static SDEEException createExceptionFromInfo(Element _info) {
        String strCode = "";
        String strSubcode = "";
        String strReason = "";
        NodeList lst = null;
        Element elemCode = null;
        Element elem = null;

        lst = _info.getElementsByTagName("env:Code");
        if (lst.getLength() > 0) {
            elemCode = (Element) lst.item(0);
            // Because Subcode's Value is also a descendant, a Code whose own Value is missing
            // takes the subcode's value as the code.
            lst = elemCode.getElementsByTagName("env:Value");
            if (lst.getLength() > 0) {
                strCode = getNodeText((Element) lst.item(0));
            }
            // get subcode (if present)
            lst = elemCode.getElementsByTagName("env:Subcode");
            if (lst.getLength() > 0) {
                elem = (Element) lst.item(0);
                lst = elem.getElementsByTagName("env:Value");
                if (lst.getLength() > 0) {
                    strSubcode = getNodeText((Element) lst.item(0));
                }
            }
        }

        lst = _info.getElementsByTagName("env:Reason");
        if (lst.getLength() > 0) {
            elem = (Element) lst.item(0);
            NodeList lstText = elem.getElementsByTagName("env:Text");
            // Prefers the env:Text child of Reason and falls back to the text of Reason itself.
            if (lstText.getLength() > 0) {
                strReason = getNodeText((Element) lstText.item(0));
            } else {
                strReason = getNodeText((Element) lst.item(0));
            }
        }

        return new SDEEException(strCode, strSubcode, strReason);
    }

    /**
     * This method returns a full rendering of the element's payload, providing all attributes for all elements that
     * this element contains
     *
     * @param _element the element to convert
     * @return the string payload of the element (containing the entire element as formatted)
     */
    public static String createFullPayloadFromElement(Element _element) {
        // The top element's attributes are unprefixed, and its element children start fresh paths
        // at their own names, so the top name never appears in child paths. Whichever child comes
        // first decides the output: a text child, including whitespace between tags, ends the loop
        // with a single name=text pair for the whole element and skips any later children.
        StringBuffer buf = new StringBuffer();
        NodeList lst = null;
        String payload = "";
        int index = 0;
        String attributes = getAttributeStringForElement(_element, "");
        String nodeText = null;
        String fullPrefix = null;

        // Makes the output start with a tab even when the element has no attributes.
        if (attributes.isEmpty()) {
            buf.append("\t");
        }

        buf.append(attributes);

        lst = _element.getChildNodes();

        for (index = 0; index < lst.getLength(); index++) {

            fullPrefix = _element.getNodeName();

            if (lst.item(index).getNodeType() == Node.ELEMENT_NODE) {
                buf.append(createStringRepFromElement((Element) lst.item(index), ""));
            } else {
                buf.append("\t");
                buf.append(fullPrefix);
                buf.append("=");
                // Takes the text of the parent element, not of the text node that was found.
                nodeText = SourceUtil.getNodeText(_element);
                buf.append(nodeText == null ? "" : nodeText);
                break;
            }
        }

        payload = buf.toString();
        return payload;
    }

    protected static String getAttributeStringForElement(Element _element, String prefix) {
        StringBuffer buf = new StringBuffer();

        // Attributes come out in NamedNodeMap order, which DOM leaves unspecified, each as a tab,
        // an optional prefix and dot, then name=value. For example, prefix alert and severity=high
        // give a tab followed by alert.severity=high.
        NamedNodeMap atts = _element.getAttributes();
        int index = 0;
        Node current = null;

        if (atts != null) {
            for (index = 0; index < atts.getLength(); index++) {
                current = atts.item(index);

                buf.append("\t");

                if (prefix.length() > 0) {
                    buf.append(prefix);
                    buf.append(".");
                }
                buf.append(current.getNodeName());
                buf.append("=");
                buf.append(current.getNodeValue());
            }
        }

        return buf.toString();
    }

    protected static String createStringRepFromElement(Element _element, String prefix) {
        StringBuffer buf = new StringBuffer();

        NodeList lst = null;
        String payload = "";
        int index = 0;
        // Builds dotted paths: prefix participants and element attacker give
        // participants.attacker. An addr child whose text getNodeText returns as x then emits
        // participants.attacker.addr=x.
        String fullPrefix = (prefix.length() > 0 ? (prefix + ".") : "") + _element.getNodeName();
        String attributes = getAttributeStringForElement(_element, fullPrefix);
        String nodeText = null;

        buf.append(attributes);

        lst = _element.getChildNodes();

        // An element with no children at all, such as an empty tag, still emits its path with
        // whatever text getNodeText gives.
        if (lst == null || lst.getLength() == 0) {
            buf.append("\t");
            buf.append(fullPrefix);
            buf.append("=");
            nodeText = SourceUtil.getNodeText(_element);
            buf.append(nodeText == null ? "" : nodeText);
        } else {
            for (index = 0; index < lst.getLength(); index++) {
                if (lst.item(index).getNodeType() == Node.ELEMENT_NODE) {
                    buf.append(createStringRepFromElement((Element) lst.item(index), fullPrefix));
                } else {
                    buf.append("\t");
                    buf.append(fullPrefix);
                    buf.append("=");
                    nodeText = SourceUtil.getNodeText(_element);
                    buf.append(nodeText == null ? "" : nodeText);
                    break;
                }
            }
        }

        payload = buf.toString();
        return payload;
    }

}
