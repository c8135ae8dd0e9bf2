package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wrapper class to hold the caches for the FileMonitor objects.  Cache is implemented
 * using a ConcurrentHashMap of ConcurrentHashMaps.
 *
 */
class FileMonitorCache
{
    /**
     * Cache to hold cached files for the folders.  The first level is keyed by unique folder name.
     * The second level is a Flyweight-pattern based store of existing files.
     */
    private final Map<String, Map<String, FileTrace>> _fileTraceCache;
    
    public FileMonitorCache()
    {
        super();
        // The top level is concurrent. ConcurrentHashMap rejects null keys, so a null folder name
        // throws NullPointerException.
        _fileTraceCache = new ConcurrentHashMap<String, Map<String, FileTrace>>();
    }

    /**
     * Returns null when no cache was created for the folder.
     */
    public Map<String, FileTrace> getCacheForFolder(String folderUniqueName)
    {
        return _fileTraceCache.get(folderUniqueName);
    }
    
    /**
     * Stores a new empty concurrent map only when none exists. The returned map is live, so its
     * changes are seen by every caller.
     */
    public Map<String, FileTrace> getOrCreateCacheForFolder(String folderUniqueName)
    {
        if (!_fileTraceCache.containsKey(folderUniqueName))
        {
            _fileTraceCache.put(folderUniqueName, new ConcurrentHashMap<String, FileTrace>());
        }
        
        return getCacheForFolder(folderUniqueName);
    }
    
    public void removeCacheForFolder(String folderUniqueName)
    {
        _fileTraceCache.remove(folderUniqueName);
    }
    
    /**
     * Replaces any cache already held for the folder.
     */
    public void addCacheForFolder(String folderUniqueName, Map<String, FileTrace> cache)
    {
        _fileTraceCache.put(folderUniqueName, cache);
    }
}
