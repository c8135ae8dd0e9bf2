/*
 * Turns one SDEE alert XML element into an event object and renders it as a tab-separated payload
 * line. The Element constructor copies the eventId, vendor and severity attributes and the first
 * sd:time, sd:signature, sd:attacker and sd:target descendants into fields, then stores a
 * full-payload string that SDEEUtil builds from the same element. createPayloadString reads the
 * fields back through the getters, so setters called after construction change the output. Fields
 * left unset keep their defaults: -1 for ids and the attacker port, null for text, 0 ms for the
 * time and GMT for the timezone.
 */
package com.ixnotor.semsources.sources.SDEE.extension.common;

import com.ixnotor.semsources.sources.SDEE.SDEEUtil;
import com.ixnotor.semsources.sources.base.SourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDEEAlertEvent implements ISDEEEvent {

    /**
     * Hides the interface field of the same pattern, so alert formatting locks on this class's own
     * instance; SimpleDateFormat is not thread-safe, which is why createPayloadString formats
     * inside a synchronized block.
     */
    protected static SimpleDateFormat payloadTimestampFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    /**
     * -1 marks an unset id; createPayloadString prints id=null for any negative value, and the
     * same rule applies to nSignatureId and nAttackerPort.
     */
    protected long lEventId = -1;
    protected String strVendor = null;
    protected String strSeverity = null;
    protected long lEventTime = 0;
    protected int nTimeOffset = 0;
    protected String strTimezone = "GMT";
    protected String strSignatureDescription = null;
    protected int nSignatureId = -1;
    protected String strAttackerAddress = null;
    protected int nAttackerPort = -1;
    protected String strTargetAddress = null;
    /**
     * Target ports keep document order and duplicates; when the list is empty the dst_port field
     * is left out of the payload entirely, unlike src_port, which prints [null].
     */
    protected ArrayList<Integer> arrTargetPort = new ArrayList<Integer>();
    protected String fullPayloadFromElement = "";

    public SDEEAlertEvent() {
    }

    /**
     * Parses eagerly: a missing or non-numeric eventId, offset, signature id or port throws
     * NumberFormatException out of the constructor, while a missing child element just leaves that
     * field at its default.
     */
    public SDEEAlertEvent(Element _element) {
        NodeList lst = null;
        Element elem = null;

        //event id.
        lEventId = Long.parseLong(_element.getAttribute("eventId"));
        strVendor = _element.getAttribute("vendor");
        strSeverity = _element.getAttribute("severity");

        //the event time is given in nanoseconds and converted to milliseconds.
        //also the parameter offset specifies the UTC offset of the time value.
        lst = _element.getElementsByTagName("sd:time");
        if (lst.getLength() > 0) {
            elem = (Element) lst.item(0);

            nTimeOffset = Integer.parseInt(elem.getAttribute("offset"));
            strTimezone = elem.getAttribute("timeZone");
            // Integer division truncates, so 1,500,999,999 ns becomes 1500 ms.
            lEventTime = Long.parseLong(SourceUtil.getNodeText(elem)) / 1000000;
        }

        lst = _element.getElementsByTagName("sd:signature");
        if (lst.getLength() > 0) {
            elem = (Element) lst.item(0);

            strSignatureDescription = elem.getAttribute("description");
            nSignatureId = Integer.parseInt(elem.getAttribute("id"));
        }

        lst = _element.getElementsByTagName("sd:attacker");
        if (lst.getLength() > 0) {
            elem = (Element) lst.item(0);

            // The search now runs under the attacker element, so only addresses and ports nested
            // there are read, and the first match of each wins.
            lst = elem.getElementsByTagName("sd:addr");
            if (lst.getLength() > 0) {
                strAttackerAddress = SourceUtil.getNodeText((Element) lst.item(0));
            }

            lst = elem.getElementsByTagName("sd:port");
            if (lst.getLength() > 0) {
                nAttackerPort = Integer.parseInt(SourceUtil.getNodeText((Element) lst.item(0)));
            }
        }

        lst = _element.getElementsByTagName("sd:target");
        if (lst.getLength() > 0) {
            elem = (Element) lst.item(0);

            lst = elem.getElementsByTagName("sd:addr");

            //get text of first "addr"
            if (lst.getLength() > 0) {
                strTargetAddress = SourceUtil.getNodeText((Element) lst.item(0));
            }

            //add all "port" values to array
            lst = elem.getElementsByTagName("sd:port");
            // Unlike the attacker, every port under the target is collected, not just the first.
            if (lst.getLength() > 0) {
                int nCount = lst.getLength();
                for (int i = 0; i < nCount; i++) {
                    arrTargetPort.add(Integer.parseInt(SourceUtil.getNodeText((Element) lst.item(i))));
                }
            }
        }
        // Built from the whole element after the fields are parsed; createPayloadString(true) is
        // the only place it is appended.
        fullPayloadFromElement = SDEEUtil.createFullPayloadFromElement(_element);
    }

    /**
     * Never appends the full payload; only the boolean overload does. Null text fields print as
     * the literal word null through string concatenation. For id 7, signature 2004, attacker port
     * 1025 and target ports 80 and 443, the fields read id=7, eventType=evIdsAlert, sig_id=2004,
     * src_port=[1025], dst_port=[80,443], each followed by a tab.
     */
    public String createPayloadString() {
        String strPayload = "Cisco IDS\t";
        Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long lTemp = 0;
        int nTemp = 0;

        timestamp.setTimeInMillis(getEventTime());
        synchronized (payloadTimestampFormat) {
            strPayload += payloadTimestampFormat.format(timestamp.getTime()) + "\t";
        }

        lTemp = getEventId();
        if (lTemp >= 0) {
            strPayload += "id=" + lTemp + "\t";
        }
        else {
            strPayload += "id=null\t";
        }

        strPayload += "eventType=evIdsAlert\t";

        nTemp = getSignatureId();
        if (nTemp >= 0) {
            strPayload += "sig_id=" + nTemp + "\t";
        }
        else {
            strPayload += "sig_id=null\t";
        }

        strPayload += "sig=" + getSignatureDescription() + "\t";

        strPayload += "src=" + getAttackerAddress() + "\t";
        nTemp = getAttackerPort();
        if (nTemp >= 0) {
            strPayload += "src_port=[" + nTemp + "]\t";
        }
        else {
            strPayload += "src_port=[null]\t";
        }

        strPayload += "dst=" + getTargetAddress() + "\t";
        Collection<Integer> arrPorts = getTargetPort();
        // strPorts starts as null so the first port opens the bracket and each later port is
        // preceded by a comma; ports 80 then 443 give [80,443].
        if (!arrPorts.isEmpty()) {
            String strPorts = null;
            for (Integer nPort : arrPorts) {
                if (strPorts == null) {
                    strPorts = new String("[");
                }
                else {
                    strPorts += ",";
                }
                strPorts += nPort.toString();
            }
            strPayload += "dst_port=" + strPorts + "]\t";
        }
        strPayload += "sev=" + getSeverity() + "\t";
        return strPayload;
    }

    public String createPayloadString(boolean appendFullPayload) {
        return createPayloadString() + (appendFullPayload ? fullPayloadFromElement : "");
    }

    public void setEventId(long _lEventId) {
        lEventId = _lEventId;
    }

    public long getEventId() {
        return lEventId;
    }

    public void setVendor(String _strVendor) {
        strVendor = _strVendor;
    }

    public String getVendor() {
        return strVendor;
    }

    public void setSeverity(String _strSeverity) {
        strSeverity = _strSeverity;
    }

    public String getSeverity() {
        return strSeverity;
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

    public void setSignatureDescription(String _strSignatureDescription) {
        strSignatureDescription = _strSignatureDescription;
    }

    public String getSignatureDescription() {
        return strSignatureDescription;
    }

    public void setSignatureId(int _nSignatureId) {
        nSignatureId = _nSignatureId;
    }

    public int getSignatureId() {
        return nSignatureId;
    }

    public void setAttackerAddress(String _strAttackerAddress) {
        strAttackerAddress = _strAttackerAddress;
    }

    public String getAttackerAddress() {
        return strAttackerAddress;
    }

    public void setAttackerPort(int _nAttackerPort) {
        nAttackerPort = _nAttackerPort;
    }

    public int getAttackerPort() {
        return nAttackerPort;
    }

    public void setTargetAddress(String _strTargetAddress) {
        strTargetAddress = _strTargetAddress;
    }

    public String getTargetAddress() {
        return strTargetAddress;
    }

    public void addTargetPort(int _nTargetPort) {
        arrTargetPort.add(_nTargetPort);
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the payload.
     */
    public Collection<Integer> getTargetPort() {
        return arrTargetPort;
    }
}
