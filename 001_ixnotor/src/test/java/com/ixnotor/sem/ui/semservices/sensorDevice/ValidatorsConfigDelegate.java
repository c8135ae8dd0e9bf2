package com.ixnotor.sem.ui.semservices.sensorDevice;

/** A form over the test resource validators.properties-config.xml, which reaches every validator. */
public class ValidatorsConfigDelegate extends AbstractConfigDelegate {
    protected String getConfigurationFilename() {
        return "validators.properties-config.xml";
    }
}
