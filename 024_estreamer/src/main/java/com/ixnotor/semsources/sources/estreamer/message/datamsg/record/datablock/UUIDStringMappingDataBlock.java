/*
 * Reads a series 2 block pairing a 16-byte UUID with a name and emits both. read fills the UUID,
 * then reads the name as a nested block through the series 2 factory rather than the one the
 * series 1 blocks use, and keeps only its text.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A series 2 block mapping a 16-byte UUID to a name, the name being a nested series 2 string block.
 */
public class UUIDStringMappingDataBlock extends RNASeries2DataBlockBase {

    private byte[] uuid = new byte[16];
    private String name;

    /**
     * A series 2 type only; it has no series 1 type.
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return null;
    }

    @Override
    public RNASeries2DataBlockType getSeries2DataBlockType() {
        return RNASeries2DataBlockType.UUID_STRING_MAPPING;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The array's fixed length of 16 sets how many bytes are requested; the same array is
        // refilled on each read.
        cursor.read(uuid);
        name = ((StringDataBlock) RNASeries2DataBlockFactory.createDataBlock(cursor)).getString();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addBytes("uuid", uuid);
        parameters.addString("name", name);
    }

    /**
     * Returns the field's own array, so a caller that changes it changes this block's UUID.
     */
    public byte[] getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
