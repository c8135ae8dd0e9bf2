package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

/**
 * The host's IP address has been reused.
 * 
 */
public class HostIPAddressReusedRecord extends RNADataMessageRecord {
    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        // This record has no read override, so it holds only what RNADataMessageRecord reads.
        return DataMessageRecordType.HOST_IP_ADDRESS_REUSED;
    }
}
