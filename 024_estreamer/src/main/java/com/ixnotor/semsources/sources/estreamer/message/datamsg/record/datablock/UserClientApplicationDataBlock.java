package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserClientApplicationDataBlock
 */
public class UserClientApplicationDataBlock extends RNADataBlockBase {

    /* Fields */

    private GenericListDataBlock ipRangeSpecification;
    private long sourceType;
    private long sourceId;
    private String version;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_CLIENT_APPLICATION;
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

        // The IP range list comes first and must be a GenericListDataBlock, or the cast fails
        // before any other field is set.
        this.ipRangeSpecification = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.ipRangeSpecification.setDisplayName("ipRangeSpecification");
        // Here the source type is read before the source id, the reverse of the attribute and
        // criticality blocks. Swapping these two reads would exchange the values silently.
        this.sourceType = cursor.readUnsignedInt();
        this.sourceId = cursor.readUnsignedInt();
        // The version is a nested string block. A different block type here fails the cast after
        // the two ids were already stored.
        StringDataBlock stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.version = stringData.getString();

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
        parameters.addChildElement("ipRangeSpecification", this.ipRangeSpecification);
        // The references are added in the same type-then-id order in which they are read.
        parameters.addReference("sourceType", this.sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", this.sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addString("version", this.version);
    }

    /* Methods - Property Getters */

    /**
     * @return the ipRangeSpecification
     */
    public GenericListDataBlock getIpRangeSpecification() {
        return this.ipRangeSpecification;
    }

    /**
     * @return the sourceType
     */
    public long getSourceType() {
        return this.sourceType;
    }

    /**
     * @return the sourceId
     */
    public long getSourceId() {
        return this.sourceId;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return this.version;
    }

}
