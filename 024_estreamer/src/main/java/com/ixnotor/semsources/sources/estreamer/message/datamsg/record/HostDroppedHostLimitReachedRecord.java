package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

/**
 * Another host event was dropped because the maximum number of hosts that can be stored in memory has been reached.
 * 
 */
public class HostDroppedHostLimitReachedRecord extends RNADataMessageRecord {
    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        // This record has no read override, so it holds only what RNADataMessageRecord reads.
        return DataMessageRecordType.HOST_DROPPED_HOST_LIMIT_REACHED;
    }
}
