package com.ixnotor.semsources.sources.estreamer.util;

import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.IEstreamerEntity;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects named fields of an IEstreamerEntity for rendering. Entities report
 * their fields through the callbacks of this interface.
 */
public interface IParameterMap {

    /**
     * Names are relative to the current nesting; implementations may qualify or filter them.
     */
    void addBoolean(String name, boolean value);

    void addEnum(String name, short value)
                    throws NoTranslationAvailableException;

    void addShort(String name, short value);

    void addInteger(String name, int value);

    void addLong(String name, long value);

    /**
     * Add a reference to some complex type, such as a foreign key to a metadata entry.
     * @param name The name of the field to add the reference to. By convention, "Ref" is
     *  appended to the name (so "user" becomes "userRef").
     * @param id The FK ID.
     * @param type The meta-type of the record, by which we can find more parameters.
     *  If no translation can be found, the raw id is put instead, so that the foreign key
     *  reference is at least backed by something.
     */
    void addReference(String name, long id, DataMessageRecordType type);
    
    /** 
     * See {@link #addReference(String, long, DataMessageRecordType)}.
     * @param id The reference id as raw bytes.
     */
    void addReference(String name, byte[] id, DataMessageRecordType type);
    
    /**
     * Compound-key form of addReference. The items are combined into a single id, so their order
     * matters.
     */
    public void addReference(String name, List<Object> compoundKeyItems, DataMessageRecordType type);
    
    void addTimestamp(String name, long value);

    void addString(String name, String value);
    
    void addBytes(String name, byte[] value);
    
    void addBytes(String name, byte[] value, String sep);

    /**
     * Reports the child's fields nested under name. An empty name adds no nesting level.
     */
    void addChildElement(String name, IEstreamerEntity value)
                    throws NoTranslationAvailableException;

    /**
     * Yields the collected name-value pairs. MetadataParameterMap replays a cached map through
     * this to expand a reference.
     */
    public Iterator<Map.Entry<String, Object>> iterate();
}
