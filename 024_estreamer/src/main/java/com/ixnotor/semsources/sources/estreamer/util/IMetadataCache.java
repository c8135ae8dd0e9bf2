package com.ixnotor.semsources.sources.estreamer.util;

import com.ixnotor.semsources.sources.estreamer.message.datamsg.EventDataMessage;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;

/**
 * Holds collected metadata records by record type and id, so later references can be expanded into
 * their fields.
 */
public interface IMetadataCache {

    /**
     * @param message The message to potentially cache information from.
     * @return True if the cache was updated, false otherwise.
     */
    public boolean cacheMetadataInfo(EventDataMessage message);
    
    /**
     * MetadataCache returns null when nothing is held for this type and id pair.
     */
    public IParameterMap getMetadata(DataMessageRecordType type, MetadataParameterId id);
    
}
