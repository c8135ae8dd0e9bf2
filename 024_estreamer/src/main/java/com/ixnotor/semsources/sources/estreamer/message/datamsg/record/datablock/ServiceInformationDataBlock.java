/*
 * Reads what a source reports about a service and emits it as parameters. The wire order is a
 * service id, two nested string blocks for vendor and version, then source type and source id;
 * each string comes through the block factory and only its text is kept. On output the three ids
 * go out as references tagged with their metadata record types, and serviceId and sourceId go out
 * under the keys "service" and "source".
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * What a source says a service is: service, vendor, version, source.
 */
public class ServiceInformationDataBlock extends RNADataBlockBase {

    private long serviceId;
    private String vendor;
    private String version;
    private long sourceType;
    private long sourceId;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.SERVICE_INFORMATION;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        serviceId = cursor.readUnsignedInt();
        vendor = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        version = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        sourceType = cursor.readUnsignedInt();
        sourceId = cursor.readUnsignedInt();
        // Returns every byte this read consumed, base part and nested strings included: a cursor
        // total of 200 before and 236 after gives 36.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addReference("service", serviceId, DataMessageRecordType.RNA_SERVICE_METADATA);
        parameters.addString("vendor", vendor);
        parameters.addString("version", version);
        parameters.addReference("sourceType", sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
        parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
    }
}
