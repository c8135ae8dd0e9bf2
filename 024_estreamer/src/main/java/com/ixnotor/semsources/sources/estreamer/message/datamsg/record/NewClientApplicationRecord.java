/*
 * Decodes a new client application event as the inherited header followed by one data block, whose
 * concrete type RNADataBlockFactory picks from the stream. The block is kept whole and handed to
 * the collector as the nested child clientApplicationData, after the inherited parameters. It is
 * null until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A data record that wraps an
 * {@link IRNADataBlock}
 * object.
 */
public class NewClientApplicationRecord extends RNADataMessageRecord {

    /**
     * The data block.
     */
    private IRNADataBlock clientApplicationData;


    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.NEW_CLIENT_APPLICATION;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        // Measured before super.read, so the result counts the header and the block together; for
        // example, a 20-byte header and a 40-byte block return 60.
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        this.clientApplicationData = RNADataBlockFactory.createDataBlock(cursor);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addChildElement("clientApplicationData", this.clientApplicationData);
    }

    /**
     * Getter method for the clientApplicationData.
     *
     * @return the clientApplicationData.
     */
    public IRNADataBlock getClientApplicationData() {
        return clientApplicationData;
    }

}
