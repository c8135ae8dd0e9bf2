/*
 * Supplies the settings form logic for a streaming log source protocol: a fixed list of four input
 * parameters, checks on the submitted values, and their defaults. The parameter list is built once
 * in a static block and shared by every instance through getParams. validate reads the same keys
 * from the form and reports each failure as an error message on the form's session context instead
 * of throwing, so every problem is gathered in one pass. No onload script, JavaScript or request
 * collections are supplied.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.semsources.sources.estreamer.source.IEstreamerConfigKeys;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class EstreamerConfigDelegate implements IProtocolConfigDelegate, IEstreamerConfigKeys {

    /**
     * Static and handed out directly by getParams, so a caller that changes the list changes it
     * for all instances.
     */
    private static ArrayList<Param> params = null;

    static {
        params = new ArrayList<Param>();
        params.add(new Param(Param.ParamType.HOST, "serverAddress",
            "jsp.eventviewer.EstreamerConfig.serverAddress"));
        params.add(new Param(Param.ParamType.TEXT, "serverPort",
            "jsp.eventviewer.EstreamerConfig.serverPort"));
        params.add(new Param(Param.ParamType.TEXT, "keystoreFilename",
            "jsp.eventviewer.EstreamerConfig.keystoreFilename"));
        params.add(new Param(Param.ParamType.TEXT, "truststoreFilename",
            "jsp.eventviewer.EstreamerConfig.truststoreFilename"));
    }

    @Override
    public String getOnload() {
        return null;
    }

    @Override
    public void populateCollections(HttpServletRequest request) {
    }

    @Override
    public List<Param> getParams() {
        return params;
    }
    
    @Override
    public String getJavaScript() {
        return null;
    }

    @Override
    public void validate(SensorDeviceForm sensorDevice) throws Exception {
        ISessionContext session = sensorDevice.getSessionContext();
        String logSourceIdentifer = sensorDevice.getDeviceIdentifier();
        String serverAddress = sensorDevice.getString("serverAddress");
        // Fails if the value is dotted and ends in a digit but is not a valid IP, fails the
        // hostname check, or differs from the device identifier in any character, including case.
        if ((ValidatorUtils.isDottedWithDigitAtTheEnd(serverAddress) && !ValidatorUtils
                .validateIP(serverAddress)) || !ValidatorUtils.validateHostname(serverAddress)
                || !serverAddress.equals(logSourceIdentifer)) {
            session
                    .createErrorMessage(
                            27800,
                            "Server Address must be a valid hostname or IPv4 address and must exactly match the Log Source Identifier");
        }
        String serverPort = sensorDevice.getString("serverPort");
        // Inclusive range; the key names read here must match those registered in the static list.
        ValidatorUtils.validateInteger(serverPort, 1, 65535, 27801,
                "Port must be an integer between 1-65535", session);
        String keystoreFilePattern = sensorDevice.getString("keystoreFilename");
        ValidatorUtils.validateLength(keystoreFilePattern, 1, 255, 27802,
                "Keystore Filename must not be empty and must not exceed 255 characters", session);
        String truststoreFilePattern = sensorDevice.getString("truststoreFilename");
        ValidatorUtils.validateLength(truststoreFilePattern, 1, 255, 27803,
                "Truststore Filename must not be empty and must not exceed 255 characters", session);

    }

    @Override
    public void setDefaults(SensorDeviceForm sensorDevice) throws Exception {
        // Each default passes validate: 8302 lies within 1-65535 and both paths are between 1 and
        // 255 characters.
        sensorDevice.setValue("serverPort", "8302");
        sensorDevice.setValue("keystoreFilename", "/opt/qradar/conf/estreamer.keystore");
        sensorDevice.setValue("truststoreFilename", "/opt/qradar/conf/estreamer.truststore");
    }

}
