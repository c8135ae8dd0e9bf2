/*
 * Decodes a client-application-timeout record. After the inherited fields, RNADataBlockFactory
 * reads a single data block, and collectParameters adds it as the nested "clientApplicationData"
 * element. Both collectParameters and the getter see null until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class ClientApplicationTimeoutRecord extends RNADataMessageRecord {
	private IRNADataBlock clientApplicationData = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.CLIENT_APPLICATION_TIMEOUT;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		clientApplicationData = RNADataBlockFactory.createDataBlock(cursor);

		// The returned count covers the superclass bytes as well; for example, totals of 120
		// before and 184 after give 64.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		parameters.addChildElement("clientApplicationData", this.clientApplicationData);
	}

	public IRNADataBlock getClientApplicationData() {
		return clientApplicationData;
	}
}
