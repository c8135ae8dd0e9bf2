/*
 * Same pattern as the standard delegate, but its override returns the path of the custom
 * configuration XML.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.windowseventlog;

import com.ixnotor.sem.ui.semservices.sensorDevice.AbstractConfigDelegate;

public class WindowsEventLogCustomConfigDelegate extends AbstractConfigDelegate {

    @Override
    protected String getConfigurationFilename() {
        // Each call returns this same literal, so moving or renaming the XML requires editing this
        // string.
        return "com/ixnotor/sem/ui/semservices/sensorDevice/windowseventlog/windowseventlogcustom.properties-config.xml";
    }
}
