/*
 * Decodes a compliance event record into typed fields and exposes them as named parameters. read
 * walks a fixed order: the timestamp, three skipped words, engine, policy and rule ids, a string
 * block for the description, the event's identifiers and protocols, then a source block and a
 * destination block. Each of those two blocks holds an address, host type, VLAN, OS fingerprint
 * UUID, criticality, user, port and service. Any bytes left before the read fence come last.
 * collectParameters emits the values in about the same order, tagging ids with the metadata record
 * type they point to, so read must come first.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.StringDataBlock;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class ComplianceEventRecord extends DataMessageRecordBase {
	/**
	 * Unsigned 32-bit values are held in long, unsigned 16-bit values in int and unsigned bytes in
	 * short, so values such as 4294967295 or 65535 stay positive.
	 */
	private long detectionEngineId;
	private long complianceEventSecond;
	private long complianceEventId;
	private long policyId;
	private long ruleId;
	private long priority;
	private String description;
	private short policyEventType;
	private long eventDetectionEngineId;
	private long signatureId;
	private long signatureGeneratorId;
	private long eventSecond;
	private long eventMicroSecond;
	private long eventId;
	private long eventDefinedMask;
	private long eventImpactFlags;
	private short ipProtocol;
	private int networkProtocol;
	private IPAddress sourceAddress;
	private short sourceHostType;
	private int sourceVLANId;
	/**
	 * Allocated with the object so that read fills these 16-byte arrays in place; a second read
	 * overwrites the earlier UUIDs.
	 */
	private byte[] sourceOSFingerprintUUID = new byte[16];
	private int sourceCriticality;
	private long sourceUserId;
	private int sourcePort;
	private long sourceServiceId;
	private IPAddress destinationAddress;
	private short destinationHostType;
	private int destinationVLANId;
	private byte[] destinationOSFingerprintUUID = new byte[16];
	private int destinationCriticality;
	private long destinationUserId;
	private int destinationPort;
	private int destinationServiceId;
	/**
	 * Holds the trailing bytes between the last decoded field and the fence; it stays null when
	 * nothing remains and is not added to the parameters.
	 */
	private byte[] extraDataToFence;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.COMPLIANCE_EVENT;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		// extend the read fence by 8 bytes
		cursor.resetReadFence((int) (cursor.getReadFenceValue() + 8));

		// Replaces the construction-time default, the current Unix second, with the value taken
		// from the stream.
		this.timestamp = cursor.readUnsignedInt();

		// skip three unsigned ints
		cursor.readUnsignedInt();
		cursor.readUnsignedInt();
		cursor.readUnsignedInt();

		// Six consecutive unsigned 32-bit words follow, 24 bytes in all.
		this.detectionEngineId = cursor.readUnsignedInt();
		this.complianceEventSecond = cursor.readUnsignedInt();
		this.complianceEventId = cursor.readUnsignedInt();
		this.policyId = cursor.readUnsignedInt();
		this.ruleId = cursor.readUnsignedInt();
		this.priority = cursor.readUnsignedInt();

		// Read in the human-readable description.
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory
				.createDataBlock(cursor);
		this.description = stringData.getString();

		this.policyEventType = cursor.readUnsignedByte();

		this.eventDetectionEngineId = cursor.readUnsignedInt();

		this.signatureId = cursor.readUnsignedInt();
		this.signatureGeneratorId = cursor.readUnsignedInt();
		this.eventSecond = cursor.readUnsignedInt();
		this.eventMicroSecond = cursor.readUnsignedInt();
		this.eventId = cursor.readUnsignedInt();
		this.eventDefinedMask = cursor.readUnsignedInt();
		this.eventImpactFlags = cursor.readUnsignedInt();
		this.ipProtocol = cursor.readUnsignedByte();
		this.networkProtocol = cursor.readUnsignedShort();

		// The display name set after reading matches the key this address gets in
		// collectParameters.
		this.sourceAddress = new IPAddress();
		this.sourceAddress.read(cursor);
		this.sourceAddress.setDisplayName("sourceAddress");
		this.sourceHostType = cursor.readUnsignedByte();
		this.sourceVLANId = cursor.readUnsignedShort();
		cursor.read(this.sourceOSFingerprintUUID);
		this.sourceCriticality = cursor.readUnsignedShort();
		this.sourceUserId = cursor.readUnsignedInt();
		this.sourcePort = cursor.readUnsignedShort();
		this.sourceServiceId = cursor.readUnsignedInt();

		this.destinationAddress = new IPAddress();
		this.destinationAddress.read(cursor);
		this.destinationAddress.setDisplayName("destinationAddress");
		this.destinationHostType = cursor.readUnsignedByte();
		this.destinationVLANId = cursor.readUnsignedShort();
		cursor.read(this.destinationOSFingerprintUUID);
		this.destinationCriticality = cursor.readUnsignedShort();
		this.destinationUserId = cursor.readUnsignedInt();
		this.destinationPort = cursor.readUnsignedShort();
		this.destinationServiceId = cursor.readUnsignedShort();

		// Bytes remaining before the fence are consumed so the cursor ends exactly there; for
		// example, with 4 bytes left, extraDataToFence becomes a 4-byte array. More than 32768
		// raises PartialElementReadException instead.
		if (cursor.getBytesUntilFenceHit() > 0) {
			Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
			if (bytesTillFence > 32768) {
				throw new PartialElementReadException("Extra Data until fence is invalid size: "
						+ bytesTillFence);
			}
			this.extraDataToFence = new byte[bytesTillFence.intValue()];
			cursor.read(this.extraDataToFence);

			if (getLogger().isDebugEnabled()) {
				getLogger().debug("bytes remaining until fence hit: " + bytesTillFence);
			}
		}

		// The count includes the superclass bytes and the skipped words; for example, totals of
		// 1000 before and 1180 after return 180.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		// Ids go through addReference together with the metadata record type they identify, so the
		// map receives a typed link rather than a bare number; counters and times go through
		// addLong.
		parameters.addReference("detectionEngine", detectionEngineId,
				DataMessageRecordType.DETECTION_ENGINE_METADATA);
		parameters.addLong("complianceEventSecond", complianceEventSecond);
		parameters.addLong("complianceEventId", complianceEventId);
		// Policy and rule ids point at different metadata record types, so each is tagged with its
		// own type.
		parameters.addReference("policy", policyId, DataMessageRecordType.COMPLIANCE_POLICY_METADATA);
		parameters.addReference("rule", ruleId, DataMessageRecordType.COMPLIANCE_RULE_METADATA);
		parameters.addLong("priority", priority);
		parameters.addString("description", description);
		parameters.addShort("policyEventType", policyEventType);
		parameters.addReference("eventDetectionEngine", eventDetectionEngineId,
				DataMessageRecordType.DETECTION_ENGINE_METADATA);
		parameters.addLong("signatureId", signatureId);
		parameters.addLong("signatureGeneratorId", signatureGeneratorId);
		parameters.addLong("eventSecond", eventSecond);
		parameters.addLong("eventMicroSecond", eventMicroSecond);
		parameters.addLong("eventId", eventId);
		parameters.addLong("eventDefinedMask", eventDefinedMask);
		parameters.addLong("eventImpactFlags", eventImpactFlags);
		parameters.addShort("ipProtocol", ipProtocol);
		parameters.addReference("networkProtocol", networkProtocol,
				DataMessageRecordType.RNA_NETWORK_PROTOCOL_METADATA);
		parameters.addChildElement("sourceAddress", this.sourceAddress);
		parameters.addShort("sourceHostType", sourceHostType);
		parameters.addInteger("sourceVLANId", sourceVLANId);
		// The whole 16-byte UUID array is passed as the reference key for fingerprint metadata.
		parameters.addReference("sourceOSFingerprintUUID",
				this.sourceOSFingerprintUUID, DataMessageRecordType.RNA_FINGERPRINT_METADATA);
		parameters.addReference("sourceCriticality", sourceCriticality,
				DataMessageRecordType.RNA_CRITICALITY_METADATA);
		parameters.addLong("sourceUserId", sourceUserId);
		parameters.addInteger("sourcePort", sourcePort);
		parameters.addReference("sourceService", sourceServiceId,
				DataMessageRecordType.RNA_SERVICE_METADATA);
		parameters.addChildElement("destinationAddress", this.destinationAddress);
		parameters.addShort("destinationHostType", destinationHostType);
		parameters.addInteger("destinationVLANId", destinationVLANId);
		parameters.addReference("destinationOSFingerprintUUID", this.destinationOSFingerprintUUID,
				DataMessageRecordType.RNA_FINGERPRINT_METADATA);
		parameters.addReference("destinationCriticality", destinationCriticality,
				DataMessageRecordType.RNA_CRITICALITY_METADATA);
		parameters.addLong("destinationUserId", destinationUserId);
		parameters.addInteger("destinationPort", destinationPort);
		parameters.addReference("destinationService", destinationServiceId,
				DataMessageRecordType.RNA_SERVICE_METADATA);
	}

	/**
	 * Getters return fields set by read; before read the numeric ones are zero and the address
	 * ones are null.
	 */
	public long getDetectionEngineId() {
		return detectionEngineId;
	}

	public long getEventSecond() {
		return eventSecond;
	}

	public long getComplianceEventId() {
		return complianceEventId;
	}

	public long getPolicyId() {
		return policyId;
	}

	public long getRuleId() {
		return ruleId;
	}

	public long getPriority() {
		return priority;
	}

	public String getDescription() {
		return description;
	}

	public short getPolicyEventType() {
		return policyEventType;
	}

	public long getEventDetectionEngineId() {
		return eventDetectionEngineId;
	}

	public long getSignatureId() {
		return signatureId;
	}

	public long getSignatureGeneratorId() {
		return signatureGeneratorId;
	}

	public long getEventMicroSecond() {
		return eventMicroSecond;
	}

	public long getEventId() {
		return eventId;
	}

	public long getEventDefinedMask() {
		return eventDefinedMask;
	}

	public long getEventImpactFlags() {
		return eventImpactFlags;
	}

	public short getIpProtocol() {
		return ipProtocol;
	}

	/**
	 * An unsigned 16-bit protocol number, exported as a reference to network protocol metadata.
	 */
	public int getNetworkProtocol() {
		return networkProtocol;
	}

	/**
	 * Returns the IPAddress instance the record holds, so changes made through it alter what
	 * collectParameters exports.
	 */
	public IPAddress getSourceAddress() {
		return sourceAddress;
	}

	public short getSourceHostType() {
		return sourceHostType;
	}

	public int getSourceVLANId() {
		return sourceVLANId;
	}

	/**
	 * Returns the internal array itself, not a copy; writing to it changes the UUID the record
	 * exports.
	 */
	public byte[] getSourceOSFingerprintUUID() {
		return sourceOSFingerprintUUID;
	}

	public int getSourceCriticality() {
		return sourceCriticality;
	}

	public long getSourceUserId() {
		return sourceUserId;
	}

	public int getSourcePort() {
		return sourcePort;
	}

	public long getSourceServiceId() {
		return sourceServiceId;
	}

	public IPAddress getDestinationAddress() {
		return destinationAddress;
	}

	public short getDestinationHostType() {
		return destinationHostType;
	}

	public int getDestinationVLANId() {
		return destinationVLANId;
	}

	/**
	 * Also the internal array, shared with the record.
	 */
	public byte[] getDestinationOSFingerprintUUID() {
		return destinationOSFingerprintUUID;
	}

	public int getDestinationCriticality() {
		return destinationCriticality;
	}

	public long getDestinationUserId() {
		return destinationUserId;
	}

	public int getDestinationPort() {
		return destinationPort;
	}

	/**
	 * Holds a value read as an unsigned short, 0 to 65535.
	 */
	public int getDestinationServiceId() {
		return destinationServiceId;
	}
}
