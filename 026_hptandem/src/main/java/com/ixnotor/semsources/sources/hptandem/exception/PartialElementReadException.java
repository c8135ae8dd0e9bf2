package com.ixnotor.semsources.sources.hptandem.exception;

import java.io.IOException;

/**
 * This exception will be thrown if not all bytes could be read
 * from the stream.
 */
public class PartialElementReadException extends IOException {
	/**
	 * Kept constant so serialized instances stay compatible when this class changes.
	 */
	private static final long serialVersionUID = 179566597350590469L;
}
