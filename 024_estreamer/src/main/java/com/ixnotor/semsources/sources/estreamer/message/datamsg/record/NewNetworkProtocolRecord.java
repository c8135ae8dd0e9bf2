/*
 * Decodes a new network protocol event: the inherited header followed by a two-byte unsigned
 * protocol number. The number is emitted only as a reference into network protocol metadata, not
 * as a plain value, so consumers resolve it through that lookup.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A data record that notifies the client of a new network level protocol.
 */
public class NewNetworkProtocolRecord extends RNADataMessageRecord {
    private int protocol;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.NEW_NETWORK_PROTOCOL;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // readUnsignedShort yields 0 to 65535, which fits the int field without turning negative.
        // The body read here is two bytes beyond the header.
        this.protocol = cursor.readUnsignedShort();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addReference("protocol", this.protocol,
                        DataMessageRecordType.RNA_NETWORK_PROTOCOL_METADATA);
    }

    /**
     * Getter method for the protocol.
     *
     * @return the protocol.
     */
    public int getProtocol() {
        return protocol;
    }
}
