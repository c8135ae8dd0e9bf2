/*
 * Reads a record whose only own payload is one data block of deleted protocols. The block follows
 * the parent RNADataMessageRecord fields and is built by RNADataBlockFactory from the shared
 * cursor. The record returns the number of bytes it consumed and publishes the block under
 * deletedProtocols after the parent's parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class RNAUserDeleteProtocolRecord extends RNADataMessageRecord {

	private IRNADataBlock deletedProtocols = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.RNA_USER_DELETE_PROTOCOL;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		deletedProtocols = RNADataBlockFactory.createDataBlock(cursor);

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		// Parent parameters go in first, then the deletedProtocols child; if read never ran, the
		// child passed here is null.
		super.collectParameters(parameters);

		parameters.addChildElement("deletedProtocols", deletedProtocols);
	}

	public IRNADataBlock getDeletedProtocols() {
		return deletedProtocols;
	}
}
