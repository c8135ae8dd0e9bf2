/*
 * Defines single-bit flags that callers OR together into the int passed to startEventStream.
 * EstreamerConnection writes that int as the 32-bit flags word of its request message, right after
 * the seconds timestamp. Each constant holds its own bit, so the order of ORing does not matter
 * and repeating a flag changes nothing.
 */
package com.ixnotor.semsources.sources.estreamer.connection;

/**
 * Zero or one or more values constructed by ORing these constants can be used
 * to initialize an Estreamer connection request message
 */
public interface IEventStreamRequestFlags
{
	public static final int EVENT_STREAM_REQUEST_FLAG_PACKET_DATA = 0x00000001;

	public static final int EVENT_STREAM_REQUEST_FLAG_METADATA_V1 = 0x00000002;

	public static final int EVENT_STREAM_REQUEST_FLAG_INTRUSION_EVENTS_TYPE1 = 0x00000004;

	public static final int EVENT_STREAM_REQUEST_FLAG_RNA_EVENTS_V1 = 0x00000008;

	public static final int EVENT_STREAM_REQUEST_FLAG_COMPLIANCE_EVENTS_V1 = 0x00000010;

	public static final int EVENT_STREAM_REQUEST_FLAG_IMPACT_EVENT_ALERT = 0x00000020;

	public static final int EVENT_STREAM_REQUEST_FLAG_INTRUSION_EVENTS_TYPE7 = 0x00000040;

	public static final int EVENT_STREAM_REQUEST_FLAG_RNA_EVENTS_V2 = 0x00000080;

	public static final int EVENT_STREAM_REQUEST_FLAG_FLOW_DATA_V1 = 0x00000100;

	public static final int EVENT_STREAM_REQUEST_FLAG_COMPLIANCE_EVENTS_V2 = 0x00000200;

	public static final int EVENT_STREAM_REQUEST_FLAG_RNA_EVENTS_V3 = 0x00000400;

	public static final int EVENT_STREAM_REQUEST_FLAG_HOST_ONLY = 0x00000800;

	public static final int EVENT_STREAM_REQUEST_FLAG_FLOW_DATA_V3 = 0x00001000;

	public static final int EVENT_STREAM_REQUEST_FLAG_COMPLIANCE_EVENTS_V3 = 0x00002000;

	public static final int EVENT_STREAM_REQUEST_FLAG_METADATA_V2 = 0x00004000;

	public static final int EVENT_STREAM_REQUEST_FLAG_METADATA_V3 = 0x00008000;

	/**
	 * Bit 0x00010000 is skipped, and no flag here uses it.
	 */
	public static final int EVENT_STREAM_REQUEST_FLAG_RNA_EVENTS_V4 = 0x00020000;

	public static final int EVENT_STREAM_REQUEST_FLAG_FLOW_DATA_V4 = 0x00040000;

	public static final int EVENT_STREAM_REQUEST_FLAG_COMPLIANCE_EVENTS_V4 = 0x00080000;

	public static final int EVENT_STREAM_REQUEST_FLAG_METADATA_V4 = 0x00100000;

	public static final int EVENT_STREAM_REQUEST_FLAG_RUA_EVENTS = 0x00200000;

	public static final int EVENT_STREAM_REQUEST_FLAG_COMPLIANCE_EVENTS_V5 = 0x00400000;

	public static final int EVENT_STREAM_REQUEST_FLAG_WANT_ARCHIVAL_TIMESTAMP = 0x00800000;

	public static final int EVENT_STREAM_REQUEST_FLAG_RNA_EVENTS_V5 = 0x01000000;

	/**
	 * Not the OR of every flag above. Its low byte, 0x72, is 0x40|0x20|0x10|0x02. Packet data,
	 * intrusion type 1, RNA V1–V3, flow V1 and V3, and host-only are left out.
	 */
	public static final int EVENT_STREAM_REQUEST_FLAG_ALL = 0x01FEE272;
}
