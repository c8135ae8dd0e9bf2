/*
 * Reads a service a user assigned to address ranges on a port and emits it. The wire order is a
 * nested list of range specifications, source type, source id, port, protocol and service id;
 * because the list comes first, every fixed-width field follows a variable length.
 * collectParameters emits the ranges as a child, the source ids and service id as references, and
 * port and protocol as plain numbers.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A service a user set for an address range on a port.
 */
public class UserServiceDataBlock extends RNADataBlockBase {

    private GenericListDataBlock ipRangeSpecifications;
    private long sourceType;
    private long sourceId;
    private int port;
    private short protocol;
    private long serviceId;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_SERVICE;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The first nested block must be a list block or the cast throws; its display name is the
        // same string as its child key on output.
        ipRangeSpecifications = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        ipRangeSpecifications.setDisplayName("ipRangeSpecifications");
        sourceType = cursor.readUnsignedInt();
        sourceId = cursor.readUnsignedInt();
        port = cursor.readUnsignedShort();
        protocol = cursor.readUnsignedByte();
        // This id is read last, after the protocol; on output it goes out under the key "service"
        // as a reference into service metadata.
        serviceId = cursor.readUnsignedInt();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("ipRangeSpecifications", ipRangeSpecifications);
        parameters.addReference("sourceType", sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addInteger("port", port);
        parameters.addShort("protocol", protocol);
        parameters.addReference("service", serviceId, DataMessageRecordType.RNA_SERVICE_METADATA);
    }
}
