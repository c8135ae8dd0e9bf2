package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Text whose byte count is the block's body length, decoded with the platform default charset.
 * Both block factories build it.
 */
public class StringDataBlock extends RNADataBlockBase {

    private String string = "";

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.STRING;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        string = readBodyString(cursor, getBodyLength());
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * Reads len bytes as text; "" when len is 0.
     */
    static String readBodyString(DataStreamCursor cursor, long len) throws Exception {
        byte[] buf = new byte[(int) len];
        cursor.read(buf);
        return new String(buf);
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addString("value", string);
    }

    public String getString() {
        return string;
    }
}
