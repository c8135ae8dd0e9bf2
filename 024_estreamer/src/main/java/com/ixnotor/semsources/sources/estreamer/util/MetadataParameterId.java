package com.ixnotor.semsources.sources.estreamer.util;

import java.util.Arrays;

/**
 * A key for a metadata entry. Because these can be both byte arrays and longs, we
 * have to present them both. They are wrapped up in this key to make storage easier.
 */
public class MetadataParameterId {

    /**
     * Exactly one of longId and byteId is set, depending on which constructor was used.
     */
    private final Long longId;
    private final byte[] byteId;
    private final String name;
    
    public MetadataParameterId(String name, long id) {
        this.name = name;
        this.longId = id;
        this.byteId = null;
    }
    
    public MetadataParameterId(String name, byte[] id) {
        this.name = name;
        this.longId = null;
        // Cloned so later changes to the caller's array cannot alter this key's hash and break map
        // lookups.
        this.byteId = id.clone();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The name is left out of hashing and equality, so the same id under different field names
        // finds the same cache entry.
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(byteId);
        result = prime * result + ((longId == null) ? 0 : longId.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MetadataParameterId other = (MetadataParameterId) obj;
        // Arrays.equals treats two null arrays as equal, which covers keys built from a long id.
        if (!Arrays.equals(byteId, other.byteId))
            return false;
        if (longId == null) {
            if (other.longId != null)
                return false;
        } else if (!longId.equals(other.longId))
            return false;
        return true;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "MetadataParameterId [byteId=" + Arrays.toString(byteId)
               + ", longId=" + longId + ", name=" + name + "]";
    }

    public String getName() {
        return name;
    }
    
    public Long getLongId() {
        return this.longId;
    }
    
    /**
     * Returns the internal array. Changing it changes this key's hash while the key may be sitting
     * in a map.
     */
    public byte[] getByteId() {
        return this.byteId;
    }
    
}
