/*
 * Parses a record whose own payload is one banner data block following the parent
 * RNADataMessageRecord fields. read consumes the parent part, builds the block with
 * RNADataBlockFactory from the same cursor, and returns the bytes used. collectParameters
 * publishes the block as the child element banner after the parent's parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class UpdateBannerRecord extends RNADataMessageRecord {

	private IRNADataBlock banner = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.UPDATE_BANNER;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		// The parent's fields precede the banner block in the stream, so this call has to come
		// first.
		super.read(cursor);

		banner = RNADataBlockFactory.createDataBlock(cursor);

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		parameters.addChildElement("banner", banner);
	}

	public IRNADataBlock getBanner() {
		return banner;
	}
}
