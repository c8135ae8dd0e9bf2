package com.ixnotor.semsources.sources.estreamer.message.hostmsg;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageBase;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Base for host data messages, which carry no body of their own. Reading consumes no bytes, and no
 * parameters are reported.
 */
public abstract class HostDataMessageBase extends EstreamerMessageBase {

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // There is no content to read here, so just return 0 to indicate that we read 
        // 0 bytes of data
        return 0;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // Do nothing; host data messages have no parameters to collect.
    }

}
