package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * The host statistics for a flow have been updated.
 * 
 */
public class FlowStatisticsRecord extends RNADataMessageRecord {
    /** The flow statistics. */
    private IRNADataBlock flowStatistics = null;

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.FLOW_STATISTICS;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#read(com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // This is taken before super.read so the returned count includes the header bytes.
        long bytesReadStart = cursor.getBytesReadTotal();

        // parse the generic data message record information
        super.read(cursor);

        // read the flow statistics data block
        flowStatistics = RNADataBlockFactory.createDataBlock(cursor);

        // This returns the header length plus the length of the statistics block, which the
        // factory decides.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#collectParameters(com.ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // The base record parameters go in first, then the statistics block under the key
        // "flowStatistics".
        super.collectParameters(parameters);

        parameters.addChildElement("flowStatistics", flowStatistics);
    }

    /**
     * Returns the flow statistics.
     * 
     * @return The flow statistics.
     */
    public IRNADataBlock getFlowStatistics() {
        // This is null until read has run on this record.
        return flowStatistics;
    }

}
