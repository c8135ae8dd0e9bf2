/*
 * Holds four severity flags and turns the enabled ones into a plus-joined list of lowercase
 * severity names for a request URL. The flags are filled from a string map by set, or one at a
 * time through the want methods, and construct reads them in the fixed order informational, low,
 * medium, high.
 */
package com.ixnotor.semsources.sources.SDEE.extension.common;

import java.util.Map;

/**
 * Provide information for filtering based on severity of the offense in the event
 */
public class SeverityFilter implements ISeverityFilter {
    
    public boolean wantInformational = false;
    public boolean wantLow           = false;
    public boolean wantMedium        = false;
    public boolean wantHigh          = false;

    public SeverityFilter() {
    }
    
    public SeverityFilter(Map<String, String> parameters) {
        set(parameters);
    }
    
    /**
     * Set the parameters with the appropriate keys
     */
    public void set(Map<String, String> parameters) {
        // Each absent key resets its flag to false, so set replaces all four flags rather than
        // merging; Boolean.parseBoolean yields true only for a case-insensitive true, so values
        // such as yes or 1 count as false.
        if(parameters.containsKey("severityFilterInformational")) {
            wantInformational(Boolean.parseBoolean(parameters.get("severityFilterInformational")));
        } else {
            wantInformational(false);
        }
        if(parameters.containsKey("severityFilterLow")) {
            wantLow(Boolean.parseBoolean(parameters.get("severityFilterLow")));
        } else {
            wantLow(false);
        }
        // The medium flag is read from the key severityFilterMed, not severityFilterMedium.
        if(parameters.containsKey("severityFilterMed")) {
            wantMedium(Boolean.parseBoolean(parameters.get("severityFilterMed")));
        } else {
            wantMedium(false);
        }
        if(parameters.containsKey("severityFilterHigh")) {
            wantHigh(Boolean.parseBoolean(parameters.get("severityFilterHigh")));
        } else {
            wantHigh(false);
        }
    }

    public void wantInformational(boolean want) {
        wantInformational = want;
    }
    public void wantLow(boolean want) {
        wantLow = want;
    }
    public void wantMedium(boolean want) {
        wantMedium = want;
    }
    public void wantHigh(boolean want) {
        wantHigh = want;
    }

    /**
     * Constructs the severity filter string as a plus delimited string (without spaces) of included severities
     */
    public String construct() {
        // Each chosen name is appended with a trailing plus, and the last plus is trimmed
        // afterwards: informational and high give informational+high. With no flags set the result
        // is an empty string, and the length check keeps setLength from going below zero.
        StringBuffer result = new StringBuffer();
        if (wantInformational) {
            result.append("informational+");
        }
        if (wantLow) {
            result.append("low+");
        }
        if (wantMedium) {
            result.append("medium+");
        }
        if (wantHigh) {
            result.append("high+");
        }
        if (result.length() > 0) {
            result.setLength(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Delegates to construct, so printing the filter shows the same plus-joined string.
     */
    public String toString() {
        return construct();
    }
}
