/*
 * Checks a value as an integer between bounds read from the validator arguments, and delegates
 * both the check and error reporting to ValidatorUtils.validateInteger. The argument order is
 * fixed: position 0 must be min-value and position 1 max-value, and both are parsed with
 * Integer.parseInt.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.semsources.sources.build.gen.ArgumentType;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;

public class IntegerValidator implements IValidator {

    private static final String MAX_VALUE = "max-value";
    private static final String MIN_VALUE = "min-value";

    public boolean validate(ValidationContainer validation) throws Exception {
        // Max is read before min, so a config with both arguments wrong reports max-value first.
        int max = getMaxValue(validation.getValidator());
        int min = getMinValue(validation.getValidator());

        return ValidatorUtils.validateInteger(validation.getValue(),
                                              min,
                                              max,
                                              validation.getErrorCode(),
                                              validation.getErrorMessage(),
                                              validation.getSensorDeviceForm().getSessionContext());
    }

    private int getMaxValue(ValidatorType validation) throws Exception {
        try {
            ArgumentType arg = (ArgumentType) validation.getArgumentList().get(1);

            if (!arg.getName().equals(MAX_VALUE)) {
                throw new Exception("arg(1) should match name=\"max-value\"");
            }

            String lengthString = arg.getValue();
            // Non-numeric text such as "10a" makes parseInt throw NumberFormatException, which the
            // catch below wraps as "unable to determine max-value".
            return Integer.parseInt(lengthString);
        } catch (Exception e) {
            throw new Exception("unable to determine max-value", e);
        }
    }

    private int getMinValue(ValidatorType validation) throws Exception {
        try {
            // A list with fewer than two arguments already fails in getMaxValue, because max is
            // resolved first.
            ArgumentType arg = (ArgumentType) validation.getArgumentList().get(0);

            if (!arg.getName().equals(MIN_VALUE)) {
                throw new Exception("arg(0) should match name=\"min-value\"");
            }

            String lengthString = arg.getValue();
            return Integer.parseInt(lengthString);
        } catch (Exception e) {
            throw new Exception("unable to determine min-value", e);
        }
    }

}
