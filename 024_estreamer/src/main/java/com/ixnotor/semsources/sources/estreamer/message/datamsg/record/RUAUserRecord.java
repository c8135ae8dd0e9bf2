/*
 * Parses a user record directly on DataMessageRecordBase. After the base fields it reads, in this
 * stream order, two unsigned 32-bit values, a user id and a protocol id, and then a string through
 * the base's readRawString. collectParameters publishes the two ids as references to USER_METADATA
 * and RNA_NETWORK_PROTOCOL_METADATA records rather than as plain numbers, and publishes the name
 * as a string.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class RUAUserRecord extends DataMessageRecordBase {

	/**
	 * Stored as long, which holds the full unsigned 32-bit range up to 4294967295 that a Java int
	 * cannot.
	 */
	private long userId;
	private long protocol;
	private String userName;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.RUA_USER_RECORD;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		userId = cursor.readUnsignedInt();
		protocol = cursor.readUnsignedInt();
		userName = readRawString(cursor);


		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		// Each id is passed with the record type it points to, so the parameter map can treat it
		// as a link to that kind of record.
		parameters.addReference("user", userId, DataMessageRecordType.USER_METADATA);
		parameters.addReference("protocol", protocol, DataMessageRecordType.RNA_NETWORK_PROTOCOL_METADATA);

		parameters.addString("userName", userName);

	}

	public long getUserId() {
		return userId;
	}

	public long getProtocol() {
		return protocol;
	}

	public String getUserName() {
		return userName;
	}
}
