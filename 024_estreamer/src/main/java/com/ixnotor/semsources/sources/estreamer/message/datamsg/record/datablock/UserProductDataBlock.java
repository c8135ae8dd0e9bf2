/*
 * Reads a product a user assigned to address ranges and emits it. The wire order is a nested list
 * of range specifications, source type and source id, then three nested string blocks for vendor,
 * product and version. On output the ranges become a child element, the two source ids become
 * references under the keys "sourceType" and "source", and the three strings go out as text.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A product a user set for an address range: source, vendor, product, version.
 */
public class UserProductDataBlock extends RNADataBlockBase {

    private GenericListDataBlock ipRangeSpecifications;
    private long sourceType;
    private long sourceId;
    private String vendor;
    private String product;
    private String version;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_PRODUCT;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The first nested block must be a list block or this cast throws; its display name
        // matches the child key used in collectParameters.
        ipRangeSpecifications = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        ipRangeSpecifications.setDisplayName("ipRangeSpecifications");
        sourceType = cursor.readUnsignedInt();
        sourceId = cursor.readUnsignedInt();
        // The three strings are read in wire order; each nested block begins where the previous
        // one ended, so reordering these reads would silently shift values between fields.
        vendor = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        product = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        version = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("ipRangeSpecifications", ipRangeSpecifications);
        parameters.addReference("sourceType", sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addString("vendor", vendor);
        parameters.addString("product", product);
        parameters.addString("version", version);
    }
}
