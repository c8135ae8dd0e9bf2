/*
 * Decodes an identity block: two unsigned 32-bit ids for source type and source, then a raw
 * 16-byte fingerprint UUID. collectParameters turns all three into references to metadata records
 * for source type, source application and fingerprint, rather than emitting raw values.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Where an identity came from and the fingerprint it names.
 */
public class IdentityDataBlock extends RNADataBlockBase {

    private long sourceType;
    private long sourceId;
    /**
     * Allocated once at 16 bytes and filled by cursor.read; a second read call reuses the same
     * array.
     */
    private byte[] fingerprintUUID = new byte[16];

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.IDENTITY_DATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        sourceType = cursor.readUnsignedInt();
        sourceId = cursor.readUnsignedInt();
        // The fingerprint must come last, after both ids, because the fields are positional in the
        // stream.
        cursor.read(fingerprintUUID);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addReference("sourceType", sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addReference("fingerprint", fingerprintUUID, DataMessageRecordType.RNA_FINGERPRINT_METADATA);
    }
}
