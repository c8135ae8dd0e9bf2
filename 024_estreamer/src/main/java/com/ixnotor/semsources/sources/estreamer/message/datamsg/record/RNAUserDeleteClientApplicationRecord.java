/*
 * Reads a record whose payload, after the parent RNADataMessageRecord fields, is one data block of
 * deleted client applications. RNADataBlockFactory builds that block from the same cursor. The
 * block is exposed through a getter and, in collectParameters, as the child element
 * deletedApplications. The field is null until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class RNAUserDeleteClientApplicationRecord extends RNADataMessageRecord {

	private IRNADataBlock deletedApplications = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.RNA_USER_DELETE_CLIENT_APPLICATION;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		// The parent's fields come first in the stream, so they must be consumed before the
		// factory reads; reversing these calls would parse the block from the parent's bytes.
		super.read(cursor);

		deletedApplications = RNADataBlockFactory.createDataBlock(cursor);

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		parameters.addChildElement("deletedApplications", deletedApplications);
	}

	public IRNADataBlock getDeletedApplications() {
		return deletedApplications;
	}
}
