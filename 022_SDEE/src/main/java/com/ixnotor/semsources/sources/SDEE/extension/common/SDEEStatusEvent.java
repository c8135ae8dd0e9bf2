/*
 * Turns one SDEE status XML element into an event holding its id, time, UTC offset, timezone and a
 * full-payload string built by SDEEUtil, then renders a tab-separated payload tagged
 * eventType=evStatus. The no-argument createPayloadString passes true, so the full payload is
 * appended by default.
 */
package com.ixnotor.semsources.sources.SDEE.extension.common;

import com.ixnotor.semsources.sources.SDEE.SDEEUtil;
import com.ixnotor.semsources.sources.base.SourceUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDEEStatusEvent implements ISDEEEvent {
    
    protected long lEventId = -1;
    protected long lEventTime = 0;
    protected int nTimeOffset = 0;
    protected String strTimezone = "GMT";
    protected String fullPayloadFromElement = "";

    public SDEEStatusEvent() {
    }

    /**
     * Throws NumberFormatException when eventId or the time offset is missing or not numeric;
     * without any time element, the defaults of 0 ms and GMT remain.
     */
    public SDEEStatusEvent(Element _element) {
        NodeList lst = null;
        Element elem = null;

        //event id.
        lEventId = Long.parseLong(_element.getAttribute("eventId"));

        //the event time is given in nanoseconds and converted to milliseconds.
        //also the parameter offset specifies the UTC offset of the time value.
        lst = _element.getElementsByTagName("sd:time");
        if (lst.getLength() == 0) {
            lst = _element.getElementsByTagName("time");
        }
        // The tag is looked up with the sd: prefix used for alerts, falling back to plain time.
        if (lst.getLength() > 0) {
            elem = (Element) lst.item(0);

            nTimeOffset = Integer.parseInt(elem.getAttribute("offset"));
            strTimezone = elem.getAttribute("timeZone");
            // The nanosecond text is cut to milliseconds by integer division, e.g. 3,999,999,999
            // ns gives 3999 ms.
            lEventTime = Long.parseLong(SourceUtil.getNodeText(elem)) / 1000000;
        }

        fullPayloadFromElement = SDEEUtil.createFullPayloadFromElement(_element);
    }

    public String createPayloadString() {
        return createPayloadString(true);
    }

    public String createPayloadString(boolean appendFullPayload) {
        String strPayload = "Cisco IDS\t";
        Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long lTemp = 0;

        timestamp.setTimeInMillis(getEventTime());
        // Locks the interface's shared static SimpleDateFormat, which the error class also uses,
        // because that formatter is not thread-safe.
        synchronized (payloadTimestampFormat) {
            strPayload += payloadTimestampFormat.format(timestamp.getTime()) + "\t";
        }

        lTemp = getEventId();
        // An id below zero, such as the -1 default, prints as id=null.
        if (lTemp >= 0) {
            strPayload += "id=" + lTemp + "\t";
        }
        else {
            strPayload += "id=null\t";
        }

        strPayload += "eventType=evStatus\t";
        return strPayload + (appendFullPayload ? fullPayloadFromElement : "");
    }

    public void setEventId(long _lEventId) {
        lEventId = _lEventId;
    }

    public long getEventId() {
        return lEventId;
    }

    public void setEventTime(long _lEventTime) {
        lEventTime = _lEventTime;
    }

    public long getEventTime() {
        return lEventTime;
    }

    public int getTimeOffset() {
        return nTimeOffset;
    }

    public String getTimezone() {
        return strTimezone;
    }
}
