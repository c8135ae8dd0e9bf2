/*
 * Reads a security zone's UUID and name from one series-2 data block, consumes any bytes left
 * before the stream's fence, and reports the UUID and name as parameters. getParameterId keys the
 * record by the same UUID bytes. Call read first: before it, the UUID is sixteen zero bytes and
 * the name is null.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNASeries2DataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.UUIDStringMappingDataBlock;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Maps a security zone UUID to its name. It is parsed from one UUID/string data block, and no
 * standard header is read.
 */
public class SecurityZoneNameMetadata extends DataMessageRecordBase implements IMetadataRecord  {

    private byte[] securityZoneUUID = new byte[16];
    private String securityZoneName;
    private byte[] extraDataToFence;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.SECURITY_ZONE_NAME_METADATA;
    }

    @Override
    public MetadataParameterId getParameterId() {
        return new MetadataParameterId("securityZoneUUID", securityZoneUUID);
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();

        // The cast requires the factory's next block to be a UUID/string mapping block; any other
        // type throws ClassCastException.
        UUIDStringMappingDataBlock uuidData = (UUIDStringMappingDataBlock) RNASeries2DataBlockFactory.createDataBlock(cursor);
        securityZoneUUID = uuidData.getUuid();
        securityZoneName = uuidData.getName();

        // Bytes left after the block but before the fence are read here, so the next record starts
        // at the fence. For example, with 40 bytes left, 40 are read and included in the returned
        // count.
        if (cursor.getBytesUntilFenceHit() > 0) {
            Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
            // Above 32768 bytes, the record is rejected instead of allocating a buffer of that
            // size.
            if (bytesTillFence > 32768) {
                throw new PartialElementReadException(
                        "Extra Data until fence is invalid size: " + bytesTillFence);
            }
            extraDataToFence = new byte[bytesTillFence.intValue()];
            cursor.read(extraDataToFence);

            if (getLogger().isDebugEnabled()) {
                getLogger().debug("bytes remaining until fence hit: " + bytesTillFence);
            }
        }

        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);

        parameters.addBytes("securityZoneUUID", this.securityZoneUUID);
        parameters.addString("securityZoneName", securityZoneName);
    }
}
