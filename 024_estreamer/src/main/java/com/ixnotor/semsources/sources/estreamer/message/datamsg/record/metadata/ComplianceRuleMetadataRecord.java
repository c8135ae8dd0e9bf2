/*
 * Decodes a compliance rule metadata record and makes its fields available as parameters. read
 * lets the base class consume the header. It then reads an unsigned 32-bit id, a name and a
 * description each preceded by an unsigned 16-bit length, and two 16-byte UUIDs. Any bytes still
 * left before the cursor's fence are consumed and logged at warn level. collectParameters emits
 * the header and body fields, and getParameterId keys the record by its id.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Record defining the configuration of ComplianceRule Metadata records.
 *
 */
public class ComplianceRuleMetadataRecord extends DataMessageRecordBase implements IMetadataRecord {

    /**
     * Stored as long to hold the full unsigned 32-bit range.
     */
    private long complianceRuleId;
    private String name;
    private String description;
    private byte[] complianceRuleUUID = new byte[16];
    private byte[] complianceRuleRevisionUUID = new byte[16];
    private byte[] extraDataToFence;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.COMPLIANCE_RULE_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the standard record header
        super.read(cursor);

        complianceRuleId = cursor.readUnsignedInt();

        // The 16-bit length prefix limits each string to 65535 bytes, and a length of 0 reads no
        // string bytes.
        long nameLen = cursor.readUnsignedShort();
        name = readRawString(cursor, nameLen);

        long descriptionLen = cursor.readUnsignedShort();
        description = readRawString(cursor, descriptionLen);

        // Reads the rule UUID and then the revision UUID into 16-byte arrays sized at declaration.
        cursor.read(complianceRuleUUID);

        cursor.read(complianceRuleRevisionUUID);

        // Skips any bytes that trail the known fields so the next read starts at the fence. For
        // example, 8 trailing bytes are read into extraDataToFence, while more than 32768 throws
        // PartialElementReadException before any allocation. Because of that cap, intValue cannot
        // overflow.
        if (cursor.getBytesUntilFenceHit() > 0) {
            Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
            if (bytesTillFence > 32768) {
                throw new PartialElementReadException(
                        "Extra Data until fence is invalid size: " + bytesTillFence);
            }
            extraDataToFence = new byte[bytesTillFence.intValue()];
            cursor.read(extraDataToFence);
            // Unlike the debug logging elsewhere, this logs at warn whenever trailing bytes occur.
            getLogger().warn("bytes remaining until fence hit: " + bytesTillFence);
        }

        // Includes the header, the body fields and any trailing fence bytes.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // write the standard header properties
        super.collectParameters(parameters);

        // These keys follow the header properties added by super.collectParameters.
        parameters.addLong("complianceRuleId", complianceRuleId);
        parameters.addString("name", name);
        parameters.addString("description", description);
        parameters.addBytes("complianceRuleUUID", complianceRuleUUID);
        parameters.addBytes("complianceRuleRevisionUUID", complianceRuleRevisionUUID);


    }

    @Override
    public MetadataParameterId getParameterId() {
        // The rule id alone identifies the record as metadata.
        return new MetadataParameterId("complianceRuleId", complianceRuleId);
    }


    public long getComplianceRuleId() {
        return complianceRuleId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getComplianceRuleUUID() {
        return complianceRuleUUID;
    }

    public byte[] getComplianceRuleRevisionUUID() {
        return complianceRuleRevisionUUID;
    }

}
