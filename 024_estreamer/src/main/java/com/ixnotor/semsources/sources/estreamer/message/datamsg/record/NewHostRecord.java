/*
 * Decodes a new host detection as the inherited header followed by a host profile data block that
 * RNADataBlockFactory builds from the stream. The profile stays null until read runs.
 * collectParameters adds it after the inherited parameters as the nested child hostProfile, and
 * getHost returns the same block.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Signals that a new host has been detected.
 */
public class NewHostRecord extends RNADataMessageRecord {

    /** Profile of the detected host. */
    private IRNADataBlock hostProfile = null;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.NEW_HOST_DETECTED;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // No type is checked here: whatever block the factory reads next is stored as the profile.
        // The cursor advances past it, so the return value includes its bytes.
        this.hostProfile = RNADataBlockFactory.createDataBlock(cursor);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector)  throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addChildElement("hostProfile", this.hostProfile);
    }

    /**
     * Getter method for the host.
     * @return the host.
     */
    public IRNADataBlock getHost() {
        return hostProfile;
    }

}
