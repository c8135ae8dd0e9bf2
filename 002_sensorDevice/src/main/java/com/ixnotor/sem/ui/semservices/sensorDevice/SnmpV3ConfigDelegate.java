/*
 * Describes the SNMPv3 device settings for the sensor device form: authentication and decryption
 * protocol choices with their passwords, a user name, an include-OIDs flag and a hidden listen
 * port. The page reads the field list from getParams. populateCollections puts the option lists
 * for the two protocol dropdowns into the request, under the names the OPTION params refer to.
 * setDefaults pre-fills the value map, including a port read through the session. validate checks
 * both passwords and the user name for length, checks the device identifier as a network CIDR, and
 * normalises the OIDs flag.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.dao.qidmap.SensorProtocol;
import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeSnmp;
import com.ixnotor.semsources.sources.SNMP.ISnmpConfigKeys;
import com.ixnotor.uiframeworks.uiitems.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Delegate implementation for SnmpV3ConfigDelegate Contains the
 * form field used to configure a Snmp V3 device.
 *
 */
public class SnmpV3ConfigDelegate implements IProtocolConfigDelegate, ISnmpConfigKeys
{
    /**
     * Lower bound passed to validatePasswordString for both passwords.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;

    private static final int MAX_PASSWORD_LENGTH = 64;
    /**
     * Filled once in the static block and shared by every instance; the order of adds sets the
     * order of the form fields.
     */
    private static ArrayList<Param> params = null;

    static
    {
        params = new ArrayList<Param>();

        // The fourth argument names the request attribute that populateCollections sets, so the
        // two strings must stay equal for the dropdown to find its choices.
        params.add(new Param(Param.ParamType.OPTION, "authenticationProtocol",
                "jsp.eventviewer.SnmpConfig.authenticationProtocol",
                "authenticationProtocolOptions"));
        params.add(new Param(Param.ParamType.PASSWORD, "authenticationPassword",
                "jsp.eventviewer.SnmpConfig.authenticationPassword"));
        params.add(new Param(Param.ParamType.OPTION, "decryptionProtocol",
                "jsp.eventviewer.SnmpConfig.decryptionProtocol",
                "decryptionProtocolOptions"));
        params.add(new Param(Param.ParamType.PASSWORD, "decryptionPassword",
                "jsp.eventviewer.SnmpConfig.decryptionPassword"));
        params.add(new Param(Param.ParamType.TEXT, "user",
                "jsp.eventviewer.SnmpConfig.user"));
        params.add(new Param(Param.ParamType.BOOLEAN, "includeOIDs",
                "jsp.eventviewer.SnmpConfig.includeOIDs"));
        // Hidden, so its value comes only from setDefaults.
        params.add(new Param(Param.ParamType.HIDDEN, "listenPort",
                "jsp.eventviewer.SnmpConfig.listenPort"));
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getOnload()
     */
    @Override
    public String getOnload()
    {
        // Null means no onload handler is needed for this protocol.
        return null;
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getJavaScript()
     */
    @Override
    public String getJavaScript()
    {
        return null;
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#getParams()
     */
    @Override
    public List<Param> getParams()
    {
        // Returns the shared static list itself, not a copy.
        return params;
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#populateCollections(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void populateCollections(HttpServletRequest request)
    {
        // Each Option uses the same text for value and label, so the stored value is the protocol
        // name itself, such as "SHA".
        Collection<Option> items = new ArrayList<Option>();

        items.add(new Option("MD5", "MD5"));
        items.add(new Option("SHA", "SHA"));
        request.setAttribute("authenticationProtocolOptions", items);

        // A new list is made rather than clearing the old one, since the first list is still
        // referenced by the request attribute.
        items = new ArrayList<Option>();
        items.add(new Option("DES", "DES"));
        items.add(new Option("AES128", "AES128"));
        items.add(new Option("AES192", "AES192"));
        items.add(new Option("AES256", "AES256"));
        request.setAttribute("decryptionProtocolOptions", items);
    }

    /**
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#validate(com.ixnotor.sem.ui.semservices.SensorDeviceForm)
     */
    @Override
    public void validate(SensorDeviceForm form) throws Exception
    {
        ISessionContext session = form.getSessionContext();

        // Validate the decryption password.
        String decryptPass = form.getString("decryptionPassword");
        // Each password gets a minimum-length check and then a maximum-length check, each with its
        // own error code; for example a 7-character value fails the first check and a 65-character
        // one fails the second.
        ValidatorUtils.validatePasswordString(decryptPass, MIN_PASSWORD_LENGTH,
                ErrorCodeSnmp.PC_SNMP_DECRYPT_PASSWORD,
                "decryption password must be at least "
                        + MIN_PASSWORD_LENGTH + " characters", session);

        // The limit is 64 characters, the same for both passwords.
        ValidatorUtils.validateStringMaxLength(decryptPass,
                MAX_PASSWORD_LENGTH,
                ErrorCodeSnmp.PC_SNMP_DECRYPT_PASSWORD_TOO_LONG,
                "decryption password must not exceed "
                        + MAX_PASSWORD_LENGTH + " characters", session);

        // Validate the authentication password.
        String authPass = form.getString("authenticationPassword");
        ValidatorUtils.validatePasswordString(authPass, MIN_PASSWORD_LENGTH,
                ErrorCodeSnmp.PC_SNMP_AUTH_PASSWORD,
                "authentication password must be at least "
                        + MIN_PASSWORD_LENGTH + " characters", session);

        ValidatorUtils.validateStringMaxLength(authPass, MAX_PASSWORD_LENGTH,
                ErrorCodeSnmp.PC_SNMP_AUTH_PASSWORD_TOO_LONG,
                "authentication password must not exceed "
                        + MAX_PASSWORD_LENGTH + " characters", session);

        // Validate the user name.
        String user = form.getString("user");
        // Unlike the passwords, the user name must be non-empty and has a looser limit of 255
        // characters.
        ValidatorUtils.validateStringNotEmpty(user, ErrorCodeSnmp.PC_SNMP_USER,
                "user must be defined", session);

        ValidatorUtils.validateStringMaxLength(user, 255, ErrorCodeSnmp.PC_SNMP_USER_TOO_LONG,
                "username must not exceed 255 characters", session);

        // validate the identifier is a good network CIDR
        ValidatorUtils.validateCIDR(
                form.getDeviceIdentifier(),
                ErrorCodeSnmp.PC_SNMP_HOSTNAME_NOT_VALID,
                "The SNMP protocol can not accept hostnames",
                session);

        // A blank or missing flag becomes the string "false", the same rule the SNMPv2 delegate
        // uses.
        String includeOIDs = form.getString("includeOIDs");
        if(includeOIDs == null || includeOIDs.trim().equals(""))
        {
            form.setValue("includeOIDs", Boolean.FALSE.toString());
        }

    }

    /**
     * Sets the default device configuration parameters for SNMPv3
     *
     * @see com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate#setDefaults(com.ixnotor.sem.ui.semservices.SensorDeviceForm)
     */
    @Override
    public void setDefaults(SensorDeviceForm form) throws Exception
    {
        // "MD5" and "AES256" are values that populateCollections offers, so the dropdowns open
        // with a listed choice selected; the passwords get no default and must be entered.
        Map<String, Object> values = form.getValues();
        values.put("authenticationProtocol", "MD5");
        values.put("decryptionProtocol", "AES256");
        values.put("user", "AdminUser");
        values.put("includeOIDs", Boolean.FALSE.toString());

        ISessionContext sess = form.getSessionContext();

        // A non-numeric protocol id makes parseLong throw before the listen port is set.
        SensorProtocol sp = (SensorProtocol) sess.createPersistentObject(
                SensorProtocol.NAME,
                Long.parseLong(form.getProtocolId()));

        // The auto-discovery port of the stored protocol record becomes the hidden listen port,
        // kept as a string.
        values.put("listenPort",
                String.valueOf(sp.getAutoDiscoveryPort()));
    }
}
