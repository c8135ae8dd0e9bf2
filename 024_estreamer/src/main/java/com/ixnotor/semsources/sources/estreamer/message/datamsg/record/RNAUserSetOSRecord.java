/*
 * Parses a record that carries, after the parent RNADataMessageRecord fields, one nested data
 * block held as userProductInformation. read consumes the parent part and then lets
 * RNADataBlockFactory read the block from the same cursor. collectParameters appends that block as
 * a child element after the parent's parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class RNAUserSetOSRecord extends RNADataMessageRecord {

	/**
	 * Holds whatever block RNADataBlockFactory returns in read; this class does not inspect its
	 * concrete type.
	 */
	private IRNADataBlock userProductInformation = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.RNA_USER_SET_OS;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		userProductInformation = RNADataBlockFactory.createDataBlock(cursor);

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
