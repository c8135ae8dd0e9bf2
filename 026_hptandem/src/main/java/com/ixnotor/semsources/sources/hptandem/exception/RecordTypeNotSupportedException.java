package com.ixnotor.semsources.sources.hptandem.exception;

import java.io.IOException;

/**
 * This class implements an exception which will be thrown
 * whenever a type has been read from the stream that has
 * no mapping in the ITypeIdHelper interface.
 *
 */
public class RecordTypeNotSupportedException extends IOException {

	private static final long serialVersionUID = 8928534376777882644L;

	/**
	 * The raw type number read from the stream, kept so callers can report which type lacked a
	 * mapping.
	 */
	private int recordType;
	
	public RecordTypeNotSupportedException(int unsupportedRecordType) {
		this.recordType = unsupportedRecordType;
	}
	
	public int getRecordType() {
		return this.recordType;
	}
	
}
