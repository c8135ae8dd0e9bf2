package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserHostsDataBlock
 */
public class UserHostsDataBlock extends RNADataBlockBase {

    /* Fields */

    private GenericListDataBlock ipRangeSpecifications;
    private GenericListDataBlock macRangeSpecifications;
    private long sourceId;
    private long sourceType;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_HOSTS;
    }

    /**
     * Read this DataBlock from the cursor.
     *
     * @return the number of bytes read
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception  {

        // The start total is taken before super.read, so the returned count includes the base
        // block.
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the RNA DataBlock
        super.read(cursor);

        // Two lists come before the ints: IP ranges first, then MAC ranges. Both must be
        // GenericListDataBlock, or the cast stops the read.
        this.ipRangeSpecifications = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.ipRangeSpecifications.setDisplayName("ipRangeSpecifications");
        this.macRangeSpecifications = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.macRangeSpecifications.setDisplayName("macRangeSpecifications");
        // The source id precedes the source type here, as in the attribute and criticality blocks.
        this.sourceId = cursor.readUnsignedInt();
        this.sourceType = cursor.readUnsignedInt();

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

        // Base parameters go in first, then the two lists as child elements, then the id
        // references.
        super.collectParameters(parameters);

        parameters.addChildElement("ipRangeSpecifications", this.ipRangeSpecifications);
        parameters.addChildElement("macRangeSpecifications", this.macRangeSpecifications);
        parameters.addReference("source", this.sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addReference("sourceType", this.sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
    }

    /* Methods - Property Getters */

    /**
     * @return the ipRangeSpecifications
     */
    public GenericListDataBlock getIpRangeSpecifications() {
        return this.ipRangeSpecifications;
    }

    /**
     * @return the macRangeSpecifications
     */
    public GenericListDataBlock getMacRangeSpecifications() {
        return this.macRangeSpecifications;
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

}
