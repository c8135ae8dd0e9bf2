/*
 * Reads one scan result from the stream and hands its values to a parameter map. read consumes the
 * base block part first, then the scan type, port and protocol in wire order, then a nested list
 * block of vulnerabilities. collectParameters emits the same fields, so read must run first;
 * otherwise the fields keep their defaults and the list is null.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A scan result: scan type, port, protocol and the vulnerabilities found.
 */
public class ScanResultsDataBlock extends RNADataBlockBase {

    private long scanType;
    private int port;
    private short protocol;
    private GenericListDataBlock vulnerabilities;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.SCAN_RESULT;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        scanType = cursor.readUnsignedInt();
        port = cursor.readUnsignedShort();
        protocol = cursor.readUnsignedByte();
        // The next nested block must be a list block; any other block type makes this cast throw
        // ClassCastException.
        vulnerabilities = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        vulnerabilities.setDisplayName("vulnerabilities");
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addReference("scanType", scanType, DataMessageRecordType.RNA_SCAN_TYPE_METADATA);
        parameters.addInteger("port", port);
        parameters.addShort("protocol", protocol);
        parameters.addChildElement("vulnerabilities", vulnerabilities);
    }
}
