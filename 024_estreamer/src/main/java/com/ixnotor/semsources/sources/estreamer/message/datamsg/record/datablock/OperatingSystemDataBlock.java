/*
 * Decodes an operating system block: an unsigned 32-bit confidence followed by three nested string
 * blocks for vendor, product and version, in that order. The factory builds each string block and
 * the code casts it, keeping only its text. collectParameters emits the four values as plain
 * parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * An operating system: confidence, vendor, product and version.
 */
public class OperatingSystemDataBlock extends RNADataBlockBase {

    private long confidence;
    private String vendor;
    private String product;
    private String version;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.OPERATING_SYSTEM;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        confidence = cursor.readUnsignedInt();
        // Each cast throws ClassCastException if the nested block is not a string block. A failure
        // here leaves the remaining strings unread.
        vendor = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        product = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        version = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addLong("confidence", confidence);
        parameters.addString("vendor", vendor);
        parameters.addString("product", product);
        parameters.addString("version", version);
    }
}
