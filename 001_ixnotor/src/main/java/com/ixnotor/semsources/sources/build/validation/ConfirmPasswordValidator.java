/*
 * Checks that a confirmation value equals the password held in another form field. The name of
 * that field comes from the first validator argument, which must be named password-field-name. On
 * a mismatch, the configured error is recorded in the session context and false is returned.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.semsources.sources.build.gen.ArgumentType;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;

public class ConfirmPasswordValidator implements IValidator {

    private static final String PASSWORD_FIELD_NAME = "password-field-name";

    public boolean validate(ValidationContainer validation) throws Exception {
        String passwordKey = getPasswordFieldKey(validation.getValidator());
        String password = validation.getSensorDeviceForm().getString(passwordKey);
        // A null confirmation value never matches, even when the password field is also null.
        boolean passwordsMatch = validation.getValue() != null && validation.getValue().equals(password);

        if (!passwordsMatch) {
            validation.getSensorDeviceForm().getSessionContext().createErrorMessage(validation.getErrorCode(), validation.getErrorMessage());
            return false;
        }

        return true;
    }

    /**
     * Using the XML validation definition, find the password field key;
     * 
     * 
     * @param validation
     * @return - the key of the field that stores the password, taken from the first validator argument
     * @throws Exception
     */
    private String getPasswordFieldKey(ValidatorType validation) throws Exception {
        try {
            // An empty argument list throws here and is rewrapped below with the common message.
            ArgumentType arg = (ArgumentType) validation.getArgumentList().get(0);

            if (!arg.getName().equals(PASSWORD_FIELD_NAME)) {
                throw new Exception("arg(0) should match name=\"password-field-name\"");
            }

            return arg.getValue();
        } catch (Exception e) {
            throw new Exception("unable to determine password-field-name", e);
        }
    }

}
