/*
 * Decodes a new TCP service event as the inherited header followed by one service data block read
 * by RNADataBlockFactory. The block is stored unchanged and reported by collectParameters as the
 * nested child hostService, after the inherited parameters. getHostService returns it as is, and
 * it is null until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Signals that a new TCP service has been detected on a host.
 */
public class NewTCPServiceRecord extends RNADataMessageRecord {

    /** Service additional details. */
    private IRNADataBlock hostService = null;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.NEW_TCP_SERVICE;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // Must follow super.read, because only then does the cursor sit at the start of the
        // service block. The returned count includes both parts.
        this.hostService = RNADataBlockFactory.createDataBlock(cursor);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addChildElement("hostService", this.hostService);
    }

    /**
     * Getter method for the hostService.
     *
     * @return the hostService.
     */
    public IRNADataBlock getHostService() {
        return this.hostService;
    }
}
