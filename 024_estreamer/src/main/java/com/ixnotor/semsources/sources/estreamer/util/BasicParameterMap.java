package com.ixnotor.semsources.sources.estreamer.util;

import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.IEstreamerEntity;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A translation map that holds a name-value mapping, the simple implementation
 * of {@link IParameterMap}.
 */
public class BasicParameterMap implements IParameterMap {

    /**
     * Insertion-ordered, so iterate() yields fields in the order they were reported. A repeated
     * qualified name replaces the value but keeps its first position.
     */
    protected Map<String, Object> parameters;
    
    /** The current prefix, used so that we can add nested parameters. */
    protected String currentPrefix;
    
    public BasicParameterMap() {
        parameters = new LinkedHashMap<String, Object>();
        // An empty prefix means top level. Nested prefixes always end in a dot, e.g. "a.b.".
        currentPrefix = "";
    }
    
    /**
     * Add the current prefix to a name, and return the new name. If no prefix is
     * defined, this function returns the name as passed in.
     * @param name The name to qualify with the current prefix.
     * @return The qualified name (e.g., "foo.bar"), or @p name, unchanged (e.g. "bar")
     */
    private String buildQualifiedName(String name) {
        if (currentPrefix.length() > 0) {
            if (name.length() > 0) {
                return currentPrefix + name;
            }
            else {
                // An empty name under a prefix refers to the prefix itself, which
                // carries a trailing dot that we need to remove. "foo" + "." + "" = "foo.",
                // for example.
                return currentPrefix.substring(0, currentPrefix.length() - 1);
            }
        }
        else {
            return name;
        }
    }
    
    /**
     * Override me to do some special-case filtering.
     */
    protected boolean filter(String qualifiedName, String name) {
        // By default, filter out reserved
        return ((name.startsWith("reserved") == false));
    }
    
    /**
     * Keeps each value on one line, e.g. "a\tb\r\n" becomes "a b  " (two trailing spaces).
     */
    protected String flattenString(String text) {
        // Replace \n, \t and \r with spaces and drop NUL characters
        return text.replace("\n", " ")
                .replace("\t", " ")
                .replace("\r", " ")
                .replace("\0", "");
    }
    
    /**
     * Returns the live map, not a copy, so changes through it alter this collector.
     */
    public Map<String, Object> getParameterMap() {
        return parameters;
    }
    
    @Override
    public Iterator<Map.Entry<String, Object>> iterate() {
        return parameters.entrySet().iterator();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addBoolean(String name, boolean value) {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            // The filter tests the bare name, not the qualified one, so "reserved..." fields are
            // dropped at any nesting depth.
            parameters.put(qualifiedName, new Boolean(value));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addEnum(String name, short value)
                        throws NoTranslationAvailableException {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            // The raw numeric value is stored with no label lookup, so this implementation never
            // throws.
            parameters.put(qualifiedName, new Short(value));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addShort(String name, short value) {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            parameters.put(qualifiedName, new Short(value));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addInteger(String name, int value) {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            parameters.put(qualifiedName, new Integer(value));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addLong(String name, long value) {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            parameters.put(qualifiedName, new Long(value));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addReference(String name, long id, DataMessageRecordType type) {
        // We don't do any translation here - no cache. Just add the ID directly.
        addLong(name + "Ref", id);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addReference(String name, byte[] id, DataMessageRecordType type) {
        // Byte ids are rendered as unseparated hex, e.g. {0x0A, 0x1B} gives "0A1B".
        addBytes(name + "Ref", id);
    }
    
    @Override
    public void addReference(String name, List<Object> compoundKeyItems, DataMessageRecordType type) {
        // The key becomes Arrays.hashCode of its items, widened to long. Equal item lists give
        // equal ids, and an empty list gives 1.
        long id = Arrays.hashCode(compoundKeyItems.toArray());
        addLong(name + "Ref", id);
    }

    /** {@inheritDoc} */
    @Override
    public void addTimestamp(String name, long value) {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            // The value is epoch milliseconds, printed in the JVM default time zone because the
            // formatter sets none.
            parameters.put(qualifiedName, StringFormatUtil.dateTimeFormatter.print(value));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addString(String name, String value) {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            parameters.put(qualifiedName, flattenString(value));
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void addBytes(String name, byte[] value) {
        addBytes(name, value, "");
    }

    /** {@inheritDoc} */
    @Override
    public void addBytes(String name, byte[] value, String sep) {
        String qualifiedName = buildQualifiedName(name);
        if (filter(qualifiedName, name)) {
            parameters.put(qualifiedName, StringFormatUtil.stringifyByteArray(value, sep));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addChildElement(String name, IEstreamerEntity value)
            throws NoTranslationAvailableException {
        // A missing child element is recorded as a '<null>' string
        if (value == null) {
            addString(name, "<null>");
        }
        else {
            // We have to save this field, then restore it after dumping the sub-object
            // parameters. Otherwise, the prefix will never get wound back.
            String strOldPrefix = currentPrefix;
            
            // An empty name adds no prefix level, so the child's fields land directly beside the
            // parent's.
            if (name.length() > 0) {
                currentPrefix = currentPrefix + name + ".";
            }
            
            value.collectParameters(this);
            
            currentPrefix = strOldPrefix;
        }
    }

}
