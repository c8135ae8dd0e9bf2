package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A host has been seen.
 * 
 */
public class HostLastSeenRecord extends RNADataMessageRecord {
    /**
     * This is the host profile block read after the header. It is null until read runs, is exposed
     * through getHost, and is keyed "hostProfile".
     */
    private IRNADataBlock hostProfile = null;

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.HOST_LAST_SEEN;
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

        // read the host profile data block
        hostProfile = RNADataBlockFactory.createDataBlock(cursor);

        // This returns the header length plus the length of the profile block, which the factory
        // decides.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#collectParameters(com.ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);

        parameters.addChildElement("hostProfile", hostProfile);
    }

    /**
     * Returns the host as a generic data block.
     * 
     * @return The host as a generic data block.
     */
    public IRNADataBlock getHost() {
        return hostProfile;
    }
}
