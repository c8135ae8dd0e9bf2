/*
 * Decodes a priority metadata record, an id paired with a name, and exposes both as parameters.
 * read consumes the standard header, then an unsigned 32-bit id and a name preceded by an unsigned
 * 16-bit length. collectParameters emits the header plus these two fields, and getParameterId keys
 * the record by the id.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

public class PriorityMetadataRecord extends DataMessageRecordBase implements IMetadataRecord  {

	/**
	 * Stored as long to hold the unsigned 32-bit wire value.
	 */
	private long priorityId;
	private String name;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.PRIORITY_METADATA;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the standard record header
        int len =0;
        // The header must be consumed before the body fields.
        super.read(cursor);

        priorityId = cursor.readUnsignedInt();

        // The 16-bit length is read just before the name bytes it sizes.
        len = cursor.readUnsignedShort();
        name = readRawString(cursor, len);

        // Example: a 6-byte name gives 4 + 2 + 6 = 12 body bytes, plus the header.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // write the standard header properties
        super.collectParameters(parameters);

        parameters.addLong("priorityId", priorityId);
        parameters.addString("name", name);
    }

    @Override
    public MetadataParameterId getParameterId() {
        // The priority id alone is the metadata key.
        return new MetadataParameterId("priorityId", priorityId);
    }

	public long getPriorityId() {
		return priorityId;
	}

	public String getName() {
		return name;
	}

}
