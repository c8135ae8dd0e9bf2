/*
 * Parses an access control policy name record, which pairs a policy UUID with its name, and
 * exposes both as parameters. read gets the whole body as one data block from
 * RNASeries2DataBlockFactory, casts it to UUIDStringMappingDataBlock and takes its UUID and name.
 * It then consumes any bytes left before the cursor's fence. getParameterId and collectParameters
 * report the fields set by read, so they should be called after it, and the UUID serves as the
 * record's metadata key.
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

public class AccessControlPolicyNameMetadata extends DataMessageRecordBase implements IMetadataRecord {

    /**
     * The 16-byte array set here is replaced in read by whatever array the data block returns.
     */
    private byte[] accessControlPolicyUUID = new byte[16];
    private String accessControlPolicyName;
    private byte[] extraDataToFence;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.ACCESS_CONTROL_POLICY_NAME_METADATA;
    }

    @Override
    public MetadataParameterId getParameterId() {
        return new MetadataParameterId("accessControlPolicyUUID", accessControlPolicyUUID);
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();

        // No separate header read happens here, since the factory reads the block straight from
        // the cursor. If the factory yields a block of another type, the cast throws
        // ClassCastException.
        UUIDStringMappingDataBlock uuidData = (UUIDStringMappingDataBlock) RNASeries2DataBlockFactory
                .createDataBlock(cursor);
        accessControlPolicyUUID = uuidData.getUuid();
        accessControlPolicyName = uuidData.getName();

        // Leftover bytes before the fence are read into extraDataToFence so the cursor ends
        // exactly on the fence. For example, 12 leftover bytes are consumed, while 40000 throws
        // PartialElementReadException; the 32768 cap also keeps intValue within int range.
        if (cursor.getBytesUntilFenceHit() > 0) {
            Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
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

        // The count covers the data block plus any fence bytes consumed above.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);

        parameters.addBytes("accessControlPolicyUUID", this.accessControlPolicyUUID);
        parameters.addString("accessControlPolicyName", this.accessControlPolicyName);
    }

    public byte[] getAccessControlPolicyUUID() {
        return accessControlPolicyUUID;
    }

    public String getAccessControlPolicyName() {
        return accessControlPolicyName;
    }

}
