/*
 * Reads a secondary host's address and its list of MAC addresses, then reports both as child
 * elements. read takes the base block part, then an IPAddress read straight from the cursor, then
 * a nested list block. collectParameters depends on read having filled both children.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A secondary host address and its MAC addresses.
 */
public class SecondaryHostUpdateDataBlock extends RNADataBlockBase {

    private IPAddress hostAddress;
    private GenericListDataBlock macAddresses;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.SECONDARY_HOST_UPDATE;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        hostAddress = new IPAddress();
        hostAddress.read(cursor);
        hostAddress.setDisplayName("hostAddress");
        // This must follow the address read, since the list block starts right after the address
        // bytes; a block that is not a list fails the cast.
        macAddresses = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        macAddresses.setDisplayName("macAddresses");
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("hostAddress", hostAddress);
        parameters.addChildElement("macAddresses", macAddresses);
    }
}
