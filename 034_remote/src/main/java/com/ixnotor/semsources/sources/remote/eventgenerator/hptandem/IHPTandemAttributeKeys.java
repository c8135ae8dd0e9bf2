package com.ixnotor.semsources.sources.remote.eventgenerator.hptandem;

import com.ixnotor.semsources.sources.remote.IStateAttributeKeys;

public interface IHPTandemAttributeKeys extends IStateAttributeKeys {
	/**
	 * The key for the last record processed of the current audit file
	 */
	String STATE_ATTRIB_LAST_RECORD_PROCESSED = "lastRecordProcessed";
}
