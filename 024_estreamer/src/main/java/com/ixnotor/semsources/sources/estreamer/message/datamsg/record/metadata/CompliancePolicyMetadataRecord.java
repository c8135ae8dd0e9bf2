/*
 * Decodes a compliance policy metadata record into an id, a name, a description and two UUIDs, and
 * exposes them as parameters. read relies on the base class to consume the standard header first.
 * It then reads the body in wire order: an unsigned 32-bit id, two strings each with an unsigned
 * 16-bit length prefix, and two 16-byte UUIDs. collectParameters adds the header properties before
 * these fields, and getParameterId uses the id as the metadata key.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Record defining the configuration of CompliancePolicy Metadata records.
 *
 */
public class CompliancePolicyMetadataRecord extends DataMessageRecordBase implements IMetadataRecord  {

    /**
     * Held as long because it comes from an unsigned 32-bit read.
     */
    private long compliancePolicyId;
    private String name;
    private String description;
    private byte[] compliancePolicyUUID = new byte[16];
    private byte[] compliancePolicyRevisionUUID = new byte[16];


    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.COMPLIANCE_POLICY_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        // This header read must come before the body fields, or every field after it would be read
        // from the wrong offset.
        super.read(cursor);

        compliancePolicyId = cursor.readUnsignedInt();

        // The 16-bit length is widened to long for readRawString, so a name can be at most 65535
        // bytes.
        long nameLength = cursor.readUnsignedShort();
        name = readRawString(cursor, nameLength);

        long descriptionLength = cursor.readUnsignedShort();
        description = readRawString(cursor, descriptionLength);

        // Each UUID fills a 16-byte array sized at declaration, with the policy UUID read before
        // the revision UUID.
        cursor.read(compliancePolicyUUID);

        cursor.read(compliancePolicyRevisionUUID);

        // Example: a 10-byte name and a 20-byte description give 4 + 2 + 10 + 2 + 20 + 32 = 70
        // body bytes, plus the header.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // write the standard header properties
        super.collectParameters(parameters);

        parameters.addLong("compliancePolicyId", compliancePolicyId);
        parameters.addString("name", name);
        parameters.addString("description", description);
        parameters.addBytes("compliancePolicyUUID", compliancePolicyUUID);
        parameters.addBytes("compliancePolicyRevisionUUID", compliancePolicyRevisionUUID);
    }

    @Override
    public MetadataParameterId getParameterId() {
        // The id alone forms the key, so a later record with the same id produces an equal key.
        return new MetadataParameterId("compliancePolicyId", compliancePolicyId);
    }

    public long getCompliancePolicyId() {
        return compliancePolicyId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getCompliancePolicyUUID() {
        return compliancePolicyUUID;
    }

    public byte[] getCompliancePolicyRevisionUUID() {
        return compliancePolicyRevisionUUID;
    }

}
