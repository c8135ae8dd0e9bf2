package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserClientApplicationListDataBlock
 */
public class UserClientApplicationListDataBlock extends RNADataBlockBase {

    /* Fields */

    private long sourceType;
    private long sourceId;
    private GenericListDataBlock userClientApplications;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_CLIENT_APPLICATION_LIST;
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

        // In this block the two unsigned ints come first and the list comes last, unlike the other
        // user blocks, where a range list leads. The source type precedes the source id.
        this.sourceType = cursor.readUnsignedInt();
        this.sourceId = cursor.readUnsignedInt();
        // The list must be a GenericListDataBlock. Its display name is set only after it has been
        // read.
        this.userClientApplications = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.userClientApplications.setDisplayName("userClientApplications");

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
        // The two ids become references to metadata records. The list is added as a nested child
        // element.
        parameters.addReference("sourceType", this.sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", this.sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
        parameters.addChildElement("userClientApplications", this.userClientApplications);
    }

    /* Methods - Property Getters */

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
     * @return the userClientApplications
     */
    public GenericListDataBlock getUserClientApplications() {
        return this.userClientApplications;
    }

}
