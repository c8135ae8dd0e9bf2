/*
 * Reads a service subtype as three nested string blocks, name then vendor then version, and emits
 * them as string parameters. Each string comes through the block factory and must be a
 * StringDataBlock, or the cast throws. Only the decoded text is kept, so the nested blocks' own
 * headers are not passed on.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A service subtype: name, vendor and version.
 */
public class ServiceSubtypeDataBlock extends RNADataBlockBase {

    private String serviceSubtypeName;
    private String serviceSubtypeVendor;
    private String serviceSubtypeVersion;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.SERVICE_SUBTYPE;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The three reads must stay in this order, since each nested block starts where the
        // previous one ended; swapping them would swap the values without any error.
        serviceSubtypeName = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        serviceSubtypeVendor = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        serviceSubtypeVersion = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addString("serviceSubtypeName", serviceSubtypeName);
        parameters.addString("serviceSubtypeVendor", serviceSubtypeVendor);
        parameters.addString("serviceSubtypeVersion", serviceSubtypeVersion);
    }
}
