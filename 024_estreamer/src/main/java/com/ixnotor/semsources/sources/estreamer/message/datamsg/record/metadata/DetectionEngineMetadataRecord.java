/*
 * Decodes a detection engine metadata record, made up of an id, three length-prefixed strings and
 * a UUID, and exposes them as parameters. read consumes the standard header through the base
 * class. It then reads an unsigned 32-bit id, then name, description and engine type, each
 * preceded by an unsigned 16-bit length, and finally 16 UUID bytes. collectParameters emits the
 * header followed by these fields, and getParameterId keys the record by its id.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Record defining the configuration of DetectionEngine Metadata records.
 *
 */
public class DetectionEngineMetadataRecord extends DataMessageRecordBase implements IMetadataRecord  {

    /**
     * Held as long to keep unsigned 32-bit values intact.
     */
    private long detectionEngineId;
    private String name;
    private String description;
    private String detectionEngineType;
    private byte[] detectionEngineUUID = new byte[16];


    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.DETECTION_ENGINE_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();

        // Consumes the header before the body so the field offsets line up.
        super.read(cursor);

        this.detectionEngineId = cursor.readUnsignedInt();

        // Java evaluates arguments left to right, so the length is read from the cursor before
        // readRawString consumes the string bytes.
        this.name = readRawString(cursor, cursor.readUnsignedShort());

        this.description = readRawString(cursor, cursor.readUnsignedShort());

        // The engine type is a third string with the same 16-bit length prefix.
        this.detectionEngineType = readRawString(cursor, cursor.readUnsignedShort());

        // Fills the 16-byte UUID array allocated at declaration.
        cursor.read(this.detectionEngineUUID);

        // Example: name "eng1", description "x" and type "IPS" give 4 + (2+4) + (2+1) + (2+3) + 16
        // = 34 body bytes, plus the header.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // write the standard header properties
        super.collectParameters(parameters);

        parameters.addLong("detectionEngineId", detectionEngineId);
        parameters.addString("name", name);
        parameters.addString("description", description);
        parameters.addString("detectionEngineType", detectionEngineType);
        parameters.addBytes("detectionEngineUUID", detectionEngineUUID);
    }

    @Override
    public MetadataParameterId getParameterId() {
        // Keyed by detectionEngineId, matching the id emitted in collectParameters.
        return new MetadataParameterId("detectionEngineId", detectionEngineId);
    }

    public long getDetectionEngineId() {
        return detectionEngineId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDetectionEngineType() {
        return detectionEngineType;
    }

    public byte[] getDetectionEngineUUID() {
        return detectionEngineUUID;
    }
}
