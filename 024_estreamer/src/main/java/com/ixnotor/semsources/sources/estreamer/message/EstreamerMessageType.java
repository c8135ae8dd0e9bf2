package com.ixnotor.semsources.sources.estreamer.message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for the raw message types eStreamer can issue.
 */
public enum EstreamerMessageType
{
    /**
     * NULL - no op
     */
    NULL("NULL", 0),
    /**
     * ERROR - something failed
     */
    ERROR("ERROR", 1),
    /**
     * Event data message
     */
    EVENT_DATA_MESSAGE("EVENT_DATA_MESSAGE", 4),
    /**
     * Single host profile data message
     */
    SINGLE_HOST_DATA_MESSAGE("SINGLE_HOST_DATA_MESSAGE", 6),
    /**
     * Multiple host profile data message.
     */
    MULTIPLE_HOST_DATA_MESSAGE("MULTIPLE_HOST_DATA_MESSAGE", 7);

    /**
     * Maps each wire value to a constant name. lookup converts back through valueOf, so each text
     * must equal its constant's name exactly.
     */
    static Map<Short, String> lookup = null;
    static
    {
        Map<Short, String> tmplookup = new HashMap<Short, String>();

        for (EstreamerMessageType op : EstreamerMessageType.values())
        {
            // A duplicated wire value would overwrite the earlier entry, so every constant needs a
            // distinct value.
            tmplookup.put(op.getValue(), op.getText());
        }
        // A read-only view is handed out by getLookupMap, so callers cannot add or remove entries.
        lookup = Collections.unmodifiableMap(tmplookup);
    }
    /**
     * the numeric type of this enumeration
     */
    public short                       value;

    /**
     * the text value - just for logging and such
     */
    public String                      text;

    /**
     * Constructor - set up the corresponding text and value.
     * @param parameterText the text representation of this subtype
     * @param parameterValue the numeric value assigned to this sub type
     */
    EstreamerMessageType(String parameterText, int parameterValue)
    {
        // Cast to short to match the short type field read from the header. Values above 32767
        // would wrap negative.
        this.value = (short) parameterValue;
        this.text = parameterText;
    }

    /**
     * Retrieves the associated type value for this enumeration.
     *
     * @return the type value
     */
    public short getValue()
    {
        return value;
    }

    /**
     * Retrieves the associated text value for this enumeration.
     *
     * @return the text value
     */
    public String getText()
    {
        return text;
    }

    /**
     * Retrieves a map of all defined enum values, with their associated numeric
     * value as the key.
     *
     * @return a map of numeric values to enum names
     */
    public static Map<Short, String> getLookupMap()
    {
        return lookup;
    }

    /**
     * Retrieves the appropriate enumeration representation for the given
     * numeric value.
     *
     * @param ord the numeric representation to lookup
     * @return the enumeration representation for it
     */
    public static EstreamerMessageType lookup(short ord)
    {
        // Values with no constant, such as 2 or 5, end in an IllegalArgumentException without a
        // message.
        if (lookup.containsKey(ord)) { return EstreamerMessageType.valueOf(lookup.get(ord)); }

        throw new IllegalArgumentException();
    }
}
