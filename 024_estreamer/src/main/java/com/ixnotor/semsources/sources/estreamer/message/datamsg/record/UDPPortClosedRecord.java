/*
 * Parses a record carrying one unsigned 16-bit port after the parent RNADataMessageRecord fields.
 * read stores it as an int, and collectParameters publishes it as the integer parameter port
 * following the parent's parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class UDPPortClosedRecord extends RNADataMessageRecord {

	private int port;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.UDP_PORT_CLOSED;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		// The port comes after the parent's fields in the stream, so the parent read must run
		// first or the port would be taken from the parent's bytes.
		super.read(cursor);

		port = (int) cursor.readUnsignedShort();

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		parameters.addInteger("port", port);
	}

	public int getPort() {
		return port;
	}

}
