package com.ixnotor.semsources.sources.estreamer.message.nullmsg;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageBase;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * The NULL message of the Estreamer protocol. It has no content and yields no
 * parameters.
 */
public class NullMessage extends EstreamerMessageBase {

    @Override
    public EstreamerMessageType getMessageType() {
        return EstreamerMessageType.NULL;
    }

    /**
     * Returns 0 because the message has no body. The cursor is not advanced, so the next read
     * starts where this one began.
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // Doesn't consume any content
        return 0;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // Do nothing
    }

}
