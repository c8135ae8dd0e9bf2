package com.ixnotor.semsources.sources.hptandem.exception;

import java.io.IOException;

/**
 * This exception will be thrown if the RecordProvider has no data to
 * provide.
 */
public class NoRecordAvailableException extends IOException {
	/**
	 * Kept constant so serialized instances stay compatible when this class changes.
	 */
	private static final long serialVersionUID = 3998899929216518657L;
}
