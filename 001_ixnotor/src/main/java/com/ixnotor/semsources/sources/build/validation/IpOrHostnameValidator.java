/*
 * Rejects a value that looks like a dotted address ending in a digit but fails IP validation, or
 * any value that fails hostname validation. Either way, the error message is recorded.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.core.ui.util.ValidatorUtils;

public class IpOrHostnameValidator implements IValidator {

    public boolean validate(ValidationContainer validation) throws Exception {
        if ((ValidatorUtils.isDottedWithDigitAtTheEnd(validation.getValue()) && !ValidatorUtils.validateIP(validation.getValue())) ||
                !ValidatorUtils.validateHostname(validation.getValue())) {
            validation.getSensorDeviceForm().getSessionContext().createErrorMessage(validation.getErrorCode(), validation.getErrorMessage());
            return false;
        }

        return true;
    }

}
