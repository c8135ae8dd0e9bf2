/*
 * Supplies the configuration form behaviour for one sensor device protocol, with a single text
 * parameter for the collector port and a check of that port. Four of the six hooks return null or
 * do nothing. Validation reads the port from the form and records an error message in the form's
 * session when the port validator reports problems.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeNSEL;
import com.ixnotor.semsources.sources.nsel.INSELConfigKeys;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class NSELConfigDelegate implements IProtocolConfigDelegate, INSELConfigKeys {

    private static ArrayList<Param> params = null;

    static {

        params = new ArrayList<Param>();

        // The name "collectorPort" must match the key read in validate.
        params.add(new Param(Param.ParamType.TEXT, "collectorPort", "jsp.eventviewer.CiscoNSEL.collectorPort"));

    }

    public String getOnload() {
        return null;
    }

    public String getJavaScript() {
        return null;
    }

    public void populateCollections(HttpServletRequest request) {
    }

    public void setDefaults(SensorDeviceForm form) throws Exception {
    }

    public void validate(SensorDeviceForm form) throws Exception {
        ISessionContext session = form.getSessionContext();
        String collectorPort = form.getString("collectorPort");
        List<ValidatorUtils.PortErrors> errors = ValidatorUtils.validateSinglePort(collectorPort, false);
        if (errors.size() > 0) {
            // Only one message is recorded, however many errors the validator returns.
            session.createErrorMessage(ErrorCodeNSEL.PC_NSEL_PORT, "Collector Port must be valid (between 1 and 65535)");
        }
    }

    public List<Param> getParams() {
        // Returns the shared static list itself, so changes made by a caller affect every
        // instance.
        return params;
    }

}
