/*
 * Describes the SNMPv2 device settings for the sensor device form: a community string, an
 * include-OIDs flag and a hidden listen port. The page reads the field list from getParams.
 * setDefaults fills the form's value map before editing, and validate checks and normalises the
 * submitted values. Both defaults and validation go through the form's session context, and no
 * JavaScript, onload code or option collections are supplied.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.dao.qidmap.SensorProtocol;
import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeSnmp;
import com.ixnotor.semsources.sources.SNMP.ISnmpConfigKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Delegate containing the form fields used to configure an SNMPv2 device.
 */
public class SnmpV2ConfigDelegate implements IProtocolConfigDelegate, ISnmpConfigKeys
{
    /**
     * Built once when the class loads and shared by every instance; the order of adds is the order
     * the fields are listed.
     */
    private static ArrayList<Param> params = null;

    static
    {
        params = new ArrayList<Param>();

        // The field name "communityString" is the key that validate and setDefaults read and write
        // in the form values.
        params.add(new Param(Param.ParamType.TEXT, "communityString",
                "jsp.eventviewer.SnmpConfig.communityString"));
        params.add(new Param(Param.ParamType.BOOLEAN, "includeOIDs",
                "jsp.eventviewer.SnmpConfig.includeOIDs"));
        // Hidden, so the user never edits it; its value comes only from the port setDefaults looks
        // up.
        params.add(new Param(Param.ParamType.HIDDEN, "listenPort",
                "jsp.eventviewer.SnmpConfig.listenPort"));
    }
    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getJavaScript()
     */
    public String getJavaScript()
    {
        // Null means this protocol adds no script to the page.
        return null;
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getOnload()
     */
    public String getOnload()
    {
        return null;
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getParams()
     */
    public List<Param> getParams()
    {
        // Returns the shared static list itself, not a copy.
        return params;
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#populateCollections(javax.servlet.http.HttpServletRequest)
     */
    public void populateCollections(HttpServletRequest request)
    {
        // no collections needed
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#validate(com.ixnotor.sem.ui.semservices.SensorDeviceForm)
     */
    public void validate(SensorDeviceForm form) throws Exception
    {
        ISessionContext session = form.getSessionContext();

        // Validate the community string.
        String community = form.getString("communityString");
        // Both checks use the same community value and session, each with its own error code, so
        // an empty value and an overlong one are reported apart.
        ValidatorUtils
                .validateStringNotEmpty(community, ErrorCodeSnmp.PC_SNMP_COMMUNITY,
                        "community must be defined", session);

        // The limit is 255 characters, so a 256-character community string fails this check.
        ValidatorUtils.validateStringMaxLength(community, 255,
                ErrorCodeSnmp.PC_SNMP_COMMUNITY_TOO_LONG,
                "Community must not exceed 255 characters", session);

        // validate the identifier is a good network CIDR
        ValidatorUtils.validateCIDR(
                form.getDeviceIdentifier(),
                ErrorCodeSnmp.PC_SNMP_HOSTNAME_NOT_VALID,
                "The SNMP protocol can not accept hostnames",
                session);

        // A blank or missing flag is stored as the string "false"; for example "  " trims to ""
        // and becomes "false", so later readers always find a value.
        String includeOIDs = form.getString("includeOIDs");
        if(includeOIDs == null || includeOIDs.trim().equals(""))
        {
            form.setValue("includeOIDs", Boolean.FALSE.toString());
        }

    }

    /**
     * Sets the default device configuration parameters for SNMPv2
     *
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#setDefaults(com.ixnotor.sem.ui.semservices.SensorDeviceForm)
     */
    public void setDefaults(SensorDeviceForm form) throws Exception
    {
        // Writes straight into the form's own value map, so these defaults show as the initial
        // field values.
        Map<String, Object> values = form.getValues();
        values.put("communityString", "Public");
        values.put("includeOIDs", Boolean.FALSE.toString());

        ISessionContext sess = form.getSessionContext();

        // The protocol id is a string parsed to a long, so a non-numeric id makes parseLong throw
        // NumberFormatException before any port is set.
        SensorProtocol sp = (SensorProtocol) sess.createPersistentObject(
                SensorProtocol.NAME,
                Long.parseLong(form.getProtocolId()));

        // The port is stored as a string to match the other form values.
        values.put("listenPort",
                String.valueOf(sp.getAutoDiscoveryPort()));
    }
}
