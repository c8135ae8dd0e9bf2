/*
 * Decodes the older detection engine metadata record, which carries only an id and a name, and
 * exposes both as parameters. read consumes the base header, then an unsigned 32-bit id and a name
 * whose length prefix is also 32 bits. Each record read is logged at info level. collectParameters
 * emits the header plus the id and name, and getParameterId keys the record by the id.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Record defining the configuration of the legacy DetectionEngine Metadata records.
 *
 */
public class DetectionEngineMetadataRecordLegacy extends DataMessageRecordBase implements IMetadataRecord {

    /**
     * Each instance gets its own logger from FrameworksContext, bound to this class, rather than
     * using the base class logger.
     */
    private ILogger logger = FrameworksContext.getInstance().getLogger(getClass());
    private long detectionEngineId;
    private String name;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.DETECTION_ENGINE_RECORD_LEGACY_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the standard record header
        super.read(cursor);

        // Read directly after the header, as the first body field.
        detectionEngineId = cursor.readUnsignedInt();
        // The length prefix is an unsigned 32-bit value here, taking 4 bytes where the 16-bit
        // prefixes in the other records take 2.
        long len = cursor.readUnsignedInt();
        name = readRawString(cursor, len);

        // Runs for every record, so each legacy detection engine record produces an info log line
        // with its name.
        logger.info("Processed eStreamer DETECTION_ENGINE_RECORD_LEGACY_METADATA. NameLength = " + len + " Detection Engine Name = " + this.name );

        if (logger.isDebugEnabled()) {
        	logger.debug("Processed eStreamer DETECTION_ENGINE_RECORD_LEGACY_METADATA. NameLength = " + len + " Detection Engine Name = " + this.name);
        }

        // Example: an 8-byte name gives 4 + 4 + 8 = 16 body bytes, plus the header.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // write the standard header properties
        super.collectParameters(parameters);
        parameters.addLong("detectionEngineId", detectionEngineId);
        parameters.addString("name", name);
    }

    @Override
    public MetadataParameterId getParameterId() {
        // The key uses the same name and id as the non-legacy detection engine record.
        return new MetadataParameterId("detectionEngineId", detectionEngineId);
    }

    public long getDetectionEngineId() {
        return detectionEngineId;
    }

    public String getName() {
        return name;
    }

}
