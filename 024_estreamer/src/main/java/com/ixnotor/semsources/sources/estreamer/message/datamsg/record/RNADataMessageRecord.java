/*
 * Common base for RNA data message records. read consumes the header that each subclass record
 * starts with, and collectParameters publishes that header before the subclass adds its own block.
 * The header holds an optional timestamp, the detection engine id, IP and MAC address, two
 * reserved bytes, the event time, an event type resolved from a type/subtype pair, and four-byte
 * file number and position fields. Subclasses call super.read first, so their data follows this
 * header in the stream.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public abstract class RNADataMessageRecord extends DataMessageRecordBase implements IRNADataMessageRecord {

	/**
	 * Detection engine ID
	 */
	private long detectionEngineId = 0;
	
	/**
	 * IP Address
	 */
	private IPAddress ipAddress;
	
	/**
	 * MAC Address
	 */
	private String MACAddress = "";
	
	/** 
	 * Reserved 
	 */
	private byte[] reserved = new byte[2];
	
	/**
	 * Event second
	 */
	private long eventSecond = 0L;
	
	/**
	 * Event microsecond
	 */
	private long eventMicroSecond = 0L;
	
	/**
	 * Event type, resolved from the type and subtype fields
	 */
	private RNAEventType eventType;
	
	/**
	 * File number
	 */
	private byte[] fileNumber = new byte[4];
	
	/**
	 * File position
	 */
	private byte[] filePosition = new byte[4];
	
	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);
		// getType returns the subclass's record type, so whether the eight timestamp bytes are
		// present is decided per subclass.
		if (!getType().isLegacyRecordType()) {
			// Only non-legacy record types carry a timestamp and a following 4-byte field
			cursor.resetReadFence((int) (cursor.getReadFenceValue() + 8));
			this.timestamp = cursor.readUnsignedInt();
			cursor.readUnsignedInt(); // unused
		}

		detectionEngineId = cursor.readUnsignedInt();
		ipAddress = new IPAddress();
		ipAddress.read(cursor);
		ipAddress.setDisplayName("ipAddress");
		MACAddress = readMACAsString(cursor);
		cursor.read(reserved);
		eventSecond = cursor.readUnsignedInt();
		eventMicroSecond = cursor.readUnsignedInt();
		final long type = cursor.readUnsignedInt();
		final long subtype = cursor.readUnsignedInt();

		try {
			// Both values are autoboxed to Long for the lookup; for example, type 1000 and subtype
			// 6 resolve to NEW_UDP_SERVICE.
			eventType = RNAEventType.lookup(type, subtype);
		} catch (IllegalArgumentException iae) {
			getLogger().error("Unknown data message record type: %d,%d", new Object[]{type, subtype});
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("Unknown data message record type: %d,%d", new Object[]{type, subtype});
			}
			// An unmatched pair does not abort the read. The remaining fields are still read
			// below, which keeps the cursor aligned, and eventType stays non-null for
			// collectParameters.
			eventType = RNAEventType.UNKNOWN;
		}

		cursor.read(fileNumber);
		cursor.read(filePosition);

		// The count includes the bytes read by the superclass and, for non-legacy types, the eight
		// timestamp bytes.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);
		
		parameters.addReference("detectionEngine", detectionEngineId, DataMessageRecordType.DETECTION_ENGINE_METADATA);
		parameters.addChildElement("ipAddress", ipAddress);
		parameters.addString("MACAddress", MACAddress);
		parameters.addBytes("reserved", reserved);
		parameters.addLong("eventSecond", eventSecond);
		parameters.addLong("eventMicroSecond", eventMicroSecond);
		// eventType is set only by read, so calling this before read fails with a
		// NullPointerException on getText.
		parameters.addString("eventType", eventType.getText());
		parameters.addBytes("fileNumber", fileNumber);
		parameters.addBytes("filePosition", filePosition);
	}
	
	public long getDetectionEngineId() {
		return detectionEngineId;
	}
	
	public IPAddress getIpAddress() {
		return ipAddress;
	}

	public String getMACAddress() {
		return MACAddress;
	}

	public byte[] getReserved() {
		return reserved;
	}

	public long getEventSecond() {
		return eventSecond;
	}

	public long getEventMicroSecond() {
		return eventMicroSecond;
	}

	public RNAEventType getEventType() {
		return eventType;
	}

	public byte[] getFileNumber() {
		return fileNumber;
	}

	public byte[] getFilePosition() {
		return filePosition;
	}

}
