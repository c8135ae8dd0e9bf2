/*
 * Checks that at least one of several boolean form fields holds "true", compared
 * case-insensitively. The field names come from the validator's arguments, every one of which must
 * be named field-to-check. validate stops at the first checked field; otherwise it records the
 * configured error in the session context and returns false.
 */
package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.semsources.sources.build.gen.ArgumentType;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;

import java.util.ArrayList;
import java.util.List;

public class AtLeastOneCheckboxValidator implements IValidator {

    private static final String FIELD_TO_CHECK = "field-to-check";

    public boolean validate(ValidationContainer validation) throws Exception {
        List<String> fieldsToCheck = getFieldList(validation.getValidator());

        boolean allUnchecked = true;
        for (String fieldName : fieldsToCheck) {
            String value = validation.getSensorDeviceForm().getString(fieldName);
            // Only "true" in any letter case counts as checked: "TRUE" passes, while "yes" or "1"
            // counts as unchecked.
            boolean isChecked = value.equalsIgnoreCase(Boolean.TRUE.toString());

            if (isChecked) {
                allUnchecked = false;
                break;
            }
        }

        // An empty argument list also ends here, since the loop never runs and allUnchecked stays
        // true.
        if (allUnchecked) {
            validation.getSensorDeviceForm().getSessionContext().createErrorMessage(validation.getErrorCode(), validation.getErrorMessage());
            return false;
        }

        return true;
    }

    private List<String> getFieldList(ValidatorType validation) throws Exception {
        List<String> fields = new ArrayList<String>();
        try {
            for (ArgumentType arg : (List<ArgumentType>) validation.getArgumentList()) {
                if (!arg.getName().equals(FIELD_TO_CHECK)) {
                    throw new Exception("all args should match name=\"field-to-check\"");
                }

                fields.add(arg.getValue());
            }

            return fields;
        } catch (Exception e) {
            // Any failure, including the name mismatch above, is rethrown as one exception with
            // the cause attached.
            throw new Exception("unable to determine field-to-check", e);
        }
    }

}
