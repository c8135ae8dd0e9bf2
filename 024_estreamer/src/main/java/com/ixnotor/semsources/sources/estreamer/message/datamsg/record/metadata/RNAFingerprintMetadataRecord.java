/*
 * Reads one metadata record mapping a fingerprint UUID to a name and emits both. Unlike the
 * numeric-id metadata records, its key is a 16-byte array: read fills it, collectParameters emits
 * it as bytes, and getParameterId passes the array itself as the id value.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Maps a fingerprint UUID to its name: 16 UUID bytes, then a name with a two-byte length prefix.
 */
public class RNAFingerprintMetadataRecord extends DataMessageRecordBase implements IMetadataRecord {

    private byte[] fingerprintUUID = new byte[16];
    private String name;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.RNA_FINGERPRINT_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The fixed 16-byte array sets how many bytes are read before the two-byte name length,
        // and the same array is refilled on every read; a 5-byte name makes the body 23 bytes
        // after the base part.
        cursor.read(fingerprintUUID);
        name = readRawString(cursor, cursor.readUnsignedShort());
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addBytes("fingerprintUUID", fingerprintUUID);
        parameters.addString("name", name);
    }

    @Override
    public MetadataParameterId getParameterId() {
        return new MetadataParameterId("fingerprintUUID", fingerprintUUID);
    }
}
