/*
 * Describes one configuration field shown in the UI: its name, display name, default value,
 * parameter type, error code and validation checks. getErrorString gives the message text for the
 * field's checks.
 */
package com.ixnotor.semsources.sources.vmware.ui;

import com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate;

public interface IParamField {
	public void setName(String fieldName);
	public String getName();
	
	public IProtocolConfigDelegate.Param.ParamType getType();
	public void setType(IProtocolConfigDelegate.Param.ParamType type);
	
	public String getDisplayName();
	public void setDisplayName(String displayName);

	public String getDefaultValue();
	public void setDefaultValue(String defaultValue);

	public short getErrorCode(); 
	public void setErrorCode(short errorCode);
	
	public ErrorCheck[] getErrorChecks(); 
	public void setErrorChecks(ErrorCheck[] extraErrorChecks);
	public IProtocolConfigDelegate.Param.ParamType getParamType();
	
	public String getErrorString();
}
