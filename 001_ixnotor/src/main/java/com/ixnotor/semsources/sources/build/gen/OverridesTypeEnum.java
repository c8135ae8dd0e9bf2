/*
 * Type-safe enumeration of the override names, with one shared instance per constant. Each
 * constructor call registers the instance in a static map under its string. fromValue and
 * fromString consult that map to turn text back into a constant. Identity equality keeps
 * comparisons consistent with the single-instance rule.
 */
package com.ixnotor.semsources.sources.build.gen;

import com.sun.xml.bind.DatatypeConverterImpl;

import java.util.HashMap;
import java.util.Map;

public class OverridesTypeEnum {

    /**
     * Declared ahead of the constants so it exists when their constructors run; placed below them,
     * the put in the constructor would fail with a NullPointerException during class
     * initialization.
     */
    private final static Map valueMap = new HashMap();

    private final String lexicalValue;

    private final String value;

    public final static String _MESSAGE_MAPPING_FILE = DatatypeConverterImpl.installHook("message-mapping-file");

    public final static OverridesTypeEnum MESSAGE_MAPPING_FILE = new OverridesTypeEnum(_MESSAGE_MAPPING_FILE);

    public final static String _LOCALIZATION_FILE = DatatypeConverterImpl.installHook("localization-file");

    public final static OverridesTypeEnum LOCALIZATION_FILE = new OverridesTypeEnum(_LOCALIZATION_FILE);

    public final static String _APPCONFIG_FILE = DatatypeConverterImpl.installHook("appconfig-file");

    public final static OverridesTypeEnum APPCONFIG_FILE = new OverridesTypeEnum(_APPCONFIG_FILE);

    public final static String _EC_VM_FILE = DatatypeConverterImpl.installHook("");

    public final static OverridesTypeEnum EC_VM_FILE = new OverridesTypeEnum(_EC_VM_FILE);

    public final static String _CONFIG_KEYS_IMPL_NAME = DatatypeConverterImpl.installHook("config-keys-impl-name");

    public final static OverridesTypeEnum CONFIG_KEYS_IMPL_NAME = new OverridesTypeEnum(_CONFIG_KEYS_IMPL_NAME);

    public final static String _CONFIG_DELEGATE_IMPL_NAME = DatatypeConverterImpl.installHook("config-delegate-impl-name");

    public final static OverridesTypeEnum CONFIG_DELEGATE_IMPL_NAME = new OverridesTypeEnum(_CONFIG_DELEGATE_IMPL_NAME);
    public final static String _LOCALIZATION_TAG = DatatypeConverterImpl.installHook("localization-tag");
    public final static OverridesTypeEnum LOCALIZATION_TAG = new OverridesTypeEnum(_LOCALIZATION_TAG);


    protected OverridesTypeEnum(String v) {
        value = v;
        lexicalValue = v;
        // A later constant with the same string would replace the earlier one in the map.
        valueMap.put(v, this);
    }

    public String toString() {
        return lexicalValue;
    }

    public String getValue() {
        return value;
    }

    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Final and inherited from Object, so two references are equal only when they are the same
     * constant.
     */
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    public static OverridesTypeEnum fromValue(String value) {
        OverridesTypeEnum t = ((OverridesTypeEnum) valueMap.get(value));
        // Unknown strings throw IllegalArgumentException rather than returning null.
        if (t == null) {
            throw new IllegalArgumentException();
        } else {
            return t;
        }
    }

    public static OverridesTypeEnum fromString(String name) {
        return fromValue(name);
    }

}
