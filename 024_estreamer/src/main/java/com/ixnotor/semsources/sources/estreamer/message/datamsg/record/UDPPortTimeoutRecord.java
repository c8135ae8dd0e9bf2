/*
 * Parses a record that adds one unsigned 16-bit port to the parent RNADataMessageRecord fields.
 * The port is returned by the getter and published as the integer parameter port in
 * collectParameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class UDPPortTimeoutRecord extends RNADataMessageRecord {

	/**
	 * Stays 0 until read runs, since int fields default to zero, so an unread record and a port of
	 * 0 look the same.
	 */
	private int port;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.UDP_PORT_TIMEOUT;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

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
