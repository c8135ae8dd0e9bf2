/*
 * Reads the protocols a user set, together with the source that set them, and emits them. Here the
 * two source ids come before the nested list, the reverse of the single user protocol block, so
 * the read order is specific to this block. collectParameters emits the ids as references under
 * "sourceType" and "source" and the list as the "userProtocols" child.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * The protocols a user set, with their source.
 */
public class UserProtocolListDataBlock extends RNADataBlockBase {

    private long sourceType;
    private long sourceId;
    private GenericListDataBlock userProtocols;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_PROTOCOL_LIST;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        sourceType = cursor.readUnsignedInt();
        sourceId = cursor.readUnsignedInt();
        // The nested block after the two ids must be a list block, or this cast throws
        // ClassCastException.
        userProtocols = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        userProtocols.setDisplayName("userProtocols");
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addReference("sourceType", sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addChildElement("userProtocols", userProtocols);
    }
}
