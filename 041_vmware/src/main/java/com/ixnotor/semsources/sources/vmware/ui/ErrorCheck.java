/*
 * Pairs one validation kind with its string parameter, such as a length, a bound or a list that
 * getErrorString puts into its message.
 */
package com.ixnotor.semsources.sources.vmware.ui;

public class ErrorCheck {
	
	private ErrorCheckType type;
	private String parameter;
	
	
	public ErrorCheckType getType() {
		return type;
	}
	public void setType(ErrorCheckType type) {
		this.type = type;
	}
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	
	public ErrorCheck(ErrorCheckType type, String parameter){
		this.type = type;
		this.parameter = parameter; 
	}
	@Override
	public String toString() {
		return "ErrorCheck [type=" + type + ", parameter=" + parameter + "]";
	}
}
