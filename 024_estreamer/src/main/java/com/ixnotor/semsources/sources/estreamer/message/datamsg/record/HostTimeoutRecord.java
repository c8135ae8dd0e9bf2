package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

/**
 * The HLA has detected that a host has not been seen for a pre-defined time and it has been removed from the database.
 * 
 */
public class HostTimeoutRecord extends RNADataMessageRecord {
    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        // This record has no read override, so it holds only what RNADataMessageRecord reads.
        return DataMessageRecordType.HOST_TIMEOUT;
    }
}
