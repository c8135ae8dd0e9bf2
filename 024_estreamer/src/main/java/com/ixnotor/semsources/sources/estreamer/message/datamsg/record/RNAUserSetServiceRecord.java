/*
 * Parses a record that carries, after the parent RNADataMessageRecord fields, one nested data
 * block stored as userProductInformation. The block is produced by RNADataBlockFactory from the
 * cursor right after the parent's read. collectParameters adds it as a child element following the
 * parent's parameters. The getter returns null before read.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class RNAUserSetServiceRecord extends RNADataMessageRecord {

	private IRNADataBlock userProductInformation = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.RNA_USER_SET_SERVICE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		userProductInformation = RNADataBlockFactory.createDataBlock(cursor);

		// The difference of the cursor's running totals gives the bytes consumed by this record,
		// parent part included; for example, 500 before and 540 after yields 40.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		parameters.addChildElement("userProductInformation", userProductInformation);
	}

	public IRNADataBlock getUserProductInformation() {
		return userProductInformation;
	}
}
