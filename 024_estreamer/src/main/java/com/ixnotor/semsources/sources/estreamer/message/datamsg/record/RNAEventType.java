/*
 * Maps the numeric event type/subtype pairs found in RNA record headers to named event constants.
 * Each constant carries its pair, a text and a version. The static initializer builds a read-only
 * map from each pair to that text, and lookup turns a pair back into a constant by passing the
 * stored text to valueOf. A pair not in the table makes lookup throw IllegalArgumentException,
 * which RNADataMessageRecord catches and replaces with UNKNOWN.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.frameworks.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum RNAEventType {
	/**
	 * UNKNOWN is also registered under the pair 0/0, so lookup(0L, 0L) returns it rather than
	 * throwing.
	 */
	UNKNOWN("UNKNOWN", 0L, 0L),
	NEW_HOST("NEW_HOST", 1000L, 1L),
	NEW_TCP_SERVICE("NEW_TCP_SERVICE", 1000L, 2L),
	NEW_NETWORK_PROTOCOL("NEW_NETWORK_PROTOCOL", 1000L, 3L),
	NEW_TRANSPORT_PROTOCOL("NEW_TRANSPORT_PROTOCOL", 1000L, 4L),
	NEW_IP_TO_IP_TRAFFIC("NEW_IP_TO_IP_TRAFFIC", 1000L, 5L),
	NEW_UDP_SERVICE("NEW_UDP_SERVICE", 1000L, 6L),
	NEW_CLIENT_APPLICATION("NEW_CLIENT_APPLICATION", 1000L, 7L),
	NEW_OS_EVENT("NEW_OS_EVENT", 1000L, 8L),
	HOST_IP_ADDRESS_CHANGED("HOST_IP_ADDRESS_CHANGED", 1001L, 1L),
	OS_INFORMATION_UPDATE("OS_INFORMATION_UPDATE", 1001L, 2L),
	HOST_IP_ADDRESS_REUSED("HOST_IP_ADDRESS_REUSED", 1001L, 3L),
	VULNERABILITY_CHANGE("VULNERABILITY_CHANGE", 1001L, 4L),
	HOPS_CHANGE("HOPS_CHANGE", 1001L, 5L),
	TCP_SERVICE_INFORMATION_UPDATE("TCP_SERVICE_INFORMATION_UPDATE", 1001L, 6L),
	HOST_TIMEOUT("HOST_TIMEOUT", 1001L, 7L),
	TCP_PORT_CLOSED("TCP_PORT_CLOSED", 1001L, 8L),
	UDP_PORT_CLOSED("UDP_PORT_CLOSED", 1001L, 9L),
	UDP_SERVICE_INFORMATION_UPDATE("UDP_SERVICE_INFORMATION_UPDATE", 1001L, 10L),
	TCP_PORT_TIMEOUT("TCP_PORT_TIMEOUT", 1001L, 11L),
	UDP_PORT_TIMEOUT("UDP_PORT_TIMEOUT", 1001L, 12L),
	MAC_INFORMATION_CHANGE("MAC_INFORMATION_CHANGE", 1001L, 13L),
	ADDITIONAL_MAC_DETECTED_FOR_HOST("ADDITIONAL_MAC_DETECTED_FOR_HOST", 1001L, 14L),
	HOST_LAST_SEEN("HOST_LAST_SEEN", 1001L, 15L),
	HOST_IDENTIFIED_AS_ROUTER_BRIDGE("HOST_IDENTIFIED_AS_ROUTER_BRIDGE", 1001L, 16L),
	FLOW_STATISTICS("FLOW_STATISTICS", 1001L, 17L),
	VLAN_TAG_INFORMATION_UPDATE("VLAN_TAG_INFORMATION_UPDATE", 1001L, 18L),
	HOST_DELETED_HOST_LIMIT_REACHED("HOST_DELETED_HOST_LIMIT_REACHED", 1001L, 19L),
	CLIENT_APPLICATION_TIMEOUT("CLIENT_APPLICATION_TIMEOUT", 1001L, 20L),
	NETBIOS_NAME_CHANGE("NETBIOS_NAME_CHANGE", 1001L, 21L),
	NETBIOS_DOMAIN_CHANGE("NETBIOS_DOMAIN_CHANGE", 1001L, 22L),
	HOST_DROPPED_HOST_LIMIT_REACHED("HOST_DROPPED_HOST_LIMIT_REACHED", 1001L, 23L),
	BANNER_UPDATE("BANNER_UPDATE", 1001L, 24L),
	TCP_SERVICE_CONFIDENCE_UPDATE("TCP_SERVICE_CONFIDENCE_UPDATE", 1001L, 25L),
	UDP_SERVICE_CONFIDENCE_UPDATE("UDP_SERVICE_CONFIDENCE_UPDATE", 1001L, 26L),
	OS_CONFIDENCE_UPDATE("OS_CONFIDENCE_UPDATE", 1001L, 27L),
	// 28 does not exist
	IDENTITY_CONFLICT("IDENTITY_CONFLICT", 1001L, 29L),
	IDENTITY_TIMEOUT("IDENTITY_TIMEOUT", 1001L, 30L),
	USER_SET_VALID_VULNERABILITIES("USER_SET_VALID_VULNERABILITIES", 1002L, 1L),
	USER_SET_INVALID_VULNERABILITIES("USER_SET_INVALID_VULNERABILITIES", 1002L, 2L),
	USER_DELETE_ADDRESS("USER_DELETE_ADDRESS", 1002L, 3L),
	USER_DELETE_SERVICE("USER_DELETE_SERVICE", 1002L, 4L),
	USER_SET_HOST_CRITICALITY("USER_SET_HOST_CRITICALITY", 1002L, 5L),
	HOST_ATTRIBUTE_ADD("HOST_ATTRIBUTE_ADD", 1002L, 6L),
	HOST_ATTRIBUTE_UPDATE("HOST_ATTRIBUTE_UPDATE", 1002L, 7L),
	HOST_ATTRIBUTE_DELETE("HOST_ATTRIBUTE_DELETE", 1002L, 8L),
	HOST_ATTRIBUTE_SET_VALUE("HOST_ATTRIBUTE_SET_VALUE", 1002L, 9L),
	HOST_ATTRIBUTE_DELETE_VALUE("HOST_ATTRIBUTE_DELETE_VALUE", 1002L, 10L),
	ADD_SCAN_RESULT("ADD_SCAN_RESULT", 1002L, 11L),
	USER_SET_VULNERABILITY_QUALIFICATION("USER_SET_VULNERABILITY_QUALIFICATION", 1002L, 12L),
	USER_POLICY_CONTROL("USER_POLICY_CONTROL", 1002L, 13L),
	DELETE_PROTOCOL("DELETE_PROTOCOL", 1002L, 14L),
	DELETE_CLIENT_APPLICATION("DELETE_CLIENT_APPLICATION", 1002L, 15L),
	USER_SET_OPERATING_SYSTEM("USER_SET_OPERATING_SYSTEM", 1002L, 16L),
	USER_ACCOUNT_SEEN("USER_ACCOUNT_SEEN", 1002L, 17L),
	USER_ACCOUNT_UPDATE("USER_ACCOUNT_UPDATE", 1002L, 18L),
	USER_SET_SERVICE("USER_SET_SERVICE", 1002L, 19L),
	/**
	 * Constants with the suffix 2 carry version 2 but reuse the text of the version-1 constant.
	 * lookup of 1002/20 therefore yields USER_DELETE_ADDRESS, not USER_DELETE_ADDRESS2, and lookup
	 * never returns any suffixed constant.
	 */
	USER_DELETE_ADDRESS2("USER_DELETE_ADDRESS", 1002L, 20L, (short) 2),
	USER_DELETE_SERVICE2("USER_DELETE_SERVICE", 1002L, 21L, (short) 2),
	USER_SET_VALID_VULNERABILITIES2("USER_SET_VALID_VULNERABILITIES", 1002L, 22L, (short) 2),
	USER_SET_INVALID_VULNERABILITIES2("USER_SET_INVALID_VULNERABILITIES", 1002L, 23L, (short) 2),
	USER_HOST_CRITICALITY("USER_HOST_CRITICALITY", 1002L, 24L),
	HOST_ATTRIBUTE_SET_VALUE2("HOST_ATTRIBUTE_SET_VALUE", 1002L, 25L, (short) 2),
	HOST_ATTRIBUTE_DELETE_VALUE2("HOST_ATTRIBUTE_DELETE_VALUE", 1002L, 26L, (short) 2),
	USER_ADD_HOST("USER_ADD_HOST", 1002L, 27L),
	USER_ADD_SERVICE("USER_ADD_SERVICE", 1002L, 28L),
	USER_ADD_CLIENT_APPLICATION("USER_ADD_CLIENT_APPLICATION", 1002L, 29L),
	USER_ADD_PROTOCOL("USER_ADD_PROTOCOL", 1002L, 30L),
	/**
	 * In the same way, 1003/1 resolves to FLOW_STATISTICS, whose own pair is 1001/17.
	 */
	FLOW_STATISTICS2("FLOW_STATISTICS", 1003L, 1L, (short) 2),
	FLOW_CHUNKS("FLOW_CHUNKS", 1003L, 2L),
	USER_INFORMATION("USER_INFORMATION", 1004L, 1L),
	USER_LOGIN_INFORMATION("USER_LOGIN_INFORMATION", 1004L, 2L),
	DELETE_USER_IDENTITY("DELETE_USER_IDENTITY", 1004L, 3L),
	USER_IDENTITY_DROPPED_USER_LIMIT_REACHED("USER_IDENTITY_DROPPED_USER_LIMIT_REACHED", 1004L, 4L),
	FULL_HOST_PROFILE("FULL_HOST_PROFILE", 1050L, 0L),
	
	;
	
	/**
	 * Stored as boxed Long so the getters can place them straight into Pair keys.
	 */
	public Long type;
	public Long subtype;
	public String text;
	public short version;

    /**
     * Keyed by a Pair of type and subtype, so finding a key depends on Pair comparing both values
     * in equals and hashCode. Each pair in the table is distinct, so no entry overwrites another.
     */
    static Map<Pair<Long, Long>, String> lookup = null;
    static {
        // Java runs an enum's static initializer after all constants are built, so values() here
        // sees the full list.
        Map<Pair<Long, Long>, String> tmplookup = new HashMap<Pair<Long, Long>, String>();

        for(RNAEventType op : RNAEventType.values())
            tmplookup.put(
                    new Pair<Long, Long>(op.getEventType(), op.getEventSubtype()),
            		op.getText());

        // Published as unmodifiable, so callers of getLookupMap cannot change the table that
        // lookup reads.
        lookup = Collections.unmodifiableMap(tmplookup);
    }
	
	/**
	 * The three-argument form defaults the version to 1.
	 */
	private RNAEventType(String eventText, long eventType, long eventSubtype) {
		this(eventText, eventType, eventSubtype, (short) 1);
	}
	
	private RNAEventType(String eventText, long eventType, long eventSubtype, short version) {
		this.type = eventType;
		this.subtype = eventSubtype;
		this.text = eventText;
		this.version = version;
	}
	
	public Long getEventType() {
		return type;
	}
	
	public Long getEventSubtype() {
		return subtype;
	}
	
	public String getText() {
		return text;
	}
	
	public short getVersion() {
		return version;
	}
	
	public static Map<Pair<Long, Long>, String> getLookupMap() {
		return lookup;
	}
	
	/**
	 * Builds a fresh Pair key for each call, so the result depends only on the values of the two
	 * Longs, not on their identity.
	 */
	public static RNAEventType lookup(Long eventType, Long eventSubtype) {
		Pair<Long, Long> key = new Pair<Long, Long>(eventType, eventSubtype);
		if(lookup.containsKey(key))
			return RNAEventType.valueOf(lookup.get(key));
		
		// The exception carries no message, so callers identify the failing pair themselves, as
		// RNADataMessageRecord does when it logs.
		throw new IllegalArgumentException();
	}
	
}
