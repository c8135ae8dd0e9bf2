/*
 * Holds one UI configuration field and its validation checks, filled through the constructor or
 * the setters. getType and getParamType both return the same stored type. getErrorString builds a
 * message from the check list.
 */
package com.ixnotor.semsources.sources.vmware.ui;

import com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate;

import java.util.Arrays;

public class UIParamFields implements IParamField {

	private String name;
	private String displayName;
	private String defaultValue;
	private short errorCode;
	private ErrorCheck[] errorChecks;
	private IProtocolConfigDelegate.Param.ParamType type;
	
	/**
	 * errorCode is narrowed to short, so values outside -32768..32767 wrap; 40000 is stored as
	 * -25536. The checks array is stored as passed.
	 */
	public UIParamFields(String fieldName, String displayName, String defaultValue, int errorCode, ErrorCheck[] extraErrorChecks, IProtocolConfigDelegate.Param.ParamType type){
		this.name = fieldName;
		this.displayName = displayName;
		this.defaultValue = defaultValue;
		this.errorCode = (short)errorCode;
		this.errorChecks = extraErrorChecks;
		this.type = type;
	}
	
	@Override
	public String toString() {
		return "UIParamFields [name=" + name +  "displayName=" + displayName + ", " 
				+ "defaultValue=" + defaultValue + ", " + "errorCode=" + errorCode + ", " 
				+ "errorChecks=" + Arrays.toString(errorChecks) + " type:"+ type  + "]";
	}
	
	public void setName(String fieldName) {
		this.name = fieldName;
	}
	public String getName() {
		return name;
	}
	public IProtocolConfigDelegate.Param.ParamType getType() {
		return type;
	}
	public void setType(IProtocolConfigDelegate.Param.ParamType type) {
		this.type = type;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public short getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(short errorCode) {
		this.errorCode = errorCode;
	}
	public ErrorCheck[] getErrorChecks() {
		return errorChecks;
	}
	public void setErrorChecks(ErrorCheck[] extraErrorChecks) {
		this.errorChecks = extraErrorChecks;
	}
	@Override
	public IProtocolConfigDelegate.Param.ParamType getParamType() {
		return type;
	}
	
	/**
	 * Every listed kind returns, so the message comes from the first check in the array and the
	 * others are never read. A check with null type makes the switch throw NullPointerException.
	 * Given a first check of LENGTH_AT_MOST with parameter "8", the result is "must not be empty
	 * and must not be longer then 8 characters".
	 */
	public String getErrorString() {
		ErrorCheck[] errCheck = this.getErrorChecks();
		if (errCheck!=null){
			for(int i = 0; i<errCheck.length;i++){
				switch(errCheck[i].getType()){
					case NOT_EMPTY:
						return "must not be empty";
					case EMPTY:
						return "must be empty";
					case LENGTH_AT_LEAST:
						return "must not be empty and must be longer then " + errCheck[i].getParameter()+" characters";
					case LENGTH_AT_MOST:
						return "must not be empty and must not be longer then " + errCheck[i].getParameter()+" characters";
					case GREATER_THEN:
						return "must not be empty and must must be greater then " + errCheck[i].getParameter();
					case LESS_THEN:
						return "must not be empty and must must be less then " + errCheck[i].getParameter();
				    case IS_IN:
						return "must not be empty and fieldvalue was not found in " + errCheck[i].getParameter();
					case IS_IP:
						return "must be a valid IP";
					default:
						// do nothing
				}
			}
		}
		// Reached only when the check array is null or empty.
		return "not found";
	}

}
