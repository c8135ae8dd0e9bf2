/*
 * Parses a record whose own payload is one data block of client applications following the parent
 * RNADataMessageRecord fields. read consumes the parent part, then has RNADataBlockFactory build
 * the block from the same cursor. collectParameters exports the block as the child element
 * clientApplications after the parent's parameters. The getter returns null until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class UserAddClientApplicationRecord extends RNADataMessageRecord {

	private IRNADataBlock clientApplications = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.USER_ADD_CLIENT_APPLICATION;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		clientApplications = RNADataBlockFactory.createDataBlock(cursor);

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		// If read has not run, this passes a null child to the parameter map.
		parameters.addChildElement("clientApplications", clientApplications);
	}

	public IRNADataBlock getClientApplications() {
		return clientApplications;
	}
}
