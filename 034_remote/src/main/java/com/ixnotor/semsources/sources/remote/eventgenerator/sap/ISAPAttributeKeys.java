package com.ixnotor.semsources.sources.remote.eventgenerator.sap;

import com.ixnotor.semsources.sources.remote.IStateAttributeKeys;

/**
 * This interface exposes well-known SSAdapter attribute keys specific to SAP auditing
 */
public interface ISAPAttributeKeys extends IStateAttributeKeys {
	/**
	 * Number of fixed-length records already consumed in the current file; startStream multiplies
	 * it by SAPRecord.RECORD_LENGTH to find the byte offset to resume from.
	 */
	public static final String STATE_ATTRIB_SKIP_RECORDS = "skipRecords";
}
