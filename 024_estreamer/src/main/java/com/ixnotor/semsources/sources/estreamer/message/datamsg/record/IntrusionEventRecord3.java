package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an intrusion event that carries a VLAN id, and turns it into named parameters. read lets
 * the base class read first, then takes the timestamp, ids, two addresses, ports, flags and a
 * trailing block with the VLAN id strictly in stream order. It ends by assembling a rule key from
 * rule, generator and revision. collectParameters emits the values, turning the detection engine,
 * rule, classification and priority ids into references tagged with their metadata record types.
 * Getters return defaults until read has run.
 */
public class IntrusionEventRecord3 extends DataMessageRecordBase {
    
    /**
     * Four-byte unsigned fields use long since int would turn values at or above 2147483648
     * negative.
     */
    private long detectionEngineId;
    private long eventId;
    private long eventSecond;
    private long eventMicrosecond;
    private long ruleId;
    private long generatorId;
    private long ruleRevision;
    private long classificationId;
    private long priorityId;
    private IPAddress sourceAddress;
    private IPAddress destinationAddress;
    /**
     * Two-byte unsigned fields use int to hold 0 to 65535.
     */
    private int sourcePortOrICMPType;
    private int destinationPortOrICMPCode;
    /**
     * Holds only the true/false reading of the single protocol byte.
     */
    private boolean ipV4Protocol;
    /**
     * One unsigned byte, 0 to 255, held in a short.
     */
    private short impactFlags;
    private int reserved;
    /**
     * The four-byte reserved word is kept as long like the other unsigned ints.
     */
    private long reserved2;
    private int vlanId;
    private int reserved3;
    
    /**
     * Rule metadata key of ruleId, generatorId and ruleRevision as boxed Long values, order
     * significant.
     */
    private List<Object> ruleMetatdataParameterKey = new ArrayList<Object>();
    
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.INTRUSION_EVENT_RECORD3;
    }

    @Override
    public long read(DataStreamCursor datain) throws Exception {
        long bytesRead1 = datain.getBytesReadTotal();
        
        super.read(datain);

        // Advances the cursor's read fence by 8 bytes from its present value before the body is
        // decoded.
        datain.resetReadFence((int) (datain.getReadFenceValue() + 8));
        // Sets the timestamp inherited from the base class from the stream.
        timestamp = datain.readUnsignedInt();
        // skip four unused bytes
        datain.readUnsignedInt();
        // Timestamp, the skipped word and these nine ints take 44 bytes before the source address.
        detectionEngineId = datain.readUnsignedInt();
        eventId = datain.readUnsignedInt();
        eventSecond = datain.readUnsignedInt();
        eventMicrosecond = datain.readUnsignedInt();
        ruleId = datain.readUnsignedInt();
        generatorId = datain.readUnsignedInt();
        ruleRevision = datain.readUnsignedInt();
        classificationId = datain.readUnsignedInt();
        priorityId = datain.readUnsignedInt();
        // Each address consumes its own bytes, so source must be read before destination. The
        // display name labels the child element in the output.
        sourceAddress = new IPAddress();
        sourceAddress.read(datain);
        sourceAddress.setDisplayName("sourceAddress");
        destinationAddress = new IPAddress();
        destinationAddress.read(datain);
        destinationAddress.setDisplayName("destinationAddress");
        // The fixed tail after the addresses is 16 bytes: 2+2 for ports, 1 protocol, 1 flags, 2
        // reserved, then 4 reserved, 2 VLAN and 2 reserved. Together with the 44 leading bytes,
        // that gives 60 bytes besides the two addresses.
        sourcePortOrICMPType = datain.readUnsignedShort();
        destinationPortOrICMPCode = datain.readUnsignedShort();
        ipV4Protocol = datain.readBoolean();
        impactFlags = datain.readUnsignedByte();
        reserved = datain.readUnsignedShort();
        // These three trailing fields add 8 bytes, so any layout change here shifts nothing before
        // them but everything read after this record.
        reserved2 = datain.readUnsignedInt();
        vlanId = datain.readUnsignedShort();
        reserved3 = datain.readUnsignedShort();
        
        // Built only after the ids are decoded so the key reflects their stream values.
        ruleMetatdataParameterKey.add(ruleId);
        ruleMetatdataParameterKey.add(generatorId);
        ruleMetatdataParameterKey.add(ruleRevision);
        
        long bytesRead2 = datain.getBytesReadTotal();
        
        // Includes the base class's bytes, since the starting total was sampled before super.read.
        return bytesRead2 - bytesRead1;
    }

    @Override
    public void collectParameters(IParameterMap parameters)
            throws NoTranslationAvailableException {

        super.collectParameters(parameters);

        // Ids go in as references tagged with their metadata record type, not as plain numbers.
        parameters.addReference("detectionEngine", detectionEngineId,
                DataMessageRecordType.DETECTION_ENGINE_METADATA);
        parameters.addLong("eventId", eventId);
        parameters.addLong("eventSecond", eventSecond);
        parameters.addLong("eventMicrosecond", eventMicrosecond);
        // The rule is referenced through the three-part key, not ruleId alone.
        parameters.addReference("rule", ruleMetatdataParameterKey,
                DataMessageRecordType.RULE_METADATA);
        parameters.addReference("classification", classificationId, 
                DataMessageRecordType.CLASSIFICATION_METADATA);
        parameters.addReference("priority", priorityId,
                DataMessageRecordType.PRIORITY_METADATA);
        parameters.addChildElement("sourceAddress", sourceAddress);
        parameters.addChildElement("destinationAddress", destinationAddress);
        parameters.addInteger("sourcePortOrICMPType", sourcePortOrICMPType);
        parameters.addInteger("destinationPortOrICMPCode", destinationPortOrICMPCode);
        parameters.addBoolean("ipV4Protocol", ipV4Protocol);
        parameters.addShort("impactFlags", impactFlags);
        parameters.addInteger("reserved", reserved);
        // The trailing reserved fields and the VLAN id are emitted as plain values, after all the
        // earlier parameters.
        parameters.addLong("reserved2",reserved2);
        parameters.addInteger("vlanId",vlanId);
        parameters.addInteger("reserved3",reserved3);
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

    public long getEventMicrosecond() {
        return eventMicrosecond;
    }

    public long getRuleId() {
        return ruleId;
    }

    public long getGeneratorId() {
        return generatorId;
    }

    public long getRuleRevision() {
        return ruleRevision;
    }

    public long getClassificationId() {
        return classificationId;
    }

    public long getPriorityId() {
        return priorityId;
    }

    public IPAddress getSourceAddress() {
        return sourceAddress;
    }

    public IPAddress getDestinationAddress() {
        return destinationAddress;
    }

    public int getSourcePortOrICMPType() {
        return sourcePortOrICMPType;
    }

    public int getDestinationPortOrICMPCode() {
        return destinationPortOrICMPCode;
    }

    public boolean isIpV4Protocol() {
        return ipV4Protocol;
    }

    public short getImpactFlags() {
        return impactFlags;
    }

    public int getReserved() {
        return reserved;
    }

    public long getReserved2() {
        return reserved2;
    }

    public int getVlanId() {
        return vlanId;
    }

    public int getReserved3() {
        return reserved3;
    }
}
