package com.ixnotor.semsources.sources.nsel.fields;

public enum EventKeyEnum {    

	IGNORE,
	FLOW_CREATED,
	FLOW_DELETED,
	FLOW_DENIED;
	
	/*
	 * Ids outside the known events fall back to UNKNOWN_EVENT.
	 */
	public static String getEvent(int id){
		try{
			return values()[id].name();
		}catch(Exception e){
			return "UNKNOWN_EVENT";	
		}
	}
}
