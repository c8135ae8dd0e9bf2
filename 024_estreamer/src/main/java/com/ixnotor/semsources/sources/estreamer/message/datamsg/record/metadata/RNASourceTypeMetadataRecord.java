/*
 * Reads a metadata record that names a source type and hands its id and name to parameter maps.
 * getParameterId yields "sourceTypeId" and the id, which is the key the metadata cache stores it
 * under.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Maps the id of a source type to its name: a 4-byte id, then a name with a two-byte length prefix.
 */
public class RNASourceTypeMetadataRecord extends DataMessageRecordBase implements IMetadataRecord {

    private long sourceTypeId;
    private String name;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.SOURCE_TYPE_METADATA;
    }

    /**
     * The base class reads its fields before the type id, so the starting count is taken ahead of
     * super.read to include them.
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        sourceTypeId = cursor.readUnsignedInt();
        name = readRawString(cursor, cursor.readUnsignedShort());
        // The difference of the two totals is the record's size in bytes. For example, a 4-byte id
        // and a 3-byte name with its 2-byte prefix add 9 bytes on top of the base part.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addLong("sourceTypeId", sourceTypeId);
        parameters.addString("name", name);
    }

    @Override
    public MetadataParameterId getParameterId() {
        return new MetadataParameterId("sourceTypeId", sourceTypeId);
    }
}
