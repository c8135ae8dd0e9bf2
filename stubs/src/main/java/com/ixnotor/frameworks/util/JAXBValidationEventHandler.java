/* Stand-in for the host platform: the JAXB event handler that keeps the first error it is told of. */
package com.ixnotor.frameworks.util;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

public class JAXBValidationEventHandler implements ValidationEventHandler {

    private String error;

    /** Keeps the first error or fatal error and stops there; warnings go on. */
    public boolean handleEvent(ValidationEvent event) {
        if (event.getSeverity() == ValidationEvent.WARNING) return true;
        if (error == null) {
            error = event.getMessage() + (event.getLocator() == null || event.getLocator().getLineNumber() < 0 ? ""
                    : " (line " + event.getLocator().getLineNumber() + ")");
        }
        return false;
    }

    public String getError() {
        return error;
    }
}
