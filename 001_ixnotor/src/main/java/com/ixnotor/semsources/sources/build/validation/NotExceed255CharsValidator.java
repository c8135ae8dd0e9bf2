/*
 * Applies ValidatorUtils.validateStringMaxLength with a fixed limit of 255 instead of a configured
 * argument, so no validator arguments are read. The error code, message and session context pass
 * through for failure reporting.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.core.ui.util.ValidatorUtils;

/**
 * utilises q1common ValidatorUtils, specifying max chars = 255
 */
public class NotExceed255CharsValidator implements IValidator {

    public boolean validate(ValidationContainer validation) throws Exception {

        return ValidatorUtils.validateStringMaxLength(validation.getValue(), 
                                                            255,
                                                            validation.getErrorCode(),
                                                            validation.getErrorMessage(),
                                                            validation.getSensorDeviceForm().getSessionContext());
    }

}
