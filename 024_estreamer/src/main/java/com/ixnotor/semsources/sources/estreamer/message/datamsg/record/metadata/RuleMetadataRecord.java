package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import java.util.Arrays;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Maps a rule (rule id, generator id, revision, each 4 bytes) to its message, which has a two-byte
 * length prefix.
 */
public class RuleMetadataRecord extends DataMessageRecordBase implements IMetadataRecord {

    private long ruleId;
    private long generatorId;
    private long ruleRevision;
    private String message;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.RULE_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        ruleId = cursor.readUnsignedInt();
        generatorId = cursor.readUnsignedInt();
        ruleRevision = cursor.readUnsignedInt();
        message = readRawString(cursor, cursor.readUnsignedShort());
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addLong("ruleId", ruleId);
        parameters.addLong("generatorId", generatorId);
        parameters.addLong("ruleRevision", ruleRevision);
        parameters.addString("message", message);
    }

    /**
     * Keyed as the intrusion records refer to a rule: the hash of rule id, generator id and
     * revision, as Longs in that order.
     */
    @Override
    public MetadataParameterId getParameterId() {
        return new MetadataParameterId("rule",
                Arrays.hashCode(new Object[] { ruleId, generatorId, ruleRevision }));
    }
}
