/*
 * Parses a record that carries only an unsigned 16-bit port after the parent RNADataMessageRecord
 * fields. read stores the port as an int, and collectParameters publishes it as the integer
 * parameter port after the parent's parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class TCPPortClosedRecord extends RNADataMessageRecord {

	private int port;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.TCP_PORT_CLOSED;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		// An unsigned 16-bit value runs from 0 to 65535, so the int cast keeps it unchanged; for
		// example, 65535 stays 65535.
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
