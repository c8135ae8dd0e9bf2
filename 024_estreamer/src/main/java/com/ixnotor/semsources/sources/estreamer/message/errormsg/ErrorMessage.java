/*
 * Reads an error message from the server: a signed 4-byte code, then the remaining body bytes as
 * text. Both become parameters; the source test shows them reported as an error status.
 */
package com.ixnotor.semsources.sources.estreamer.message.errormsg;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageBase;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * An error sent by the server: a 4-byte error code, then the rest of the body as the error text.
 */
public class ErrorMessage extends EstreamerMessageBase {

    private int errorCode;
    /**
     * Starts as "" so the text is not null if parameters are collected before any read.
     */
    private String errorText = "";

    @Override
    public EstreamerMessageType getMessageType() {
        return EstreamerMessageType.ERROR;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        errorCode = cursor.readInt();
        // The body length includes the 4 code bytes, so the text gets the rest. A 20-byte body
        // gives 16 text bytes. A body shorter than 4 is clamped to an empty array rather than a
        // negative size.
        byte[] text = new byte[(int) Math.max(0, getBodyLength() - 4)];
        cursor.read(text);
        // Decoded with the platform's default charset.
        errorText = new String(text);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        parameters.addInteger("errorCode", errorCode);
        parameters.addString("errorText", errorText);
    }
}
