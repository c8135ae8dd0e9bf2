/*
 * Maps numeric series 2 block type codes to enum constants. A static table, built once when the
 * class is loaded, links each code to its constant's text. lookup turns a code back into a
 * constant through valueOf, which only works while each text matches its constant's name.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The RNA series 2 data block types. As in RNADataBlockType, the text must equal the constant's name.
 */
public enum RNASeries2DataBlockType {

    STRING("STRING", 0),
    UUID_STRING_MAPPING("UUID_STRING_MAPPING", 1);

    public Long value;
    public String text;
    static Map<Long, String> lookup = null;

    static {
        // Built in a temporary map and then wrapped as unmodifiable, so the shared table cannot
        // change after class initialization.
        Map<Long, String> tmplookup = new HashMap<Long, String>();
        for (RNASeries2DataBlockType op : RNASeries2DataBlockType.values()) {
            tmplookup.put(op.getValue(), op.getText());
        }
        lookup = Collections.unmodifiableMap(tmplookup);
    }

    RNASeries2DataBlockType(String parameterText, long parameterValue) {
        this.value = parameterValue;
        this.text = parameterText;
    }

    public Long getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * A value with no constant throws IllegalArgumentException.
     */
    public static RNASeries2DataBlockType lookup(Long ord) {
        // A null code also ends in IllegalArgumentException, since the map holds no null key.
        if (lookup.containsKey(ord)) {
            // Example: lookup(1L) finds the text UUID_STRING_MAPPING, and valueOf returns that
            // constant.
            return RNASeries2DataBlockType.valueOf(lookup.get(ord));
        }
        throw new IllegalArgumentException();
    }
}
