package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.semsources.sources.build.gen.ArgumentType;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlValidator implements IValidator {

    private static final Pattern URL_PATTERN = Pattern.compile("^(.*?)://.*$");
    private static final String ALLOWED_PROTOCOL = "allowed-protocol";

    public boolean validate(ValidationContainer validation) throws Exception {
        Matcher m = URL_PATTERN.matcher(validation.getValue());

        if (!m.matches()) {
            validation.getSensorDeviceForm().getSessionContext().createErrorMessage(validation.getErrorCode(), validation.getErrorMessage());
            return false;
        }

        Set<String> allowedProtocols = getAllowedProtocols(validation.getValidator());

        if (!allowedProtocols.isEmpty()) {
            String configuredProtocol = m.group(1);
            // The comparison is exact and case-sensitive, so "HTTP" fails when only "http" is
            // allowed.
            boolean isAllowed = allowedProtocols.contains(configuredProtocol);

            if (!isAllowed) {
                validation.getSensorDeviceForm().getSessionContext().createErrorMessage(validation.getErrorCode(), validation.getErrorMessage());
                return false;
            }
        }

        return true;
    }

    private Set<String> getAllowedProtocols(ValidatorType validation) throws Exception {
        // A HashSet collapses duplicate allowed-protocol arguments.
        Set<String> fields = new HashSet<String>();
        try {
            for (ArgumentType arg : (List<ArgumentType>) validation.getArgumentList()) {
                if (!arg.getName().equals(ALLOWED_PROTOCOL)) {
                    throw new Exception("all args should match name=\"allowed-protocol\"");
                }

                fields.add(arg.getValue());
            }

            return fields;
        } catch (Exception e) {
            throw new Exception("unable to determine allowed-protocol", e);
        }
    }

}
