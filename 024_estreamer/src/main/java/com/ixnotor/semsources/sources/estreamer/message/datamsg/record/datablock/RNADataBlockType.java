/*
 * Defines the closed set of RNA data block type codes, each with its name text and a format
 * version. A static initializer builds an unmodifiable map from numeric code to name. lookup
 * converts a code back to a constant by going through that map and then valueOf, and it throws
 * IllegalArgumentException for codes with no entry. Constants built with version 0 are the ones
 * isLegacyRecordType reports as legacy. RNADataBlockFactory relies on lookup to dispatch each
 * block header it reads.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration of all types of RNA data blocks supported by FireSIGHT.
 * Any new RNA data blocks added to FireSIGHT will need to be reflected here.
 */
public enum RNADataBlockType {

    /**
     * Each constant's text repeats its own name, because lookup rebuilds the constant through
     * valueOf(text). A text that differed from the name would make valueOf throw for that code.
     */
    STRING("STRING", 0),
    SERVICE_SUBTYPE("SERVICE_SUBTYPE", 1),
    /**
     * A third argument of 0 marks a legacy format. Constants built without a third argument get
     * version 1 through the two-argument constructor.
     */
    OS_1_1_LEGACY("OS_1_1_LEGACY", 3, (short)0),
    PROTOCOL("PROTOCOL", 4),
    MAC_ADDRESS("MAC_ADDRESS", 5),
    HOST_PROFILE_1_0_LEGACY("HOST_PROFILE_1_0_LEGACY", 6, (short)0),
    INTEGER_DATA("INTEGER_DATA", 7),
    VULNERABILITY("VULNERABILITY", 8),
    FLOW_DATA_2_0_LEGACY("FLOW_DATA_2_0_LEGACY", 9, (short)0),
    BLOB("BLOB", 10),
    LIST("LIST", 11),
    SERVICE_LEGACY("SERVICE_LEGACY", 12, (short)0),
    HOST_PROFILE_1_0_1_LEGACY("HOST_PROFILE_1_0_1_LEGACY", 13, (short)0),
    VLAN("VLAN", 14),
    HOST_PROFILE_VERSION_2_0_LEGACY("HOST_PROFILE_VERSION_2_0_LEGACY", 15, (short)0),
    OS_LEGACY("OS_LEGACY", 16, (short)0),
    FLOW_LEGACY("FLOW_LEGACY", 18, (short)0),
    POLICY_VIOLATION_3_2_LEGACY("POLICY_VIOLATION_3_2_LEGACY", 19, (short)0),
    IDS_IMPACT_ALERT("IDS_IMPACT_ALERT", 20),
    USER_VULNERABILITY_LEGACY("USER_VULNERABILITY_LEGACY", 22, (short)0),
    USER_VULNERABILITY_CHANGE_LEGACY("USER_VULNERABILITY_CHANGE_LEGACY", 23, (short)0),
    USER_IP_LEGACY("USER_IP_LEGACY", 24, (short)0),
    USER_HOST_DELETION_LEGACY("USER_HOST_DELETION_LEGACY", 25, (short)0),
    USER_SERVICE_LEGACY("USER_SERVICE_LEGACY", 26, (short)0),
    USER_SERVICE_DELETION_LEGACY("USER_SERVICE_DELETION_LEGACY", 27, (short)0),
    USER_CRITICALITY_CHANGE_LEGACY("USER_CRITICALITY_CHANGE_LEGACY", 28, (short)0),
    CLIENT_APPLICATION_LEGACY("CLIENT_APPLICATION_LEGACY", 29, (short)0),
    HOST_PROFILE_3_0_LEGACY("HOST_PROFILE_3_0_LEGACY", 30, (short)0),
    GENERIC_LIST("GENERIC_LIST", 31),
    FLOW_DATA_3_0_LEGACY("FLOW_DATA_3_0_LEGACY", 32, (short)0),
    POLICY_VIOLATION_4_0_LEGACY("POLICY_VIOLATION_4_0_LEGACY", 33, (short)0),
    HOST_PROFILE("HOST_PROFILE", 34),
    STRING_INFORMATION("STRING_INFORMATION", 35),
    HOST_SERVICE_LEGACY("HOST_SERVICE_LEGACY", 36, (short)0),
    SERVICE_BANNER("SERVICE_BANNER", 37),
    ATTRIBUTE_ADDRESS("ATTRIBUTE_ADDRESS", 38),
    ATTRIBUTE_LIST_ITEM("ATTRIBUTE_LIST_ITEM", 39),
    ATTRIBUTE_DEFINITION_LEGACY("ATTRIBUTE_DEFINITION_LEGACY", 40, (short)0),
    USER_ATTRIBUTE_VALUE_LEGACY("USER_ATTRIBUTE_VALUE_LEGACY", 41, (short)0),
    HOST_CLIENT_APPLICATION("HOST_CLIENT_APPLICATION", 42),
    FLOW_DATA_3_5_LEGACY("FLOW_DATA_3_5_LEGACY", 43, (short)0),
    SCAN_VULNERABILITY("SCAN_VULNERABILITY", 44),
    SCAN_RESULT_LEGACY("SCAN_RESULT_LEGACY", 45, (short)0),
    USER_CHANGE_VULNERABILITY_LEGACY("USER_CHANGE_VULNERABILITY_LEGACY", 46, (short)0),
    FULL_HOST_PROFILE("FULL_HOST_PROFILE", 47),
    ATTRIBUTE_VALUE("ATTRIBUTE_VALUE", 48),
    VULNERABILITY_LIST("VULNERABILITY_LIST", 49),
    FULL_HOST_SERVICE_LEGACY("FULL_HOST_SERVICE_LEGACY", 50, (short)0),
    FULL_SERVICE_SUBTYPE("FULL_SERVICE_SUBTYPE", 51),
    POLICY_EVENT("POLICY_EVENT", 52),
    OPERATING_SYSTEM("OPERATING_SYSTEM", 53),
    POLICY_ENGINE_CONTROL_MESSAGE("POLICY_ENGINE_CONTROL_MESSAGE", 54),
    ATTRIBUTE_DEFINITION("ATTRIBUTE_DEFINITION", 55),
    FLOW_STATISTICS("FLOW_STATISTICS", 56),
    USER_PROTOCOL("USER_PROTOCOL", 57),
    USER_PROTOCOL_LIST_LEGACY("USER_PROTOCOL_LIST_LEGACY", 58, (short)0),
    USER_CLIENT_APPLICATION("USER_CLIENT_APPLICATION", 59),
    USER_CLIENT_APPLICATION_LIST("USER_CLIENT_APPLICATION_LIST", 60),
    IP_RANGE_SPECIFICATION("IP_RANGE_SPECIFICATION", 61),
    ATTRIBUTE_SPECIFICATION("ATTRIBUTE_SPECIFICATION", 62),
    MAC_ADDRESS_SPECIFICATION("MAC_ADDRESS_SPECIFICATION", 63),
    IP_ADDRESS_SPECIFICATION("IP_ADDRESS_SPECIFICATION", 64),
    USER_PRODUCT("USER_PRODUCT", 65),
    FLOW_CHUNK("FLOW_CHUNK", 66),
    FIX_LIST("FIX_LIST", 67),
    HOST_SERVICE("HOST_SERVICE", 68),
    FULL_HOST_SERVICE("FULL_HOST_SERVICE", 69),
    GENERIC_SCAN_RESULTS("GENERIC_SCAN_RESULTS", 71),
    SCAN_RESULT("SCAN_RESULT", 72),
    USER_INFORMATION_LOGIN("USER_INFORMATION_LOGIN", 73),
    USER_ACCOUNT_UPDATE_MESSAGE("USER_ACCOUNT_UPDATE_MESSAGE", 74),
    USER_INFORMATION("USER_INFORMATION", 75),
    USER_SERVICE("USER_SERVICE", 76),
    USER_SERVICE_LIST("USER_SERVICE_LIST", 77),
    USER_HOSTS("USER_HOSTS", 78),
    USER_VULNERABILITY("USER_VULNERABILITY", 79),
    USER_VULNERABILITY_CHANGE("USER_VULNERABILITY_CHANGE", 80),
    USER_CRITICALITY("USER_CRITICALITY", 81),
    USER_ATTRIBUTE_VALUE("USER_ATTRIBUTE_VALUE", 82),
    USER_PROTOCOL_LIST("USER_PROTOCOL_LIST", 83),
    OPERATING_SYSTEM_FINGERPRINT("OPERATING_SYSTEM_FINGERPRINT", 87),
    SERVICE_INFORMATION("SERVICE_INFORMATION", 88),
    /**
     * Codes 89 to 92 are built with version 2, so isLegacyRecordType is false for them and
     * getVersion returns 2.
     */
    HOST_SERVICE2("HOST_SERVICE2", 89, (short) 2),
    FULL_HOST_SERVICE2("FULL_HOST_SERVICE2", 90, (short)2),
    HOST_PROFILE2("HOST_PROFILE2", 91, (short) 2),
    FULL_HOST_PROFILE2("FULL_HOST_PROFILE2", 92, (short) 2),
    IDENTITY_DATA("IDENTITY_DATA", 94),
    HOST_MAC_ADDRESS("HOST_MAC_ADDRESS", 95),
    SECONDARY_HOST_UPDATE("SECONDARY_HOST_UPDATE", 96);

    /**
     * The fields are public and not final, so any caller can change them. value and text feed the
     * static lookup map, which is built once when the class loads.
     */
    public Long value;
    public String text;
    public short version;
    static Map<Long, String> lookup = null;

    static {

        // The map is filled from values() in declaration order. If two constants ever shared a
        // code, put would let the later constant replace the earlier one without any error.
        Map<Long, String> tmplookup = new HashMap<Long, String>();
        for (RNADataBlockType op : RNADataBlockType.values())
        {
            tmplookup.put(op.getValue(), op.getText());
        }
        // The map is wrapped as read-only before it is published, so the map returned by
        // getLookupMap cannot be modified by callers.
        lookup = Collections.unmodifiableMap(tmplookup);
    }


    RNADataBlockType(String parameterText, long parameterValue) {
        // The default version is 1, meaning current and not legacy.
        this(parameterText, parameterValue, (short)1);
    }

    RNADataBlockType(String parameterText, long parameterValue, short version) {
        this.value = parameterValue;
        this.text = parameterText;
        this.version = version;
    }

    public Long getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public boolean isLegacyRecordType() {
        // True only for the constants built with version 0. Both version 1 and version 2 count as
        // not legacy.
        return (version == 0);
    }

    public short getVersion() {
        return version;
    }

    public static Map<Long, String> getLookupMap() {
        return lookup;
    }

    public static RNADataBlockType lookup(Long ord) {

        // A null or unknown code fails this check and falls through to the throw below. For
        // example, 70 has no constant, because the codes jump from 69 to 71. A known code such as
        // 20 maps to the text "IDS_IMPACT_ALERT", and valueOf turns that text back into the
        // constant.
        if (lookup.containsKey(ord)) {
            return RNADataBlockType.valueOf(lookup.get(ord));
        }
        // The exception carries no message. RNADataBlockFactory catches it and replaces it with
        // its own version-support exception.
        throw new IllegalArgumentException();
    }

}
