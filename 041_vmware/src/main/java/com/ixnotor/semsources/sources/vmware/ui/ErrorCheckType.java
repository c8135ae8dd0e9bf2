/*
 * Validation kinds that UIParamFields.getErrorString turns into user messages.
 */
package com.ixnotor.semsources.sources.vmware.ui;

public enum ErrorCheckType {
	// basic checks
	NOT_EMPTY,
	EMPTY,
	LENGTH_AT_LEAST, 
	LENGTH_AT_MOST,
	GREATER_THEN, 
	LESS_THEN,
	
	IS_IN,
	IS_IP

}
