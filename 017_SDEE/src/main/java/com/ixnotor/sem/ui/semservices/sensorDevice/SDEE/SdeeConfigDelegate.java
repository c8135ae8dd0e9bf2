/*
 * Defines the configuration fields for an SDEE sensor device, fills them with starting values and
 * checks what a user submits. A single static list of Param entries, each holding a type, a form
 * key and a message key, is built when the class loads. getParams exposes that list read-only, and
 * blankFields walks it to clear every key before setDefaults writes its defaults into the form's
 * value map. validate reads the same keys back from the form and reports each problem through the
 * session context with a numeric code and a message. It also rewrites empty checkbox values to
 * "false", so unchecked boxes end up stored explicitly.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.SDEE;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate;
import com.ixnotor.semsources.sources.SDEE.ISdeeConfigKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Config behaviour for the SDEE protocol.
 */
public class SdeeConfigDelegate implements IProtocolConfigDelegate, ISdeeConfigKeys {

    /**
     * The list of parameters belonging to this config group.
     */
    private static ArrayList<Param> params = null;

    static {
        // The list is static and filled once, so every instance shares it; getParams returns the
        // entries in the order they are added here.
        params = new ArrayList<Param>();
        params.add(new Param(Param.ParamType.TEXT, "url", "jsp.eventviewer.SDEE.url"));
        params.add(new Param(Param.ParamType.TEXT, "username", "jsp.eventviewer.SDEE.username"));
        params.add(new Param(Param.ParamType.PASSWORD, "password", "jsp.eventviewer.SDEE.password"));
        params.add(new Param(Param.ParamType.PASSWORD, "confirmPassword", "jsp.eventviewer.SDEE.confirmPassword"));
        params.add(new Param(Param.ParamType.TEXT, "maxEventsPerQuery", "jsp.eventviewer.SDEE.maxEventsPerQuery"));
        params.add(new Param(Param.ParamType.BOOLEAN, "forceSubscription", "jsp.eventviewer.SDEE.forceSubscription"));

        // LABEL entries get no value in setDefaults, so after a reset they keep the empty string
        // that blankFields writes under their names.
        params.add(new Param(Param.ParamType.LABEL, "severityFilter", "jsp.eventviewer.SDEE.severityFilter"));
        params.add(new Param(Param.ParamType.BOOLEAN, "severityFilterInformational", "jsp.eventviewer.SDEE.severityFilterInformational"));
        params.add(new Param(Param.ParamType.BOOLEAN, "severityFilterLow", "jsp.eventviewer.SDEE.severityFilterLow"));
        params.add(new Param(Param.ParamType.BOOLEAN, "severityFilterMed", "jsp.eventviewer.SDEE.severityFilterMed"));
        params.add(new Param(Param.ParamType.BOOLEAN, "severityFilterHigh", "jsp.eventviewer.SDEE.severityFilterHigh"));

        params.add(new Param(Param.ParamType.LABEL, "eventType", "jsp.eventviewer.SDEE.eventType"));
        params.add(new Param(Param.ParamType.BOOLEAN, "eventTypeAlerts", "jsp.eventviewer.SDEE.eventTypeAlerts"));
        params.add(new Param(Param.ParamType.BOOLEAN, "eventTypeStatus", "jsp.eventviewer.SDEE.eventTypeStatus"));
        params.add(new Param(Param.ParamType.BOOLEAN, "eventTypeError", "jsp.eventviewer.SDEE.eventTypeError"));
        params.add(new Param(Param.ParamType.TEXT, "eventCollectionInterval", "jsp.eventviewer.SDEE.eventCollectionInterval"));
        params.add(new Param(Param.ParamType.TEXT, "connectionRetryOnFailInterval", "jsp.eventviewer.SDEE.connectionRetryOnFailInterval"));
        params.add(new Param(Param.ParamType.TEXT, "eventCollectionMaximumWait", "jsp.eventviewer.SDEE.eventCollectionMaximumWait"));

    }

    /**
     * Returns the JavaScript for the callback/onChange events.
     *
     * @return JavaScript for the callback/onChange events
     */
    public String getJavaScript() {
        return null;
    }

    /**
     * Returns the entire contents of the onload attribute for the config HTML
     * form tag.
     *
     * @return Contents of the onload attribute
     */
    public String getOnload() {
        return null;
    }

    /**
     * Get the list of parameters for this type.
     *
     * @return a list of params
     */
    public List<Param> getParams() {
        // The unmodifiable view stops callers from adding to or removing from the shared static
        // list; any change made to params itself would still show through the view.
        return Collections.unmodifiableList(params);
    }

    /**
     * For all multi-select config option sets.
     *
     * @param request HTTP Servlet Request
     */
    public void populateCollections(HttpServletRequest request) {

    }

    /**
     * Set the default params.
     *
     * @param sensorDevice the sensor device
     * @throws Exception if something goes wrong
     */
    public void setDefaults(SensorDeviceForm sensorDevice) throws Exception {
        // Clearing first matters for the keys that get no default below: url, username, password,
        // confirmPassword and the two LABEL entries. Without it they could keep values from an
        // earlier edit instead of being empty.
        this.blankFields(sensorDevice);

        // Only alerts starts enabled among the event types, which is enough to pass validate's
        // rule that at least one event type is checked.
        sensorDevice.getValues().put("eventTypeAlerts", Boolean.TRUE.toString());
        sensorDevice.getValues().put("eventTypeError", Boolean.FALSE.toString());
        sensorDevice.getValues().put("eventTypeStatus", Boolean.FALSE.toString());

        // These defaults fall inside the ranges validate enforces. 60 and 30 lie within 1–10000,
        // 100 lies within 10–500, and the maximum wait of 30 at the end sits exactly on the upper
        // limit of 1–30.
        sensorDevice.getValues().put("connectionRetryOnFailInterval", "60");
        sensorDevice.getValues().put("eventCollectionInterval", "30");
        sensorDevice.getValues().put("maxEventsPerQuery", "100");
        sensorDevice.getValues().put("forceSubscription", Boolean.TRUE.toString());

        // All four severity boxes start checked, so validate's rule of at least one severity holds
        // for a freshly defaulted form.
        sensorDevice.getValues().put("severityFilterInformational", Boolean.TRUE.toString());
        sensorDevice.getValues().put("severityFilterLow", Boolean.TRUE.toString());
        sensorDevice.getValues().put("severityFilterMed", Boolean.TRUE.toString());
        sensorDevice.getValues().put("severityFilterHigh", Boolean.TRUE.toString());

        sensorDevice.getValues().put("eventCollectionMaximumWait", "30");
    }

    /**
     * Blank out all the fields for this group.
     *
     * @param sensorDevice the sensor device
     */
    private void blankFields(SensorDeviceForm sensorDevice) {
        // One key is written per param name, 18 in all, including the LABEL and confirmPassword
        // entries.
        for (Param param : getParams()) {
            sensorDevice.getValues().put(param.paramName, "");
        }
    }

    /**
     * Validate the input.
     *
     * @param sensorDevice the sensor device
     * @throws Exception if something goes wrong
     */
    public void validate(SensorDeviceForm sensorDevice) throws Exception {
        // Every error found below is recorded through this session context under its numeric code.
        ISessionContext session = sensorDevice.getSessionContext();
        String url = sensorDevice.getString("url");
        // Because of the short-circuit, the length check runs only when the emptiness check
        // returns true, and the URL format check (code 27200) runs only when both size checks
        // pass. Both size checks share code 27205.
        if (ValidatorUtils.validateStringNotEmpty(url, 27205, "URL must not be empty and must not exceed 255 characters", session)
                && ValidatorUtils.validateStringMaxLength(url, 255, 27205, "URL must not be empty and must not exceed 255 characters", session)) {
            ValidatorUtils.validateUrl(url, 27200, "URL must be a valid URL beginning with http:// or https://", session);
        }

        String username = sensorDevice.getString("username");
        // Same pattern as the URL: the 255-character limit is checked only for a non-empty
        // username, and both failures use code 27201.
        if (ValidatorUtils.validateStringNotEmpty(username, 27201, "Username must not be empty and not exceed 255 characters", session)) {
            ValidatorUtils.validateStringMaxLength(username, 255, 27201, "Username must not be empty and not exceed 255 characters", session);
        }

        String password = sensorDevice.getString("password");
        // Passwords are limited to 100 characters rather than 255; both failures use code 27202.
        if (ValidatorUtils.validateStringNotEmpty(password, 27202, "Password must not be empty and not exceed 100 characters", session)) {
            ValidatorUtils.validateStringMaxLength(password, 100, 27202, "Password must not be empty and not exceed 100 characters", session);
        }

        String confirmPassword = sensorDevice.getString("confirmPassword");
        // The match check is skipped when password is null. For example, password "abc" with
        // confirmPassword null gives equals false and raises error 27208, while two empty strings
        // pass here because the empty password was already flagged above.
        if (password != null && !password.equals(confirmPassword)) {
            session.createErrorMessage(27208, "Confirm Password must match Password exactly.");
        }

        int eventPerQuery = 0;
        try {
            // parseInt throws on null, empty, non-numeric or out-of-int-range text, and the catch
            // reports the same code 27203. So "abc" and "5" produce the same message. The range is
            // inclusive: 10 and 500 pass, while 9 and 501 fail.
            eventPerQuery = Integer.parseInt(sensorDevice.getString("maxEventsPerQuery"));
            if (eventPerQuery < 10 || eventPerQuery > 500) {
                session.createErrorMessage(27203, "Events/Query must be an integer between 10-500");
            }
        } catch (Exception e) {
            session.createErrorMessage(27203, "Events/Query must be an integer between 10-500");
        }

        String forceSubscription = sensorDevice.getString("forceSubscription");
        // A missing or empty forceSubscription value is stored as "false" so the form always
        // carries an explicit value. No error is raised for it.
        if (forceSubscription == null || "".equals(forceSubscription)) {
            sensorDevice.setValue("forceSubscription", Boolean.FALSE.toString());
        }

        String informational = sensorDevice.getString("severityFilterInformational");
        // Each severity flag starts true and drops to false only when its field is null or empty,
        // in which case the field is also rewritten to "false". The four flags feed the combined
        // check below.
        boolean binf = true;
        if (informational == null || "".equals(informational)) {
            sensorDevice.setValue("severityFilterInformational", Boolean.FALSE.toString());
            binf = false;
        }
        String low = sensorDevice.getString("severityFilterLow");
        boolean blow = true;
        if (low == null || "".equals(low)) {
            sensorDevice.setValue("severityFilterLow", Boolean.FALSE.toString());
            blow = false;
        }
        String medium = sensorDevice.getString("severityFilterMed");
        boolean bmed = true;
        if (medium == null || "".equals(medium)) {
            sensorDevice.setValue("severityFilterMed", Boolean.FALSE.toString());
            bmed = false;
        }
        String high = sensorDevice.getString("severityFilterHigh");
        boolean bhigh = true;
        if (high == null || "".equals(high)) {
            sensorDevice.setValue("severityFilterHigh", Boolean.FALSE.toString());
            bhigh = false;
        }
        // Error 27204 fires only when all four severity fields were empty. For example, checking
        // only High leaves bhigh true and passes.
        if (!binf && !blow && !bmed && !bhigh) {
            session.createErrorMessage(27204, "Severity Filter must have at least one filter checked(Informational/Low/Medium/High)");
        }

        String alerts = sensorDevice.getString("eventTypeAlerts");
        // The event type boxes follow the same rewrite-and-flag pattern as the severity boxes
        // above.
        boolean balerts = true;
        if (alerts == null || "".equals(alerts)) {
            sensorDevice.setValue("eventTypeAlerts", Boolean.FALSE.toString());
            balerts = false;
        }
        String status = sensorDevice.getString("eventTypeStatus");
        boolean bstatus = true;
        if (status == null || "".equals(status)) {
            sensorDevice.setValue("eventTypeStatus", Boolean.FALSE.toString());
            bstatus = false;
        }
        String errors = sensorDevice.getString("eventTypeError");
        boolean berrors = true;
        if (errors == null || "".equals(errors)) {
            sensorDevice.setValue("eventTypeError", Boolean.FALSE.toString());
            berrors = false;
        }
        // Error 27212 fires only when alerts, status and errors were all empty. Any single checked
        // type is enough to pass.
        if (!balerts && !bstatus && !berrors) {
            session.createErrorMessage(27212, "Event Filter must have at least one checked (Alerts/Status/Errors)");
        }

        int eventCollectionInterval = 0;
        try {
            // A missing or non-numeric interval lands in the catch and reports code 27209, the
            // same as an out-of-range number.
            eventCollectionInterval = Integer.parseInt(sensorDevice.getString("eventCollectionInterval"));
            // The accepted range is 1 to 10000 inclusive. For example, 1 and 10000 pass, while 0
            // and 10001 raise 27209.
            if (eventCollectionInterval < 1 || eventCollectionInterval > 10000) {
                session.createErrorMessage(27209, "Event Collection Interval must be greater than 1, and less than 10000");
            }
        } catch (Exception e) {
            session.createErrorMessage(27209, "Event Collection Interval must be greater than 1, and less than 10000");
        }

        int connectionRetryOnFailure = 0;
        try {
            // Parsing failures and out-of-range values both report code 27210.
            connectionRetryOnFailure = Integer.parseInt(sensorDevice.getString("connectionRetryOnFailInterval"));
            // The inclusive range of 1 to 10000 is the same one used for the collection interval;
            // the default of 60 passes.
            if (connectionRetryOnFailure < 1 || connectionRetryOnFailure > 10000) {
                session.createErrorMessage(27210, "Connection Retry On Failure must be greater than 1, and less than 10000");
            }
        } catch (Exception e) {
            session.createErrorMessage(27210, "Connection Retry On Failure must be greater than 1, and less than 10000");
        }

        int maximumWaitToBlockForEvents = 0;
        try {
            // Parsing failures and out-of-range values both report code 27211.
            maximumWaitToBlockForEvents = Integer.parseInt(sensorDevice.getString("eventCollectionMaximumWait"));
            // The upper limit of 30 is much tighter than the other intervals. For example, 30
            // passes but 31 raises 27211.
            if (maximumWaitToBlockForEvents < 1 || maximumWaitToBlockForEvents > 30) {
                session.createErrorMessage(27211, "Maximum Wait to Block For Events must be between 1 and 30.");
            }
        } catch (Exception e) {
            session.createErrorMessage(27211, "Maximum Wait to Block For Events must be between 1 and 30.");
        }

    }

}
