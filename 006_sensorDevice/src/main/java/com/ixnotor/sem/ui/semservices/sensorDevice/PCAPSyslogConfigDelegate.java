/*
 * Declares the PCAP syslog form's single text parameter, "pcapPort", and validates its value. The
 * list is built once at class load and shared by every instance; the remaining hooks contribute
 * nothing.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodePCAPSyslog;
import com.ixnotor.semsources.sources.pcapsyslog.IPCAPSyslogConfigKeys;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PCAPSyslogConfigDelegate implements IPCAPSyslogConfigKeys, IProtocolConfigDelegate {

    /**
     * getParams hands out this same list rather than a copy, so every caller sees one shared
     * instance.
     */
    private static ArrayList<Param> params = null;

    static {
        params = new ArrayList<Param>();
        params.add(new Param(Param.ParamType.TEXT, "pcapPort", "jsp.eventviewer.PCAPSyslog.pcapPort"));
    }

    public String getJavaScript() {
        return null;
    }

    public List<Param> getParams() {
        return params;
    }

    public void populateCollections(HttpServletRequest request) {
        // No Collections in this form
    }

    public void setDefaults(SensorDeviceForm me) throws Exception {

    }

    public void validate(SensorDeviceForm me) throws Exception {
        ISessionContext sCtx = me.getSessionContext();
        
        // This key must match the Param name registered in the static block, so the validated
        // value is the field the form shows.
        String port = me.getString("pcapPort");
        ValidatorUtils.validatePort(port, ErrorCodePCAPSyslog.PC_PCAPSYSLOG_PORT, "Incoming PCAP Port must be an integer greater than 0 and less than 65536", sCtx);
    }

    public String getOnload() {
        return null;
    }

}
