package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserCriticalityChangeDataBlock
 */
public class UserCriticalityChangeDataBlock extends RNADataBlockBase {

    /* Fields */

    private GenericListDataBlock ipRangeSpecifications;
    private long sourceId;
    private long sourceType;
    private long criticality;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_CRITICALITY;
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

        // The IP range list comes first and must be a GenericListDataBlock. Three unsigned ints
        // follow it.
        this.ipRangeSpecifications = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.ipRangeSpecifications.setDisplayName("ipRangeSpecifications");
        // The order is source id, source type, criticality. All three are kept as long so the full
        // unsigned 32-bit range fits.
        this.sourceId = cursor.readUnsignedInt();
        this.sourceType = cursor.readUnsignedInt();
        this.criticality = cursor.readUnsignedInt();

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
        parameters.addReference("source", this.sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addReference("sourceType", this.sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        // The criticality is emitted as a reference to a criticality metadata record, not as a
        // plain number.
        parameters.addReference("criticality", this.criticality, DataMessageRecordType.RNA_CRITICALITY_METADATA);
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
     * @return the criticality
     */
    public long getCriticality() {
        return this.criticality;
    }

}
