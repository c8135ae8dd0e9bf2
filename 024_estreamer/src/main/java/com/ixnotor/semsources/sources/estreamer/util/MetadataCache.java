/*
 * Keeps an in-memory lookup from metadata record type and parameter id to the parameters collected
 * from the latest metadata message for that pair. cacheMetadataInfo is fed event data messages;
 * only those whose record type is a metadata type are flattened into a fresh BasicParameterMap and
 * stored. getMetadata reads the same nested map and returns null when either level has no entry,
 * which MetadataParameterMap takes as its cue to fall back to the raw id.
 */
package com.ixnotor.semsources.sources.estreamer.util;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.EventDataMessage;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.IMetadataRecord;

import java.util.HashMap;
import java.util.Map;

public class MetadataCache implements IMetadataCache {

    private Map<DataMessageRecordType, Map<MetadataParameterId, IParameterMap>> cache
        = new HashMap<DataMessageRecordType, Map<MetadataParameterId, IParameterMap>>();
    
    private ILogger logger;
    
    public MetadataCache() {
        logger = FrameworksContext.getInstance().getLogger(getClass());
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean cacheMetadataInfo(EventDataMessage message) {
        boolean cacheUpdated = false;
        
        // Check to see if this is a metadata type.
        if (message != null && message.getRecordType().isMetadataRecordType()) {
            if (logger.isDebugEnabled()) {
                logger.debug(message);
            }
            
            IParameterMap paramCollector = new BasicParameterMap();
            Map<MetadataParameterId, IParameterMap> currentMetadata = null;
            
            // The inner map for a type is created and registered before the record is collected,
            // so the type stays in the cache even if a later step throws.
            if (cache.containsKey(message.getRecordType())) {
                if (logger.isDebugEnabled()) {
                    logger
                        .debug(
                            "Got metadata for an existing type: %s", 
                            new Object[] { message.getRecordType() });
                }
                
                currentMetadata = cache.get(message.getRecordType());
            }
            else {
                if (logger.isDebugEnabled()) {
                    logger
                        .debug(
                            "Got a new metadata type: %s", 
                            new Object[] { message.getRecordType() });
                }
                
                currentMetadata = new HashMap<MetadataParameterId, IParameterMap>();
                cache.put(message.getRecordType(), currentMetadata);
            }
            
            try {
                // A NoTranslationAvailableException is swallowed, so the parameters added before
                // it was thrown are still cached.
                message.getRecord().collectParameters(paramCollector);
            } catch (NoTranslationAvailableException e) {
                // Ignore
            }
            
            // The record must implement IMetadataRecord; put replaces any entry whose id has equal
            // byte and long parts (the name is ignored by equals), so the newest message wins.
            currentMetadata.put(((IMetadataRecord)message.getRecord()).getParameterId(), paramCollector);
            
            if (logger.isDebugEnabled()) {
                logger
                    .debug(
                        "Done processing metadata type: %s (key = %s", 
                        new Object[] { message.getRecordType(),
                        ((IMetadataRecord)message.getRecord()).getParameterId() });
            }
            
            cacheUpdated = true;
        }
        
        return cacheUpdated;
    }

    /** {@inheritDoc} */
    @Override
    public IParameterMap getMetadata(DataMessageRecordType type,
                                     MetadataParameterId id) {
        IParameterMap parameters = null;
        
        if (cache.containsKey(type) == true) {
            Map<MetadataParameterId, IParameterMap> currentMetadata = cache.get(type);
            
            if (currentMetadata.containsKey(id) == true) {
                parameters = currentMetadata.get(id);
            }
        }
        
        return parameters;
    }

}
