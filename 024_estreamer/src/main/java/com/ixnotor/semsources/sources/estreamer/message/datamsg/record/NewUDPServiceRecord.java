/*
 * Decodes a NEW_UDP_SERVICE data message record. The RNA base class first reads the shared header,
 * then one data block built by RNADataBlockFactory is kept as the host service and later published
 * as the child element hostService.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class NewUDPServiceRecord extends RNADataMessageRecord {

	private IRNADataBlock hostService = null;
	
	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.NEW_UDP_SERVICE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		
		super.read(cursor);
		
		hostService = RNADataBlockFactory.createDataBlock(cursor);
		
		// The difference of the two cursor totals covers both the superclass header and the data
		// block, so callers learn the full length this record consumed.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters)
		throws NoTranslationAvailableException {
		super.collectParameters(parameters);
		
		parameters.addChildElement("hostService", hostService);
	}

	public IRNADataBlock getHostService() {
		return hostService;
	}

}
