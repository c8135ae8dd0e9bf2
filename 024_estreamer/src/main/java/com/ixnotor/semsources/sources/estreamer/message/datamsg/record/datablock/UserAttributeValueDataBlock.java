package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserAttributeValueDataBlock
 */
public class UserAttributeValueDataBlock extends RNADataBlockBase {

    /* Fields */

    private GenericListDataBlock ipRangeSpecifications;
    private long sourceId;
    private long sourceType;
    private long attributeId;
    private BLOBDataBlock attribute;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_ATTRIBUTE_VALUE;
    }

    /**
     * Read this DataBlock from the cursor.
     *
     * @return the number of bytes read
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception  {

        // The start total is taken before super.read, so the returned byte count includes the base
        // block.
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the RNA DataBlock
        super.read(cursor);

        // The wire order is: IP range list, source id, source type, attribute id, attribute BLOB.
        // Both nested blocks must match their casts, or a ClassCastException stops the read
        // partway.
        this.ipRangeSpecifications = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.ipRangeSpecifications.setDisplayName("ipRangeSpecifications");
        // The unsigned 32-bit values are kept in long fields so large values stay positive. For
        // example, 0xFFFFFFFF is stored as 4294967295.
        this.sourceId = cursor.readUnsignedInt();
        this.sourceType = cursor.readUnsignedInt();
        this.attributeId = cursor.readUnsignedInt();
        this.attribute = (BLOBDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.attribute.setDisplayName("attribute");

        long bytesReadSpecific = cursor.getBytesReadTotal() - bytesReadStart;
        return bytesReadSpecific;
    }

    /**
     * Collect the parameters of this DataMessageRecord.
     *
     * @param parameters the parameterMap to fill with this DataMessageRecord parameters
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("ipRangeSpecifications", this.ipRangeSpecifications);
        // The ids are emitted as references to metadata record types rather than as plain numbers.
        parameters.addReference("source", this.sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addReference("sourceType", this.sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        // The name "attribute" is used twice: once for this reference built from attributeId, and
        // once for the child element holding the BLOB on the next line.
        parameters.addReference("attribute", this.attributeId, DataMessageRecordType.RNA_ATTRIBUTE_METADATA);
        parameters.addChildElement("attribute", this.attribute);
    }

    /* Methods - Property Getters */

    /**
     * @return the ipRangeSpecifications
     */
    public GenericListDataBlock getIpRangeSpecifications() {
        return this.ipRangeSpecifications;
    }

    /**
     * @return the sourceId
     */
    public long getSourceId() {
        return this.sourceId;
    }

    /**
     * @return the sourceType
     */
    public long getSourceType() {
        return this.sourceType;
    }

    /**
     * @return the attributeId
     */
    public long getAttributeId() {
        return this.attributeId;
    }

    /**
     * @return the attribute
     */
    public BLOBDataBlock getAttribute() {
        return this.attribute;
    }

}
