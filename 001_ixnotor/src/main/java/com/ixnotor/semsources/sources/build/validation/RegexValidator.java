/*
 * Checks that the value passes ValidatorUtils.validateRegularExpression. On failure, it records
 * the configured error in the session context itself and returns false.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.core.ui.util.ValidatorUtils;

public class RegexValidator implements IValidator {

    public boolean validate(ValidationContainer validation) throws Exception {
        if (!ValidatorUtils.validateRegularExpression(validation.getValue())) {
            validation.getSensorDeviceForm().getSessionContext().createErrorMessage(validation.getErrorCode(), validation.getErrorMessage());
            return false;
        }

        return true;
    }

}
