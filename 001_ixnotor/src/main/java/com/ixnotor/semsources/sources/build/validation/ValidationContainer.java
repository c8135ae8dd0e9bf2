package com.ixnotor.semsources.sources.build.validation;

import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.semsources.sources.build.gen.ValidatorType;

/**
 * What one validator gets: the field's value, the form it came from, the error code and message of
 * the validation-error entry, and the validator definition with its arguments.
 */
public class ValidationContainer {

    private String value;
    private SensorDeviceForm sensorDeviceForm;
    private int errorCode;
    private String errorMessage;
    private ValidatorType validator;

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public SensorDeviceForm getSensorDeviceForm() { return sensorDeviceForm; }

    public void setSensorDeviceForm(SensorDeviceForm sensorDeviceForm) { this.sensorDeviceForm = sensorDeviceForm; }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getErrorMessage() { return errorMessage; }

    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    public ValidatorType getValidator() { return validator; }

    public void setValidator(ValidatorType validator) { this.validator = validator; }
}
