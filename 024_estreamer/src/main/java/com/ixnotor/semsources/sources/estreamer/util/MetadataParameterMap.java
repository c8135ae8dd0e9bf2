package com.ixnotor.semsources.sources.estreamer.util;

import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.IEstreamerEntity;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A translation map that supports getting information directly from the Metadata cache.
 */
public class MetadataParameterMap extends BasicParameterMap {

    /**
     * Null until set. While it is null, the long and byte reference forms throw
     * IllegalStateException.
     */
    private IMetadataCache cache;

    public MetadataParameterMap() {
        this.cache = null;
    }
    
    public MetadataParameterMap(IMetadataCache cache) {
        setCache(cache);
    }

    @Override
    public void addReference(String name, long id, DataMessageRecordType type) {
        // If the cache hasn't been set, we can't do anything.
        if (cache == null) {
            throw new IllegalStateException("Metadata cache has not been initialized");
        }
        
        addReference(new MetadataParameterId(name, id), type);
    }

    @Override
    public void addReference(String name, byte[] id, DataMessageRecordType type) {
        if (cache == null) {
            throw new IllegalStateException("Metadata cache has not been initialized");
        }
        
        addReference(new MetadataParameterId(name, id), type);
    }

    @Override
    public void addReference(String name, List<Object> compoundKeyItems, DataMessageRecordType type) {
        // The id is the same list hash that BasicParameterMap uses, so it matches keys built the
        // same way.
        long id = Arrays.hashCode(compoundKeyItems.toArray());
        addReference(new MetadataParameterId(name, id), type);
    }
    
    protected void addReference(MetadataParameterId id, DataMessageRecordType type) {
        // The lookup matches on type and id value only. The reference name plays no part because
        // MetadataParameterId ignores it.
        IParameterMap translatedParams = cache.getMetadata(type, id);
        
        if (translatedParams == null) {
            // No translated parameters, so put the raw id in there. If there isn't
            // any translation entry for this, putting the raw id is the best we can do.
            
            if (id.getLongId() != null) {
                addLong(id.getName() + "Ref", id.getLongId());
            }
            else {
                addBytes(id.getName() + "Ref", id.getByteId());
            }
        }
        else {
            // The current prefix is disregarded; each translated parameter is added
            // under the reference name followed by a '.'.
            Map.Entry<String, Object> ent = null;
            String prefix = id.getName() + ".";
            
            Iterator<Map.Entry<String, Object>> iter = translatedParams.iterate();
            
            while (iter.hasNext()) {
                StringBuffer buf = new StringBuffer();
                ent = iter.next();
                buf.append(prefix);
                // Example: name "user" with cached key "name" gives "user.name". addString then
                // applies the current prefix, giving "a.user.name" under prefix "a.".
                buf.append(ent.getKey());
                
                // Entity values are expanded recursively under the built name. Any other value is
                // stored as its string form and flattened again by addString.
                if (ent.getValue() instanceof IEstreamerEntity) {
                    try {
                        addChildElement(buf.toString(), (IEstreamerEntity)ent.getValue());
                    } catch (NoTranslationAvailableException e) {
                        // Ignore: doesn't mean anything
                    }
                }
                else {
                    addString(buf.toString(), ent.getValue().toString());
                }
            }
        }
    }

    
    public IMetadataCache getCache() {
        return cache;
    }
    
    /**
     * Sets the cache that we'll use to collect translations.
     * @param cache The cache to use.
     */
    public void setCache(IMetadataCache cache) {
        this.cache = cache;
    }

}
