/*
 * Builds an alert event from an alert DOM element by copying its id, severity, time, signature,
 * attacker and victim data into inherited fields. Every child section is optional and is skipped
 * when absent. For most values only the first matching element is read, but every victim port is
 * collected. Number parsing throws NumberFormatException on malformed or missing text.
 */
package com.ixnotor.semsources.sources.SDEE.extension.rdep;

import com.ixnotor.semsources.sources.SDEE.extension.common.SDEEAlertEvent;
import com.ixnotor.semsources.sources.base.SourceUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides an implementation of the IAlertEvent interface that can be used as a
 * base to process RDEP alert events.
 */
public class RDEPAlertEvent extends SDEEAlertEvent {

	public RDEPAlertEvent() {
	}

	/**
	 * Constructor. Initialize RDEPAlertEvent internal data fields with the
	 * Element object passed in.
	 * 
	 * @param _element
	 *            Object that represents the Cisco SDEE alert event.
	 */
	public RDEPAlertEvent(Element _element) {
		NodeList lst = null;
		Element elem = null;

		// A missing eventId attribute yields an empty string from getAttribute, so parseLong
		// throws.
		lEventId = Long.parseLong(_element.getAttribute("eventId"));
		strVendor = "Cisco";
		strSeverity = _element.getAttribute("severity");

		lst = _element.getElementsByTagName("time");
		if (lst.getLength() > 0) {
			elem = (Element) lst.item(0);

			nTimeOffset = Integer.parseInt(elem.getAttribute("offset"));
			strTimezone = elem.getAttribute("timeZone");
			// Integer division truncates the value; a time text of 1500000000123456789 stores
			// 1500000000123.
			lEventTime = Long.parseLong(SourceUtil.getNodeText(elem)) / 1000000;
		}

		lst = _element.getElementsByTagName("signature");
		if (lst.getLength() > 0) {
			elem = (Element) lst.item(0);

			strSignatureDescription = elem.getAttribute("sigName");
			nSignatureId = Integer.parseInt(elem.getAttribute("sigId"));
		}

		// getElementsByTagName searches all descendants, so addr and port are looked up beneath
		// the first attacker element only.
		lst = _element.getElementsByTagName("attacker");
		if (lst.getLength() > 0) {
			elem = (Element) lst.item(0);

			lst = elem.getElementsByTagName("addr");
			if (lst.getLength() > 0) {
				strAttackerAddress = SourceUtil.getNodeText((Element) lst.item(0));
			}

			lst = elem.getElementsByTagName("port");
			if (lst.getLength() > 0) {
				nAttackerPort = Integer
						.parseInt(SourceUtil.getNodeText((Element) lst.item(0)));
			}
		}

		lst = _element.getElementsByTagName("victim");
		if (lst.getLength() > 0) {
			elem = (Element) lst.item(0);

			lst = elem.getElementsByTagName("addr");
			if (lst.getLength() > 0) {
				strTargetAddress = SourceUtil.getNodeText((Element) lst.item(0));
			}

			lst = elem.getElementsByTagName("port");
			if (lst.getLength() > 0) {

				int nCount = lst.getLength();
				for (int i = 0; i < nCount; i++) {
					// Appends every victim port rather than replacing the list; three port
					// elements add three entries.
					arrTargetPort.add(Integer.parseInt(SourceUtil.getNodeText((Element) lst
							.item(i))));
				}
			}
		}
	}

	/**
	 * The appendFullPayload flag is ignored; both overloads produce the same string.
	 */
	@Override
	public String createPayloadString(boolean appendFullPayload) {
		return createPayloadString();
	}
}
