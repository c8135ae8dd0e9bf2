/*
 * Decodes an RNA_FLOW_CHUNKS record. The RNA base class reads the shared header, then one
 * factory-built data block is read as the flow chunks and published under flowChunks. read must
 * run before collectParameters or getFlowChunks, which otherwise see null.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Data message record RNAFlowChunksRecord RNA_FLOW_CHUNKS representation.
 */
public class RNAFlowChunksRecord extends RNADataMessageRecord {

	private IRNADataBlock flowChunks = null;
	
	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.RNA_FLOW_CHUNKS;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		
		super.read(cursor);
		
		// Placed after super.read because the chunk block follows the header in the stream.
		flowChunks = RNADataBlockFactory.createDataBlock(cursor);
		
		// Covers both the header and the chunk block, counted from the total taken before
		// super.read.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters)
		throws NoTranslationAvailableException {
		super.collectParameters(parameters);
		
		parameters.addChildElement("flowChunks", flowChunks);
	}

	public IRNADataBlock getFlowChunks() {
		return flowChunks;
	}

}
