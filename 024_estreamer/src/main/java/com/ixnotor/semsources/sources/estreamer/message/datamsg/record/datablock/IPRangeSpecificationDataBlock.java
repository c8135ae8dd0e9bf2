/*
 * Decodes an address range as two IPAddress objects read back to back from the same cursor, start
 * first and end second. Each is exposed as a named child element. Each address reads itself, so
 * the block's size depends on what IPAddress consumes. The byte count returned is taken from the
 * cursor, not computed.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * An address range: first and last address.
 */
public class IPRangeSpecificationDataBlock extends RNADataBlockBase {

    private IPAddress startAddress;
    private IPAddress endAddress;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.IP_RANGE_SPECIFICATION;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The start address precedes the end address in the stream, so swapping these reads would
        // swap the bounds of the range.
        startAddress = new IPAddress();
        startAddress.read(cursor);
        startAddress.setDisplayName("startAddress");
        endAddress = new IPAddress();
        endAddress.read(cursor);
        endAddress.setDisplayName("endAddress");
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("startAddress", startAddress);
        parameters.addChildElement("endAddress", endAddress);
    }
}
