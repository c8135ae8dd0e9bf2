/*
 * Decodes a host service block body after the base block has read its own part. The body is a
 * 2-byte unsigned port, then four unsigned 32-bit values for hits, service id, confidence and
 * last-used time, in that fixed order. collectParameters emits each under its own name, except the
 * service id. That one goes out as a reference to service metadata rather than as a plain number.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A service seen on a host: port, hits, service, confidence and when last used.
 */
public class HostServiceDataBlock extends RNADataBlockBase {

    /**
     * Kept as int so the full unsigned 16-bit range, 0 to 65535, stays non-negative.
     */
    private int port;
    /**
     * Unsigned 32-bit values are held in longs so that values above 2147483647 stay positive.
     */
    private long hits;
    private long serviceId;
    private long confidence;
    private long lastUsed;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.HOST_SERVICE;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        port = cursor.readUnsignedShort();
        hits = cursor.readUnsignedInt();
        serviceId = cursor.readUnsignedInt();
        confidence = cursor.readUnsignedInt();
        lastUsed = cursor.readUnsignedInt();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addInteger("port", port);
        parameters.addLong("hits", hits);
        parameters.addReference("service", serviceId, DataMessageRecordType.RNA_SERVICE_METADATA);
        parameters.addLong("confidence", confidence);
        parameters.addLong("lastUsed", lastUsed);
    }
}
