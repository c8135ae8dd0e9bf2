/*
 * Decodes a second host service layout. It reads a port and hit count as fixed-width unsigned
 * fields, then a nested block built by the factory and cast to a generic list, then a 4-byte
 * unsigned confidence. Because the nested list sits in the middle, the factory must consume it
 * fully before confidence can be read. collectParameters emits the list as a child element between
 * hits and confidence.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Second form of the host service: port, hits, a list of service information blocks, confidence.
 */
public class HostServiceDataBlock2 extends RNADataBlockBase {

    private int port;
    private long hits;
    private GenericListDataBlock serviceInformation;
    private long confidence;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.HOST_SERVICE2;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        port = cursor.readUnsignedShort();
        hits = cursor.readUnsignedInt();
        // The cast throws ClassCastException if any other block type appears here. The display
        // name is set only after the list has been built.
        serviceInformation = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        serviceInformation.setDisplayName("serviceInformation");
        confidence = cursor.readUnsignedInt();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addInteger("port", port);
        parameters.addLong("hits", hits);
        parameters.addChildElement("serviceInformation", serviceInformation);
        parameters.addLong("confidence", confidence);
    }
}
