/*
 * Parses a record carrying one host-attribute data block after the parent RNADataMessageRecord
 * fields. read lets the parent consume its part and then has RNADataBlockFactory read the block
 * from the same cursor. collectParameters adds it as the child element attribute after the
 * parent's parameters. The field stays null until read runs.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class UpdateHostAttributeRecord extends RNADataMessageRecord {

	private IRNADataBlock attribute = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.UPDATE_HOST_ATTRIBUTE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		attribute = RNADataBlockFactory.createDataBlock(cursor);

		// The byte count spans the parent's fields and the block; for example, 200 before and 236
		// after yields 36.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		parameters.addChildElement("attribute", attribute);
	}

	public IRNADataBlock getAttribute() {
		return attribute;
	}
}
