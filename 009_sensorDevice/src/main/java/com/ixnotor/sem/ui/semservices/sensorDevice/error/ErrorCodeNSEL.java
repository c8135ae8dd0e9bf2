package com.ixnotor.sem.ui.semservices.sensorDevice.error;

/**
 * NSEL Sensor Device configuration form error codes.
 */
public final class ErrorCodeNSEL {

    /**
     * Collector port invalid.
     */
    public static final short PC_NSEL_PORT = 29511;

}
