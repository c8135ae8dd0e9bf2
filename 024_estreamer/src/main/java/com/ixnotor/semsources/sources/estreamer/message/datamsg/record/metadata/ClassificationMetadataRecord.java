/*
 * Decodes a classification metadata record and publishes its fields as named parameters. read
 * first lets the base class consume the standard header. It then takes an unsigned 32-bit id, a
 * name and a description each preceded by an unsigned 16-bit length, and two 16-byte UUIDs, in
 * that fixed order. collectParameters emits the header properties and then these fields, and
 * getParameterId keys the record by its id.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Record defining the configuration of Classification Metadata records.
 *
 */
public class ClassificationMetadataRecord extends DataMessageRecordBase implements IMetadataRecord  {

    /**
     * Kept as long so unsigned 32-bit ids above Integer.MAX_VALUE keep their value.
     */
    private long classificationId;
    private String name;
    private String description;
    private byte[] classificationUUID = new byte[16];
    private byte[] classificationRevisionUUID = new byte[16];

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.CLASSIFICATION_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the standard record header
        int len =0;
        // The header comes before the body on the stream, so it must be read first.
        super.read(cursor);

        classificationId = cursor.readUnsignedInt();

        // Each length prefix is read just before its string, which follows the wire layout; a
        // length of 0 reads no string bytes.
        len = cursor.readUnsignedShort();
        name = readRawString(cursor, len);

        len = cursor.readUnsignedShort();
        description = readRawString(cursor, len);

        // Both UUIDs are read into the 16-byte arrays allocated at declaration.
        cursor.read(classificationUUID);

        cursor.read(classificationRevisionUUID);

        // Example: with name "High" and an empty description, the body is 4 + 2 + 4 + 2 + 0 + 16 +
        // 16 = 44 bytes, plus the header counted by super.read.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // write the standard header properties
        super.collectParameters(parameters);

        parameters.addLong("classificationId", classificationId);
        parameters.addString("name", name);
        parameters.addString("description", description);
        parameters.addBytes("classificationUUID", classificationUUID);
        parameters.addBytes("classificationRevisionUUID", classificationRevisionUUID);
    }

    @Override
    public MetadataParameterId getParameterId() {
        // Records that carry the same classificationId produce equal key values.
        return new MetadataParameterId("classificationId", classificationId);
    }

    public long getClassificationId() {
        return classificationId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getClassificationUUID() {
        return classificationUUID;
    }

    public byte[] getClassificationRevisionUUID() {
        return classificationRevisionUUID;
    }
}
