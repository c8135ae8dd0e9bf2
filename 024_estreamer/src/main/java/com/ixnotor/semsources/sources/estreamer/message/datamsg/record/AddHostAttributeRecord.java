/*
 * Decodes an add-host-attribute record. After the inherited fields, RNADataBlockFactory reads one
 * data block from the stream and keeps it as the attribute. collectParameters then hands that
 * block to the parameter map as the nested "attribute" element. read must run before
 * collectParameters or getAttribute.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AddHostAttributeRecord extends RNADataMessageRecord {
	/**
	 * Stays null until read completes, so collectParameters called earlier passes null as the
	 * child element.
	 */
	private IRNADataBlock attribute = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.ADD_HOST_ATTRIBUTE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		this.attribute = RNADataBlockFactory.createDataBlock(cursor);

		// The count includes the superclass bytes; for example, totals of 200 before and 236 after
		// return 36.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		parameters.addChildElement("attribute", this.attribute);
	}

	public IRNADataBlock getAttribute() {
		return attribute;
	}
}
