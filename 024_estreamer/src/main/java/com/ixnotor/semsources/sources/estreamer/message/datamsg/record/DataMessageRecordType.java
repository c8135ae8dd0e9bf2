package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum of the different 'Data Message Record' types.
 * 
 */
public enum DataMessageRecordType {
    /**
     * Record values must stay unique, because the lookup map is keyed by value and a repeated
     * value would overwrite the earlier entry. Only entries given a third argument of 0 are
     * legacy; a name containing LEGACY is not enough, so 37, 38 and 64 report version 1.
     */
    IPS_EVENT_RECORD_LEGACY("IPS_EVENT_RECORD_LEGACY", 1L, (short) 0),
    PACKET_RECORD("PACKET_RECORD", 2L),
    CLASSIFICATION_RECORD_LEGACY("CLASSIFICATION_RECORD_LEGACY", 3L, (short) 0),
    PRIORITY_METADATA("PRIORITY_METADATA", 4L),
    RULE_MESSAGE_LEGACY("RULE_MESSAGE_LEGACY", 5L, (short) 0),
    RNA_EVENT_DATA_LEGACY("RNA_EVENT_DATA_LEGACY", 6L, (short) 0),
    INTRUSION_EVENT_RECORD("INTRUSION_EVENT_RECORD", 7L),
    POLICY_VIOLATION_EVENT_LEGACY("POLICY_VIOLATION_EVENT_LEGACY", 8L, (short) 0),
    IPS_IMPACT_ALERT("IPS_IMPACT_ALERT", 9L),
    NEW_HOST_DETECTED("NEW_HOST_DETECTED", 10L),
    NEW_TCP_SERVICE("NEW_TCP_SERVICE", 11L),
    NEW_UDP_SERVICE("NEW_UDP_SERVICE", 12L),
    NEW_NETWORK_PROTOCOL("NEW_NETWORK_PROTOCOL", 13L),
    NEW_TRANSPORT_PROTOCOL("NEW_TRANSPORT_PROTOCOL", 14L),
    NEW_CLIENT_APPLICATION("NEW_CLIENT_APPLICATION", 15L),
    TCP_SERVICE_INFORMATION_UPDATE("TCP_SERVICE_INFORMATION_UPDATE", 16L),
    UDP_SERVICE_INFORMATION_UPDATE("UDP_SERVICE_INFORMATION_UPDATE", 17L),
    OS_INFORMATION_UPDATE("OS_INFORMATION_UPDATE", 18L),
    HOST_TIMEOUT("HOST_TIMEOUT", 19L),
    HOST_IP_ADDRESS_REUSED("HOST_IP_ADDRESS_REUSED", 20L),
    HOST_DELETED_HOST_LIMIT_REACHED("HOST_DELETED_HOST_LIMIT_REACHED", 21L),
    HOPS_CHANGE("HOPS_CHANGE", 22L),
    TCP_PORT_CLOSED("TCP_PORT_CLOSED", 23L),
    UDP_PORT_CLOSED("UDP_PORT_CLOSED", 24L),
    TCP_PORT_TIMEOUT("TCP_PORT_TIMEOUT", 25L),
    UDP_PORT_TIMEOUT("UDP_PORT_TIMEOUT", 26L),
    MAC_INFORMATION_CHANGE("MAC_INFORMATION_CHANGE", 27L),
    ADDITIONAL_MAC_DETECTED_FOR_HOST("ADDITIONAL_MAC_DETECTED_FOR_HOST", 28L),
    HOST_IP_ADDRESS_CHANGED("HOST_IP_ADDRESS_CHANGED", 29L),
    HOST_LAST_SEEN("HOST_LAST_SEEN", 30L),
    HOST_IDENTIFIED_AS_ROUTER_OR_BRIDGE("HOST_IDENTIFIED_AS_ROUTER_OR_BRIDGE", 31L),
    VULNERABILITY_CHANGE("VULNERABILITY_CHANGE", 32L),
    FLOW_STATISTICS("FLOW_STATISTICS", 33L),
    VLAN_TAG_INFORMATION_UPDATE("VLAN_TAG_INFORMATION_UPDATE", 34L),
    CLIENT_APPLICATION_TIMEOUT("CLIENT_APPLICATION_TIMEOUT", 35L),
    /**
     * This constant's text matches its own name, so lookup(36L) resolves through valueOf to
     * this constant, which carries value 36.
     */
    POLICY_VIOLATION_EVENT_LEGACY2("POLICY_VIOLATION_EVENT_LEGACY2", 36L, (short) 0),
    USER_SET_VALID_VULNERABILITIES_LEGACY("USER_SET_VALID_VULNERABILITIES_LEGACY", 37L),
    USER_SET_INVALID_VULNERABILITIES_LEGACY("USER_SET_INVALID_VULNERABILITIES_LEGACY", 38L),
    USER_DELETE_ADDRESS_LEGACY("USER_DELETE_ADDRESS_LEGACY", 39L, (short) 0),
    USER_DELETE_SERVICE_LEGACY("USER_DELETE_SERVICE_LEGACY", 40L, (short) 0),
    USER_SET_HOST_CRITICALITY_LEGACY("USER_SET_HOST_CRITICALITY_LEGACY", 41L, (short) 0),
    NETBIOS_NAME_CHANGE("NETBIOS_NAME_CHANGE", 42L),
    HOST_DROPPED_HOST_LIMIT_REACHED("HOST_DROPPED_HOST_LIMIT_REACHED", 44L),
    UPDATE_BANNER("UPDATE_BANNER", 45L),
    ADD_HOST_ATTRIBUTE("ADD_HOST_ATTRIBUTE", 46L),
    UPDATE_HOST_ATTRIBUTE("UPDATE_HOST_ATTRIBUTE", 47L),
    DELETE_HOST_ATTRIBUTE("DELETE_HOST_ATTRIBUTE", 48L),
    SET_HOST_ATTRIBUTE_VALUE_LEGACY("SET_HOST_ATTRIBUTE_VALUE_LEGACY", 49L, (short) 0),
    DELETE_HOST_ATTRIBUTE_VALUE_LEGACY("DELETE_HOST_ATTRIBUTE_VALUE_LEGACY", 50L, (short) 0),
    TCP_SERVICE_CONFIDENCE_UPDATE("TCP_SERVICE_CONFIDENCE_UPDATE", 51L),
    UDP_SERVICE_CONFIDENCE_UPDATE("UDP_SERVICE_CONFIDENCE_UPDATE", 52L),
    OS_CONFIDENCE_UPDATE("OS_CONFIDENCE_UPDATE", 53L),
    RNA_FINGERPRINT_METADATA("RNA_FINGERPRINT_METADATA", 54L),
    RNA_CLIENT_APPLICATION_METADATA("RNA_CLIENT_APPLICATION_METADATA", 55L),
    RNA_CLIENT_APPLICATION_TYPE_METADATA("RNA_CLIENT_APPLICATION_TYPE_METADATA", 56L),
    RNA_VULNERABILITY_METADATA("RNA_VULNERABILITY_METADATA", 57L),
    RNA_CRITICALITY_METADATA("RNA_CRITICALITY_METADATA", 58L),
    RNA_NETWORK_PROTOCOL_METADATA("RNA_NETWORK_PROTOCOL_METADATA", 59L),
    RNA_ATTRIBUTE_METADATA("RNA_ATTRIBUTE_METADATA", 60L),
    RNA_SCAN_TYPE_METADATA("RNA_SCAN_TYPE_METADATA", 61L),
    USER_METADATA("USER_METADATA", 62L),
    RNA_SERVICE_METADATA("RNA_SERVICE_METADATA", 63L),
    DETECTION_ENGINE_RECORD_LEGACY_METADATA("DETECTION_ENGINE_RECORD_LEGACY_METADATA", 64L),
    COMPLIANCE_EVENT_LEGACY("COMPLIANCE_EVENT_LEGACY", 65L, (short) 0),
    RULE_METADATA("RULE_METADATA", 66L),
    CLASSIFICATION_METADATA("CLASSIFICATION_METADATA", 67L),
    DETECTION_ENGINE_METADATA("DETECTION_ENGINE_METADATA", 68L),
    COMPLIANCE_POLICY_METADATA("COMPLIANCE_POLICY_METADATA", 69L),
    COMPLIANCE_RULE_METADATA("COMPLIANCE_RULE_METADATA", 70L),
    RNA_FLOW_STATISTICS("RNA_FLOW_STATISTICS", 71L),
    RNA_FLOW_CHUNKS("RNA_FLOW_CHUNKS", 73L),
    RNA_USER_SET_OS("RNA_USER_SET_OS", 74L),
    RNA_USER_SET_SERVICE("RNA_USER_SET_SERVICE", 75L),
    RNA_USER_DELETE_PROTOCOL("RNA_USER_DELETE_PROTOCOL", 76L),
    RNA_USER_DELETE_CLIENT_APPLICATION("RNA_USER_DELETE_CLIENT_APPLICATION", 77L),
    USER_DELETE_ADDRESS("USER_DELETE_ADDRESS", 78L),
    USER_DELETE_SERVICE("USER_DELETE_SERVICE", 79L),
    USER_SET_VALID_VULNERABILITIES("USER_SET_VALID_VULNERABILITIES", 80L),
    USER_SET_INVALID_VULNERABILITIES("USER_SET_INVALID_VULNERABILITIES", 81L),
    USER_SET_HOST_CRITICALITY("USER_SET_HOST_CRITICALITY", 82L),
    USER_SET_ATTRIBUTE_VALUE("USER_SET_ATTRIBUTE_VALUE", 83L),
    USER_DELETE_ATTRIBUTE_VALUE("USER_DELETE_ATTRIBUTE_VALUE", 84L),
    USER_ADD_HOST("USER_ADD_HOST", 85L),
    USER_ADD_SERVICE("USER_ADD_SERVICE", 86L),
    USER_ADD_CLIENT_APPLICATION("USER_ADD_CLIENT_APPLICATION", 87L),
    USER_ADD_PROTOCOL("USER_ADD_PROTOCOL", 88L),
    USER_ADD_SCAN_RESULT("USER_ADD_SCAN_RESULT", 89L),
    SOURCE_TYPE_METADATA("SOURCE_TYPE_METADATA", 90L),
    SOURCE_APPLICATION_METADATA("SOURCE_APPLICATION_METADATA", 91L),
    USER_DROPPED_CHANGE_EVENT("USER_DROPPED_CHANGE_EVENT", 92L),
    USER_REMOVED_CHANGE_EVENT("USER_REMOVED_CHANGE_EVENT", 93L),
    NEW_USER_IDENTIFICATION_EVENT("NEW_USER_IDENTIFICATION_EVENT", 94L),
    USER_LOGIN_CHANGE_EVENT("USER_LOGIN_CHANGE_EVENT", 95L),
    SOURCE_DETECTOR_METADATA("SOURCE_DETECTOR_METADATA", 96L),
    COMPLIANCE_EVENT("COMPLIANCE_EVENT", 97L),
    RUA_USER_RECORD("RUA_USER_RECORD", 98L),
    INTRUSION_EVENT_RECORD2("INTRUSION_EVENT_RECORD2", 100L, (short) 2),
    NEW_OS_EVENT("NEW_OS_EVENT", 101L),
    IDENTITY_CONFLICT_EVENT("IDENTITY_CONFLICT_EVENT", 102L),
    IDENTITY_TIMEOUT_EVENT("IDENTITY_TIMEOUT_EVENT", 103L),
    INTRUSION_EVENT_RECORD3("INTRUSION_EVENT_RECORD3", 104L, (short) 3),
    THIRD_PARTY_SCANNER_METADATA("THIRD_PARTY_SCANNER_METADATA", 106L),
    SECURITY_ZONE_NAME_METADATA("SECURITY_ZONE_NAME_METADATA", 115L),
    INTERFACE_NAME_METADATA("INTERFACE_NAME_METADATA", 116L),
    ACCESS_CONTROL_POLICY_NAME_METADATA("ACCESS_CONTROL_POLICY_NAME_METADATA", 117L),
    MANAGED_DEVICE_METADATA("MANAGED_DEVICE_METADATA", 123L),
    INTRUSION_EVENT_RECORD_IPV4("INTRUSION_EVENT_RECORD_IPV4", 207L);

    /** The value of the enumerated type. */
    public Long value;

    /** The text representation of the type. */
    public String text;

    /** The version of the type. */
    public short version;

    /** A mapping of the 'value' tokens to their enum text (Used for looking up enums from their numeric value). */
    static Map<Long, String> lookup = null;
    static {
        Map<Long, String> tmplookup = new HashMap<Long, String>();
        // Every enum constant is constructed before this static block runs, so values() is
        // complete here.
        for (DataMessageRecordType r : DataMessageRecordType.values()) {
            tmplookup.put(r.getValue(), r.getText());
        }

        // Callers of getLookupMap get a read-only view, so put or remove through it throws
        // UnsupportedOperationException.
        lookup = Collections.unmodifiableMap(tmplookup);
    }

    /**
     * Constructor.
     * 
     * @param parameterText
     *            The text representation of the enumerated value.
     * @param parameterValue
     *            The numeric value of the enumerated value.
     */
    DataMessageRecordType(String parameterText, long parameterValue) {
        // Two-argument entries default to version 1, so isLegacyRecordType is false for them.
        this(parameterText, parameterValue, (short) 1);
    }

    /**
     * Constructor.
     * 
     * @param parameterText
     *            The text representation of the enumerated value.
     * @param parameterValue
     *            The numeric value of the enumerated value.
     * @param parameterVersion
     *            The version of the enumerated value.
     */
    DataMessageRecordType(String parameterText, long parameterValue, short parameterVersion) {
        value = parameterValue;
        text = parameterText;
        version = parameterVersion;
    }

    /**
     * Returns the value of the enumerated type.
     * 
     * @return The numeric value of the enumerated type.
     */
    public Long getValue() {
        return value;
    }

    /**
     * Returns the text representation of the enumerated value.
     * 
     * @return The text representation of the enumerated type.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns whether this is a legacy record type.
     * 
     * @return Whether this is a legacy record type.
     */
    public boolean isLegacyRecordType() {
        // Only an explicit version of 0 marks a legacy type.
        return version == 0;
    }

    /**
     * Returns whether this is a metadata record type.
     * 
     * @return Whether this is a metadata record type.
     */
    public boolean isMetadataRecordType() {
        // This is decided by the text suffix, so PRIORITY_METADATA counts as well. Changing a
        // constant's text can change this result.
        return text.endsWith("_METADATA");
    }

    /**
     * Returns the version of the enumerated value.
     * 
     * @return The version of the enumerated value.
     */
    public short getVersion() {
        return version;
    }

    /**
     * Returns the static lookup map of the enums.
     * 
     * @return The static lookup map of the enums.
     */
    public static Map<Long, String> getLookupMap() {
        return lookup;
    }

    /**
     * Performs a lookup based on the provided value.
     * 
     * @param ord
     *            The numeric value of the enum.
     * @return The enum associated with the provided value.
     */
    public static DataMessageRecordType lookup(Long ord) {
        // A null or unknown value, such as 43 or 72, fails this test and ends in an
        // IllegalArgumentException with no message.
        if (lookup.containsKey(ord)) {
            // This resolves by text, not by value, so constants that share a text map to the
            // constant whose name equals that text.
            return DataMessageRecordType.valueOf(lookup.get(ord));
        } else {
            throw new IllegalArgumentException();
        }
    }
};
