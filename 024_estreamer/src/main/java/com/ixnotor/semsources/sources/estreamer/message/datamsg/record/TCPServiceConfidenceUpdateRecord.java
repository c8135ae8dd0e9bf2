/*
 * Reads a record whose own payload is a single host-service data block following the parent
 * RNADataMessageRecord fields. RNADataBlockFactory parses the block from the cursor once the
 * parent has read its part. collectParameters emits the parent's parameters and then the block as
 * the child element hostService. The field is null until read completes.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class TCPServiceConfidenceUpdateRecord extends RNADataMessageRecord {

	private IRNADataBlock hostService = null;
	
	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.TCP_SERVICE_CONFIDENCE_UPDATE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		
		long bytesReadStart = cursor.getBytesReadTotal();
		
		// Must precede the factory call because the cursor is sequential; the block starts only
		// where the parent's fields end.
		super.read(cursor);
		
		hostService = RNADataBlockFactory.createDataBlock(cursor);
		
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
