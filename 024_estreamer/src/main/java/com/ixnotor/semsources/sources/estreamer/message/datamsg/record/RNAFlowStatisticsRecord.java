/*
 * Parses a flow-statistics record: read lets the parent RNADataMessageRecord consume its shared
 * fields, then passes the same cursor to RNADataBlockFactory for the single nested block.
 * collectParameters adds the parent's parameters first and then that block as the child element
 * flowStatistics. read must run before collectParameters or the getter, because the block stays
 * null until then.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class RNAFlowStatisticsRecord extends RNADataMessageRecord {

	private IRNADataBlock flowStatistics = null;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.RNA_FLOW_STATISTICS;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {

		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		flowStatistics = RNADataBlockFactory.createDataBlock(cursor);

		// The result covers the parent's fields and the block together; for example, a running
		// total of 100 before and 164 after gives 64.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		super.collectParameters(parameters);

		parameters.addChildElement("flowStatistics", flowStatistics);
	}

	public IRNADataBlock getFlowStatistics() {
		return flowStatistics;
	}

}
