/*
 * Decodes a block holding a single MAC address, read as text by the inherited readMACAsString
 * helper and emitted as the MACAddress parameter.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * One MAC address in an address specification.
 */
public class MACAddressSpecificationDataBlock extends RNADataBlockBase {

    private String macAddress;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.MAC_ADDRESS_SPECIFICATION;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The block's size is not fixed here. It is whatever the helper consumes, measured through
        // the cursor's running total.
        macAddress = readMACAsString(cursor);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addString("MACAddress", macAddress);
    }
}
