/*
 * Reads a record whose own payload is one host-service data block following the parent
 * RNADataMessageRecord fields. read lets the parent consume its part, then hands the cursor to
 * RNADataBlockFactory, and reports the combined byte count. collectParameters appends the block as
 * the child element hostService after the parent's parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class UDPServiceConfidenceUpdateRecord extends RNADataMessageRecord {

	private IRNADataBlock hostService = null;
	
	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.UDP_SERVICE_CONFIDENCE_UPDATE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		
		long bytesReadStart = cursor.getBytesReadTotal();
		
		super.read(cursor);
		
		hostService = RNADataBlockFactory.createDataBlock(cursor);
		
		// The result counts both the parent's fields and the block; for example, 1000 before and
		// 1072 after gives 72.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		
		super.collectParameters(parameters);
		
		parameters.addChildElement("hostService", hostService);
	}

	public IRNADataBlock getHostService() {
		return hostService;
	}
}
