/*
 * Accepts one or more non-empty items separated by single commas, such as "a,b,c". Values like
 * "a,,b", ",a", "a," or "" fail and record the configured error.
 */
package com.ixnotor.semsources.sources.build.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommaDelimitedListValidator implements IValidator {

    private static final Pattern COMMA_DELIMITED_LIST = Pattern.compile("^(?:[^,]+)(?:(?:,[^,]+)?)*$");

    public boolean validate(ValidationContainer validation) throws Exception {
        Matcher m = COMMA_DELIMITED_LIST.matcher(validation.getValue());

        if (!m.find()) {
            validation.getSensorDeviceForm().getSessionContext().createErrorMessage(validation.getErrorCode(), validation.getErrorMessage());
            return false;
        }

        return true;
    }

}
