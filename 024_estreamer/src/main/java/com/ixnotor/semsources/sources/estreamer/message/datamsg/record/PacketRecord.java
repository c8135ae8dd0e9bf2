/*
 * Decodes a PACKET_RECORD, which carries one captured packet and the event it belongs to. Unlike
 * the RNA records, it extends DataMessageRecordBase directly. After the base header it reads a
 * timestamp, a skipped word, six unsigned 32-bit fields and a length-prefixed packet payload.
 * collectParameters later publishes these values, with the detection engine id added as a
 * reference to a DETECTION_ENGINE_METADATA record.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class PacketRecord extends DataMessageRecordBase {

	private long detectionEngineId;
	private long eventId;
	private long eventSecond;
	private long packetSecond;
	private long packetMicrosecond;
	private long linkType;
	
	private byte[] packetData = null;
	
	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.PACKET_RECORD;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		
		long bytesReadStart = cursor.getBytesReadTotal();
		
		super.read(cursor);
		
		cursor.resetReadFence((int)(cursor.getReadFenceValue()+8)); // timestamp and the following 4-byte field
		// timestamp is an inherited field, assigned here once the fence has been widened.
		timestamp = cursor.readUnsignedInt();
		cursor.readUnsignedInt(); // unused
		
		detectionEngineId = cursor.readUnsignedInt();
		eventId = cursor.readUnsignedInt();
		eventSecond = cursor.readUnsignedInt();
		packetSecond = cursor.readUnsignedInt();
		packetMicrosecond = cursor.readUnsignedInt();
		linkType = cursor.readUnsignedInt();

		long packetlen = cursor.readUnsignedInt();
		// The length arrives as an unsigned 32-bit value held in a long. Anything above
		// Integer.MAX_VALUE, such as 2147483648, would turn negative in the int cast below, so it
		// is rejected before any buffer is allocated.
		if (packetlen > Integer.MAX_VALUE) {
			throw new IOException("Invalid PACKET_RECORD data length: " + packetlen);
		}
		// A zero length reads nothing and leaves packetData null, which getPacketData and
		// collectParameters then pass on as is.
		if (packetlen > 0) {
			packetData = readPacketData(cursor, (int)packetlen);
		}
		// The guard keeps the long string concatenation from running when debug logging is off.
		if (getLogger().isDebugEnabled()) {
			getLogger().debug("PACKET_RECORD Data Length="+packetlen);
			getLogger().debug("PACKET_RECORD created. detectionEngineId="+detectionEngineId +" eventId="+eventId+" eventSecond="+eventSecond+" packetSecond="+packetSecond+" packetMicrosecond="+packetMicrosecond+" linkType="+linkType+" packetData="+packetData);
		}
		return cursor.getBytesReadTotal() - bytesReadStart;
		
	}

	/**
	 * Reads exactly length bytes in chunks of at most 65536, so a large declared length does not
	 * allocate one buffer of that size before any data arrives. For example, a length of 150000 is
	 * read in passes of 65536, 65536 and 18928 bytes.
	 */
	private static byte[] readPacketData(DataStreamCursor cursor, int length) throws Exception {
		int chunkSize = Math.min(length, 65536);
		ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			// The last partial chunk gets its own array of size n because cursor.read is handed
			// the whole array; reusing the larger buffer would ask for more bytes than remain.
			if (n < chunk.length) {
				chunk = new byte[n];
			}
			cursor.read(chunk);
			data.write(chunk, 0, n);
			remaining -= n;
		}
		return data.toByteArray();
	}

	@Override
	public void collectParameters(IParameterMap parameters)	throws NoTranslationAvailableException {
		
		super.collectParameters(parameters);

        // The engine id is published as a reference resolved against DETECTION_ENGINE_METADATA
        // records rather than as a plain number.
        parameters.addReference("detectionEngine", detectionEngineId, DataMessageRecordType.DETECTION_ENGINE_METADATA);
		parameters.addLong("eventId", eventId);
		parameters.addLong("eventSecond", eventSecond);
		parameters.addLong("packetSecond", packetSecond);
		parameters.addLong("packetMicrosecond", packetMicrosecond);
		parameters.addLong("linkType", linkType);
		parameters.addBytes("packetData", packetData);
	}

	public long getDetectionEngineId() {
		return detectionEngineId;
	}

	public long getEventId() {
		return eventId;
	}

	public long getEventSecond() {
		return eventSecond;
	}

	public long getPacketSecond() {
		return packetSecond;
	}

	public long getPacketMicrosecond() {
		return packetMicrosecond;
	}

	public long getLinkType() {
		return linkType;
	}

	public byte[] getPacketData() {
		return packetData;
	}

}
