/*
 * Checks a value's length against a limit taken from the first validator argument, which must be
 * named max-length, and hands the check and error reporting to
 * ValidatorUtils.validateStringMaxLength.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.semsources.sources.build.gen.ArgumentType;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;

public class MaxLengthValidator implements IValidator {

    private static final String MAX_LENGTH = "max-length";

    public boolean validate(ValidationContainer validation) throws Exception {
        int max = getMaxLengthValue(validation.getValidator());

        return ValidatorUtils.validateStringMaxLength(validation.getValue(),
                                                      max,
                                                      validation.getErrorCode(),
                                                      validation.getErrorMessage(),
                                                      validation.getSensorDeviceForm().getSessionContext());
    }

    private int getMaxLengthValue(ValidatorType validation) throws Exception {
        try {
            // Any problem with the argument is rethrown below as "unable to determine max-length":
            // a missing entry, a wrong name, or non-integer text like "abc". validate then fails
            // with an exception rather than a false result.
            ArgumentType arg = (ArgumentType) validation.getArgumentList().get(0);

            if (!arg.getName().equals(MAX_LENGTH)) {
                throw new Exception("arg(0) should match name=\"max-length\"");
            }

            String lengthString = arg.getValue();
            return Integer.parseInt(lengthString);
        } catch (Exception e) {
            throw new Exception("unable to determine max-length", e);
        }
    }

}
