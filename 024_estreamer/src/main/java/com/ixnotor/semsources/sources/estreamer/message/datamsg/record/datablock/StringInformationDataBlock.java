/*
 * Reads a block whose whole body is text and emits it as the "information" parameter.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Information text whose byte count is the block's body length.
 */
public class StringInformationDataBlock extends RNADataBlockBase {

    /**
     * Starts as "" so getInformation and collectParameters give an empty string, not null, before
     * read runs.
     */
    private String information = "";

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.STRING_INFORMATION;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // getBodyLength is used only after super.read has run. The shared helper sizes a byte
        // array from it, so a zero length yields "", and the text is decoded with the platform
        // default charset.
        information = StringDataBlock.readBodyString(cursor, getBodyLength());
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addString("information", information);
    }

    public String getInformation() {
        return information;
    }
}
