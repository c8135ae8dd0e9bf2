/*
 * Decodes an OS_INFORMATION_UPDATE record with the same layout as the confidence update: the
 * common RNA header read by the superclass, followed by one operating system data block that
 * collectParameters adds as a child element.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Data message record OS_INFORMATION_UPDATE representation.
 */
public class OSInformationUpdateRecord extends RNADataMessageRecord {

	private IRNADataBlock operatingSystemData = null;
	
	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.OS_INFORMATION_UPDATE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		
		super.read(cursor);
		
		// Must follow super.read, because the block begins where the header ends in the stream.
		operatingSystemData = RNADataBlockFactory.createDataBlock(cursor);
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		super.collectParameters(parameters);
		
		parameters.addChildElement("operatingSystemData", operatingSystemData);
	}

	/**
	 * Gives back the block stored under operatingSystemData; null before read.
	 */
	public IRNADataBlock getHostService() {
		return operatingSystemData;
	}

}
