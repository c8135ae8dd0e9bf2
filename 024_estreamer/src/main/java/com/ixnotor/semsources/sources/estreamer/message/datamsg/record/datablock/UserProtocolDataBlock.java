/*
 * Reads a protocol a user assigned to address ranges and emits it. After the base part come a
 * nested list of range specifications, source type, source id and a protocol number, in that
 * order. collectParameters passes the ranges as a child element and all three numbers as
 * references tagged with their metadata record types.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A protocol a user set for an address range.
 */
public class UserProtocolDataBlock extends RNADataBlockBase {

    private GenericListDataBlock ipRangeSpecifications;
    private long sourceType;
    private long sourceId;
    private int protocol;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_PROTOCOL;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        ipRangeSpecifications = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        ipRangeSpecifications.setDisplayName("ipRangeSpecifications");
        sourceType = cursor.readUnsignedInt();
        sourceId = cursor.readUnsignedInt();
        // Unlike the scan result block, this block reads the protocol as an unsigned short and
        // later emits it as a reference into network protocol metadata rather than as a plain
        // number.
        protocol = cursor.readUnsignedShort();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("ipRangeSpecifications", ipRangeSpecifications);
        parameters.addReference("sourceType", sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addReference("protocol", protocol, DataMessageRecordType.RNA_NETWORK_PROTOCOL_METADATA);
    }
}
