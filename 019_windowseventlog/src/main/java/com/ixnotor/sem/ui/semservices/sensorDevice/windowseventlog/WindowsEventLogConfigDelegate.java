/*
 * Gives AbstractConfigDelegate a fixed resource path for its configuration XML through the
 * getConfigurationFilename override.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.windowseventlog;

import com.ixnotor.sem.ui.semservices.sensorDevice.AbstractConfigDelegate;

public class WindowsEventLogConfigDelegate extends AbstractConfigDelegate {

    @Override
    protected String getConfigurationFilename() {
        // A constant slash-separated package path; it differs from the custom delegate's only in
        // the file name.
        return "com/ixnotor/sem/ui/semservices/sensorDevice/windowseventlog/windowseventlog.properties-config.xml";
    }
}
