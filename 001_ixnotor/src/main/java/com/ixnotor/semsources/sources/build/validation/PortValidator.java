/*
 * Delegates the port check of the form value to ValidatorUtils.validatePort, along with the error
 * code, message and session context for reporting.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.core.ui.util.ValidatorUtils;

public class PortValidator implements IValidator {

    public boolean validate(ValidationContainer validation) throws Exception {

        return ValidatorUtils.validatePort(validation.getValue(),
                                           validation.getErrorCode(),
                                           validation.getErrorMessage(),
                                           validation.getSensorDeviceForm().getSessionContext());
    }

}
