/*
 * Decodes a block whose body, after the base part, is a single unsigned 32-bit integer, emitted as
 * the parameter value.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * One unsigned 32-bit value.
 */
public class Integer32DataBlock extends RNADataBlockBase {

    /**
     * Held in a long so that values up to 4294967295 stay non-negative.
     */
    private long value;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.INTEGER_DATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        value = cursor.readUnsignedInt();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addLong("value", value);
    }
}
