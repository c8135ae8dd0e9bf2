/*
 * Decodes a data block that holds a single unsigned short protocol number and publishes it in one
 * of two forms, chosen by a kind that the caller sets. read never touches the kind, which starts
 * as transport. A caller that wants the network form must call setProtocolDataBlockType before
 * collectParameters, which then adds the number as a reference to network protocol metadata
 * instead of a plain integer.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * See spec for available fields
 */
public class ProtocolDataBlock extends RNADataBlockBase {

    /**
     * Within this class, the kind only selects how collectParameters reports the protocol; it does
     * not change what read consumes.
     */
    public static enum ProtocolDataBlockType {
        PROTOCOL_DATA_BLOCK_TYPE_NETWORK, PROTOCOL_DATA_BLOCK_TYPE_TRANSPORT
    };

    private int protocol;

    /**
     * Transport is the default, so a block whose kind is never set is reported as a plain integer.
     */
    private ProtocolDataBlockType protocolDataBlockType = ProtocolDataBlockType.PROTOCOL_DATA_BLOCK_TYPE_TRANSPORT;

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockBase#getDataBlockType()
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.PROTOCOL;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity#read(com.ixnotor.semsources.sources
     *      .estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        this.protocol = cursor.readUnsignedShort();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockBase#collectParameters
     *      (com.ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        // equals is called on the field, so setting the kind to null makes this line throw
        // NullPointerException. For example, the NETWORK kind with protocol 6 adds a reference,
        // while the transport kind adds the integer 6.
        if (this.protocolDataBlockType.equals(ProtocolDataBlockType.PROTOCOL_DATA_BLOCK_TYPE_NETWORK)) {
            parameters.addReference("protocol", this.protocol, DataMessageRecordType.RNA_NETWORK_PROTOCOL_METADATA);
        } else {
            parameters.addInteger("protocol", this.protocol);
        }
    }

    /**
     * @return the protocol
     */
    public int getProtocol() {
        return this.protocol;
    }

    /**
     * @return the protocolDataBlockType
     */
    public ProtocolDataBlockType getProtocolDataBlockType() {
        return this.protocolDataBlockType;
    }

    /**
     * @param protocolDataBlockType
     *            the protocolDataBlockType to set
     */
    public void setProtocolDataBlockType(ProtocolDataBlockType protocolDataBlockType) {
        this.protocolDataBlockType = protocolDataBlockType;
    }
}
