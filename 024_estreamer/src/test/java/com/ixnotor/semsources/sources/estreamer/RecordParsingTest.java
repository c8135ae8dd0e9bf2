/*
 * Builds event-data messages from event-server script lines and reads them through a stream that
 * hands out at most 3 bytes per call. After each read it checks that every byte was consumed and
 * caches any metadata, so later reads in the same test can expand references. The tests cover
 * nested block lists, string blocks, UUID-keyed series-2 metadata and unsupported record types.
 */
package com.ixnotor.semsources.sources.estreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.DataMessageRecordTypeNotSupportedException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.EventDataMessage;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.MetadataCache;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterMap;

import host.estreamer.EventServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.util.Map;

import org.junit.Test;

/** Records and their nested blocks read from event-data messages, as the connection reads them. */
public class RecordParsingTest {
    /**
     * Common prefix of the RNA event records. Each test appends the number that completes the
     * final u32 and one more u32; together they pick the event type, so 1002 then 30 gives
     * USER_ADD_PROTOCOL.
     */
    private static final String RNA = " u32:5 ip:10.0.0.5 mac:AA:BB:CC:DD:EE:FF hex:0000 u32:1700000000 u32:0 u32:";
    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty cache,
     * while reads within one test share it.
     */
    private final MetadataCache cache = new MetadataCache();

    /** Reads one message of an event server script line, the stream handing out 3 bytes at a time,
     *  and checks that all of it was read: the next message would start right after. */
    private EventDataMessage read(String line) throws Exception {
        // The first 8 bytes of the built message are left out, so the cursor starts at the body
        // and the final check expects exactly m.length - 8 bytes consumed.
        byte[] m = EventServer.message(line);
        DataStreamCursor cursor = new DataStreamCursor(new DataInputStream(
            new FilterInputStream(new ByteArrayInputStream(m, 8, m.length - 8)) {
                @Override public int read(byte[] b, int off, int len) throws java.io.IOException {
                    // Capping each read at 3 bytes means any parsing that expects one read to fill
                    // its buffer would get short data.
                    return super.read(b, off, Math.min(len, 3));
                }
            }));
        EventDataMessage msg = new EventDataMessage();
        try {
            msg.read(cursor);
        } finally {
            assertEquals(m.length - 8, cursor.getBytesReadTotal());
        }
        // Caching after every read makes metadata available to the messages read after it.
        cache.cacheMetadataInfo(msg);
        return msg;
    }

    /**
     * The parameter map is backed by the cache, so cached references are expanded while parameters
     * are collected.
     */
    private Map<String, Object> params(EventDataMessage msg) throws Exception {
        MetadataParameterMap p = new MetadataParameterMap(cache);
        msg.collectParameters(p);
        return p.getParameterMap();
    }

    @Test
    public void listsOfUserChangeBlocksAreReadToTheirLengthWithCachedMetadataExpanded() throws Exception {
        // Protocol metadata for id 6 named TCP, read first so the later protocol reference to 6
        // can be expanded.
        read("metadata 59 u32:6 s16:TCP");
        // A list of two user-protocol blocks. The first carries an IP range and protocol 6, which
        // is cached. The second carries protocol 17, which is not cached.
        Map<String, Object> p = params(read("event 88" + RNA + "1002 u32:30 hex:00000001 hex:00000002 {83 u32:1 u32:2 {31"
            + " {57 {31 {61 ip:10.0.0.1 ip:10.0.0.9 } } u32:1 u32:2 u16:6 } {57 {31 } u32:1 u32:2 u16:17 } } }"));
        assertEquals("USER_ADD_PROTOCOL", p.get("eventType"));
        assertEquals("10.0.0.1", p.get("protocols.userProtocols.0.ipRangeSpecifications.0.startAddress"));
        assertEquals("10.0.0.9", p.get("protocols.userProtocols.0.ipRangeSpecifications.0.endAddress"));
        assertEquals("6", p.get("protocols.userProtocols.0.protocol.protocolId"));
        assertEquals("TCP", p.get("protocols.userProtocols.0.protocol.name"));
        // With no cached entry, 17 stays a plain reference under a "Ref" name, as a Long.
        assertEquals(17L, p.get("protocols.userProtocols.1.protocolRef"));
        // Nothing exists at index 2, so reading stopped at the list's length.
        assertEquals(null, p.get("protocols.userProtocols.2.protocolRef"));
    }

    @Test
    public void stringBlocksCarryTheirBodyAsText() throws Exception {
        // Three string blocks; "%20" in the script becomes a space, and the body-less block gives
        // "" rather than null.
        Map<String, Object> p = params(read("event 74" + RNA + "0 u32:0 hex:00000001 hex:00000002"
            + " {65 {31 } u32:1 u32:2 {0 s:Acme } {0 s:Open%20OS } {0 } }"));
        assertEquals("Acme", p.get("userProductInformation.vendor"));
        assertEquals("Open OS", p.get("userProductInformation.product"));
        assertEquals("", p.get("userProductInformation.version"));
        p = params(read("event 42" + RNA + "1001 u32:21 hex:00000001 hex:00000002 {35 s:HOST1 }"));
        assertEquals("HOST1", p.get("netbiosName"));
    }

    @Test
    public void uuidNamesFromSeries2BlocksExpandByteReferences() throws Exception {
        String uuid = "00112233445566778899AABBCCDDEEFF";
        // A series-2 block carrying a UUID and a name must yield a metadata record type.
        assertTrue(read("metadata 115 {1 hex:" + uuid + " {0 s:inside } }").getRecordType().isMetadataRecordType());
        MetadataParameterMap p = new MetadataParameterMap(cache);
        // A cached UUID expands into the UUID and name of that zone.
        p.addReference("ingressSecurityZone", java.util.HexFormat.of().parseHex(uuid), DataMessageRecordType.SECURITY_ZONE_NAME_METADATA);
        // These UUID bytes have no cached zone, so they stay a reference shown as hex.
        p.addReference("egressSecurityZone", new byte[16], DataMessageRecordType.SECURITY_ZONE_NAME_METADATA);
        assertEquals("{ingressSecurityZone.securityZoneUUID=" + uuid + ", ingressSecurityZone.securityZoneName=inside, "
            + "egressSecurityZoneRef=00000000000000000000000000000000}", p.getParameterMap().toString());
    }

    @Test
    public void unsupportedRecordsAreSkippedWholeAndLaterIntrusionRecordsKeepTheirOwnType() throws Exception {
        try {
            // Record type 1 with a 10-byte body is not supported. read must throw, and the finally
            // check proves the whole body was skipped first.
            read("metadata 1 hex:0102030405060708090A");
            fail();
        } catch (DataMessageRecordTypeNotSupportedException expected) {
        }
        // Types 100 and 104 map to distinct intrusion record types.
        assertEquals(DataMessageRecordType.INTRUSION_EVENT_RECORD2, DataMessageRecordType.lookup(100L));
        assertEquals(DataMessageRecordType.INTRUSION_EVENT_RECORD3, DataMessageRecordType.lookup(104L));
    }
}
