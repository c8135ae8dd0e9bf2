/*
 * Reads one metadata record that names a client application id and emits the id and name. Its body
 * after the base part is a 4-byte id, a two-byte length and that many name bytes. getParameterId
 * builds its key from "clientApplicationId" and the id, the same pair collectParameters adds.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Maps the id of a client application to its name: a 4-byte id, then a name with a two-byte length prefix.
 */
public class RNAClientApplicationMetadataRecord extends DataMessageRecordBase implements IMetadataRecord {

    private long clientApplicationId;
    private String name;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.RNA_CLIENT_APPLICATION_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        clientApplicationId = cursor.readUnsignedInt();
        // The length is read inside the argument list, so it is consumed before the name bytes; a
        // length of 0 gives a 6-byte body, and a length of 10 gives 16 bytes.
        name = readRawString(cursor, cursor.readUnsignedShort());
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addLong("clientApplicationId", clientApplicationId);
        parameters.addString("name", name);
    }

    @Override
    public MetadataParameterId getParameterId() {
        return new MetadataParameterId("clientApplicationId", clientApplicationId);
    }
}
