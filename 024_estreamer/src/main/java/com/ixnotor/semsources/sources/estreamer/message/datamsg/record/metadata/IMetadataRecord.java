package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

/**
 * Metadata records expose one identifying key: a numeric id or UUID bytes.
 */
public interface IMetadataRecord {

    /**
     * Returns the MetadataParameterId that identifies this metadata record.
     *
     * @return the identifying parameter id
     */
    public MetadataParameterId getParameterId();

}
