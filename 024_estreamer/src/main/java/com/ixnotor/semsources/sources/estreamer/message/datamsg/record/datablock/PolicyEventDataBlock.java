/*
 * Decodes a policy event data block and republishes it through a parameter map. The block is a
 * long fixed-order sequence of unsigned ints, bytes and shorts, with one nested string block and
 * two nested IP addresses. read consumes the fields strictly in stream order after the superclass
 * part, which differs from the order the fields are declared in, and returns the byte count
 * consumed. collectParameters adds plain values directly and nests the two addresses as child
 * elements. It turns several ids, the fingerprint UUIDs and the criticality values into references
 * to metadata record types, often under a name without the Id suffix.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * See spec for available fields
 */
public class PolicyEventDataBlock extends RNADataBlockBase {

    private long detectionEngineId;
    /**
     * eventSecond is declared here but read from the stream much later, after
     * signatureGeneratorId. The order of the reads, not the order of the declarations, decides
     * which bytes land in each field.
     */
    private long eventSecond;
    private long complianceEventSecond;
    private long complianceEventId;
    private long policyId;
    private long ruleId;
    private long priority;
    private String description;
    /**
     * Unsigned bytes are held in shorts and unsigned shorts in ints, so the full unsigned range
     * fits in Java's signed types.
     */
    private short policyEventType;
    private short eventDetectionEngineId;
    private long signatureId;
    private long signatureGeneratorId;
    private long eventMicroSecond;
    private long eventId;
    private long eventDefinedMask;
    private long eventImpactFlags;
    private short ipProtocol;
    private short networkProtocol;
    private IPAddress sourceAddress;
    private short sourceHostType;
    private int sourceVLANId;
    /**
     * Both fingerprint arrays are fixed at 16 bytes, filled in place by read, and returned by
     * their getters without copying.
     */
    private byte[] sourceOSFingerprintUUID = new byte[16];
    private int sourceCriticality;
    private int sourcePort;
    private int sourceServiceId;
    private IPAddress destinationAddress;
    private short destinationHostType;
    private int destinationVLANId;
    private byte[] destinationOSFingerprintUUID = new byte[16];
    private int destinationCriticality;
    private int destinationPort;
    private int destinationServiceId;

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockBase#getDataBlockType()
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.POLICY_EVENT;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity#read(com.ixnotor.semsources.sources
     *      .estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // The running byte total is sampled first, so the return value spans the superclass part,
        // the nested description block and both addresses.
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // Every read from here on must match the stream layout exactly; swapping two reads shifts
        // every later field onto other bytes.
        this.detectionEngineId = cursor.readUnsignedInt();
        this.complianceEventSecond = cursor.readUnsignedInt();
        this.complianceEventId = cursor.readUnsignedInt();
        this.policyId = cursor.readUnsignedInt();
        this.ruleId = cursor.readUnsignedInt();
        this.priority = cursor.readUnsignedInt();
        // The description arrives as a nested data block, created by the factory at the current
        // cursor position. The cast throws ClassCastException if that block is another type, and
        // reading the block advances the same cursor past the string.
        StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        this.description = stringData.getString();
        this.policyEventType = cursor.readUnsignedByte();
        this.eventDetectionEngineId = cursor.readUnsignedByte();
        this.signatureId = cursor.readUnsignedInt();
        this.signatureGeneratorId = cursor.readUnsignedInt();
        // The event time in seconds comes after the signature ids, not next to the compliance
        // event time read earlier.
        this.eventSecond = cursor.readUnsignedInt();
        this.eventMicroSecond = cursor.readUnsignedInt();
        this.eventId = cursor.readUnsignedInt();
        this.eventDefinedMask = cursor.readUnsignedInt();
        this.eventImpactFlags = cursor.readUnsignedInt();
        this.ipProtocol = cursor.readUnsignedByte();
        this.networkProtocol = cursor.readUnsignedByte();
        // A fresh IPAddress reads itself from the cursor, so every later field depends on that
        // read leaving the cursor at the end of the address.
        this.sourceAddress = new IPAddress();
        this.sourceAddress.read(cursor);
        // The display name is set after reading and matches the key that collectParameters later
        // uses for this child element.
        sourceAddress.setDisplayName("sourceAddress");
        this.sourceHostType = cursor.readUnsignedByte();
        this.sourceVLANId = cursor.readUnsignedShort();
        cursor.read(this.sourceOSFingerprintUUID);
        this.sourceCriticality = cursor.readUnsignedShort();
        this.sourcePort = cursor.readUnsignedShort();
        this.sourceServiceId = cursor.readUnsignedShort();
        // The destination group repeats the source layout field for field: address, host type,
        // VLAN id, 16-byte UUID, criticality, port and service id.
        this.destinationAddress = new IPAddress();
        this.destinationAddress.read(cursor);
        destinationAddress.setDisplayName("destinationAddress");
        this.destinationHostType = cursor.readUnsignedByte();
        this.destinationVLANId = cursor.readUnsignedShort();
        cursor.read(this.destinationOSFingerprintUUID);
        this.destinationCriticality = cursor.readUnsignedShort();
        this.destinationPort = cursor.readUnsignedShort();
        this.destinationServiceId = cursor.readUnsignedShort();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockBase#collectParameters
     *      (com.ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // Uses only the values set by read; calling it before read passes default zeros, plus null
        // for the description and both addresses.
        super.collectParameters(parameters);
        // Ids that point into metadata are added as references under a name without the Id suffix,
        // so the key here is detectionEngine; policy, rule and both service ids follow the same
        // pattern.
        parameters.addReference("detectionEngine", this.detectionEngineId, DataMessageRecordType.DETECTION_ENGINE_METADATA);
        parameters.addLong("complianceEventSecond", this.complianceEventSecond);
        parameters.addLong("complianceEventId", this.complianceEventId);
        parameters.addReference("policy", this.policyId, DataMessageRecordType.COMPLIANCE_POLICY_METADATA);
        parameters.addReference("rule", this.ruleId, DataMessageRecordType.COMPLIANCE_RULE_METADATA);
        parameters.addLong("priority", this.priority);
        parameters.addString("description", this.description);
        parameters.addShort("policyEventType", this.policyEventType);
        // Unlike detectionEngineId, this engine id is added as a plain short and not as a metadata
        // reference.
        parameters.addShort("eventDetectionEngineId", this.eventDetectionEngineId);
        parameters.addLong("signatureId", this.signatureId);
        parameters.addLong("signatureGeneratorId", this.signatureGeneratorId);
        parameters.addLong("eventSecond", this.eventSecond);
        parameters.addLong("eventMicroSecond", this.eventMicroSecond);
        parameters.addLong("eventId", this.eventId);
        parameters.addLong("eventDefinedMask", this.eventDefinedMask);
        parameters.addLong("eventImpactFlags", this.eventImpactFlags);
        parameters.addShort("ipProtocol", this.ipProtocol);
        parameters.addShort("networkProtocol", this.networkProtocol);
        // The addresses are nested as child elements rather than flattened into scalar parameters.
        parameters.addChildElement("sourceAddress", this.sourceAddress);
        parameters.addShort("sourceHostType", this.sourceHostType);
        parameters.addInteger("sourceVLANId", this.sourceVLANId);
        // The fingerprint UUIDs keep their full field name and refer to the same fingerprint
        // metadata type as the operating system fingerprint block.
        parameters.addReference("sourceOSFingerprintUUID", this.sourceOSFingerprintUUID,
        		DataMessageRecordType.RNA_FINGERPRINT_METADATA);
        // Criticality is also emitted as a reference, to criticality metadata, yet keeps its field
        // name unchanged.
        parameters.addReference("sourceCriticality", this.sourceCriticality, DataMessageRecordType.RNA_CRITICALITY_METADATA);
        parameters.addInteger("sourcePort", this.sourcePort);
        parameters.addReference("sourceService", this.sourceServiceId, DataMessageRecordType.RNA_SERVICE_METADATA);
        parameters.addChildElement("destinationAddress", this.destinationAddress);
        parameters.addShort("destinationHostType", this.destinationHostType);
        parameters.addInteger("destinationVLANId", this.destinationVLANId);
        parameters.addReference("destinationOSFingerprintUUID", this.destinationOSFingerprintUUID,
        		DataMessageRecordType.RNA_FINGERPRINT_METADATA);
        parameters.addReference("destinationCriticality", this.destinationCriticality, DataMessageRecordType.RNA_CRITICALITY_METADATA);
        parameters.addInteger("destinationPort", this.destinationPort);
        parameters.addReference("destinationService", this.destinationServiceId, DataMessageRecordType.RNA_SERVICE_METADATA);
    }

    /**
     * @return the detectionEngineId
     */
    public long getDetectionEngineId() {
        return this.detectionEngineId;
    }

    /**
     * @return the eventSecond
     */
    public long getEventSecond() {
        return this.eventSecond;
    }

    /**
     * @return the complianceEventId
     */
    public long getComplianceEventId() {
        return this.complianceEventId;
    }

    /**
     * @return the policyId
     */
    public long getPolicyId() {
        return this.policyId;
    }

    /**
     * @return the ruleId
     */
    public long getRuleId() {
        return this.ruleId;
    }

    /**
     * @return the priority
     */
    public long getPriority() {
        return this.priority;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        // Null until read has run, since the description is assigned only there.
        return this.description;
    }

    /**
     * @return the policyEventType
     */
    public short getPolicyEventType() {
        return this.policyEventType;
    }

    /**
     * @return the eventDetectionEngineId
     */
    public short getEventDetectionEngineId() {
        return this.eventDetectionEngineId;
    }

    /**
     * @return the signatureId
     */
    public long getSignatureId() {
        return this.signatureId;
    }

    /**
     * @return the signatureGeneratorId
     */
    public long getSignatureGeneratorId() {
        return this.signatureGeneratorId;
    }

    /**
     * @return the eventMicroSecond
     */
    public long getEventMicroSecond() {
        return this.eventMicroSecond;
    }

    /**
     * @return the eventId
     */
    public long getEventId() {
        return this.eventId;
    }

    /**
     * @return the eventDefinedMask
     */
    public long getEventDefinedMask() {
        return this.eventDefinedMask;
    }

    /**
     * @return the eventImpactFlags
     */
    public long getEventImpactFlags() {
        return this.eventImpactFlags;
    }

    /**
     * @return the ipProtocol
     */
    public short getIpProtocol() {
        return this.ipProtocol;
    }

    /**
     * @return the networkProtocol
     */
    public short getNetworkProtocol() {
        return this.networkProtocol;
    }

    /**
     * @return the sourceAddress
     */
    public IPAddress getSourceAddress() {
        // Null until read has run, since both address objects are created only in read.
        return this.sourceAddress;
    }

    /**
     * @return the sourceHostType
     */
    public short getSourceHostType() {
        return this.sourceHostType;
    }

    /**
     * @return the sourceVLANId
     */
    public int getSourceVLANId() {
        return this.sourceVLANId;
    }

    /**
     * @return the sourceOSFingerprintUUID
     */
    public byte[] getSourceOSFingerprintUUID() {
        return this.sourceOSFingerprintUUID;
    }

    /**
     * @return the sourceCriticality
     */
    public int getSourceCriticality() {
        return this.sourceCriticality;
    }

    /**
     * @return the sourcePort
     */
    public int getSourcePort() {
        return this.sourcePort;
    }

    /**
     * @return the sourceServiceId
     */
    public int getSourceServiceId() {
        return this.sourceServiceId;
    }

    /**
     * @return the destinationAddress
     */
    public IPAddress getDestinationAddress() {
        // Null until read has run, like the source address.
        return this.destinationAddress;
    }

    /**
     * @return the destinationHostType
     */
    public short getDestinationHostType() {
        return this.destinationHostType;
    }

    /**
     * @return the destinationVLANId
     */
    public int getDestinationVLANId() {
        return this.destinationVLANId;
    }

    /**
     * @return the destinationOSFingerprintUUID
     */
    public byte[] getDestinationOSFingerprintUUID() {
        return this.destinationOSFingerprintUUID;
    }

    /**
     * @return the destinationCriticality
     */
    public int getDestinationCriticality() {
        return this.destinationCriticality;
    }

    /**
     * @return the destinationPort
     */
    public int getDestinationPort() {
        return this.destinationPort;
    }

    /**
     * @return the destinationServiceId
     */
    public int getDestinationServiceId() {
        return this.destinationServiceId;
    }
}
