package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

/**
 * The maximum number of hosts that can be stored in the database has been reached.
 * 
 */
public class HostDeletedHostLimitReachedRecord extends RNADataMessageRecord {
    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        // This record has no read override, so it holds only what RNADataMessageRecord reads.
        return DataMessageRecordType.HOST_DELETED_HOST_LIMIT_REACHED;
    }
}
