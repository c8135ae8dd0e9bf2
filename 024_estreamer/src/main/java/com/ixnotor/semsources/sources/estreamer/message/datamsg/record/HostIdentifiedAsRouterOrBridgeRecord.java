package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * The host has been identified as a router or bridge.
 * 
 */
public class HostIdentifiedAsRouterOrBridgeRecord extends RNADataMessageRecord {
    /** The type of host. */
    private long hostType;

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.HOST_IDENTIFIED_AS_ROUTER_OR_BRIDGE;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#read(com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // This is taken before super.read so the returned count includes the header bytes.
        long bytesReadStart = cursor.getBytesReadTotal();

        // parse the generic data message record information
        super.read(cursor);

        // read host type
        hostType = cursor.readUnsignedInt();

        // This returns the header length plus 4 for the unsigned int. It is stored in a long so
        // values up to 4294967295 stay positive.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#collectParameters(com.ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);

        // The host type is added after the base parameters under the key "hostType".
        parameters.addLong("hostType", hostType);
    }

    /**
     * Returns the type of the host.
     * 
     * @return The type of the host.
     */
    public long getHostType() {
        return hostType;
    }
};
