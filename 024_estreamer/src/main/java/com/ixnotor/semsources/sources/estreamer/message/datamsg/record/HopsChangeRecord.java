package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Number of hops to host IP address has changed.
 * 
 */
public class HopsChangeRecord extends RNADataMessageRecord {
    /** The new number of hops. */
    private short hopCount;

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.HOPS_CHANGE;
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

        // read new hop count
        hopCount = cursor.readUnsignedByte();

        // One unsigned byte follows the header, so this returns the header length plus 1. A byte
        // of 0xFF is kept as 255, which a short holds without going negative.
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

        // The key "hopCount" carries a value from 0 to 255.
        parameters.addShort("hopCount", hopCount);
    }

    /**
     * Returns the new number of hops.
     * 
     * @return The new number of hops.
     */
    public short getHopCount() {
        return hopCount;
    }
};
