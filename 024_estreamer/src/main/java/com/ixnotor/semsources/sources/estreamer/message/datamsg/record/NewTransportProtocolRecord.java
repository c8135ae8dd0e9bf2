/*
 * Decodes a new transport protocol event: the inherited header followed by a single unsigned byte
 * holding the protocol number. collectParameters emits that number as a plain short named
 * protocol, after the inherited parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A data record that notifies the client of a new transport level protocol.
 */
public class NewTransportProtocolRecord extends RNADataMessageRecord {
    private short protocol;
    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.NEW_TRANSPORT_PROTOCOL;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // readUnsignedByte gives 0 to 255, and keeping it in a short lets values above 127 stay
        // positive; for example, byte 0xC8 is stored as 200, not -56.
        this.protocol = cursor.readUnsignedByte();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addShort("protocol", this.protocol);
    }

    /**
     * Getter method for the protocol.
     *
     * @return the protocol.
     */
    public short getProtocol() {
        return protocol;
    }
}
