/*
 * Delegates the emptiness check of the form value to ValidatorUtils.validateStringNotEmpty,
 * passing the error code, message and session context so the utility can report a failure.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.core.ui.util.ValidatorUtils;

/**
 * checks that the value is not empty, using the Q1common ValidatorUtils
 */
public class NotEmptyValidator implements IValidator {

    public boolean validate(ValidationContainer validation) throws Exception {

        return ValidatorUtils.validateStringNotEmpty(validation.getValue(),
                                                     validation.getErrorCode(),
                                                     validation.getErrorMessage(),
                                                     validation.getSensorDeviceForm().getSessionContext());
    }

}
