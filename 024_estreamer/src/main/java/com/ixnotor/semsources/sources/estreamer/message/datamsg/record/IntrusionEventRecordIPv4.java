package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Intrusion event record carrying IPv4 addresses.
 */
public class IntrusionEventRecordIPv4 extends DataMessageRecordBase {

    /**
     * Every 32-bit unsigned field in this record is kept in a long, so values above 2147483647
     * stay positive; 16-bit and 8-bit unsigned fields are kept in int or short.
     */
    private long deviceId;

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

    private int sourcePort;

    private int destPort;

    private int ipV4Protocol;

    private short impactFlags;

    private int impact;

    private int blocked;

    private long mplsLabel;

    private int vlanId;

    private int pad;

    /**
     * Each UUID field is a preallocated 16-byte array that the read fills in place, so its length
     * must match the field on the wire.
     */
    private byte[] policyUUID = new byte[16];

    private long userId;

    private long webApplicationId;

    private long clientApplicationId;

    private long applicationProtocolId;

    private long accessControlRuleId;

    private byte[] accessControlPolicyUUID = new byte[16];

    private byte[] ingressInterfaceUUID = new byte[16];

    private byte[] egressInterfaceUUID = new byte[16];

    private byte[] ingressSecurityZoneUUID = new byte[16];

    private byte[] egressSecurityZoneUUID = new byte[16];
    /** list of parameters used to reference rule metadata. */
    private List<Object> ruleMetadataParameterKey = new ArrayList<Object>();

    /** if the marker extends beyond the expected bytes read in the section, this data contains
     * any "spare" bytes to be forwarded to move to the next valid record.
     * This means *all* of the data has been read from the stream. */
    private byte[] extraDataToFence;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.INTRUSION_EVENT_RECORD_IPV4;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        // Taken before super.read so the returned count includes the base header as well as this
        // record's body and any bytes drained to the fence.
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);

        // Moves the read fence 8 bytes past its current value before the body is read; the drain
        // at the end of this method reads up to this moved fence.
        cursor.resetReadFence((int) (cursor.getReadFenceValue() + 8L));

        // timestamp is an inherited field; it and the skipped value after it take the first 8
        // bytes of the body.
        timestamp = cursor.readUnsignedInt();

        // unused field, skipped
        cursor.readUnsignedInt();
        // The reads below follow the wire layout exactly; reordering, adding or dropping one
        // shifts every later field. From timestamp through priorityId there are eleven 4-byte
        // values, 44 bytes.
        deviceId = cursor.readUnsignedInt();
        eventId = cursor.readUnsignedInt();
        eventSecond = cursor.readUnsignedInt();
        eventMicrosecond = cursor.readUnsignedInt();
        ruleId = cursor.readUnsignedInt();
        generatorId = cursor.readUnsignedInt();
        ruleRevision = cursor.readUnsignedInt();
        classificationId = cursor.readUnsignedInt();
        priorityId = cursor.readUnsignedInt();
        // Each address object reads its own bytes from the cursor; the display name is set only
        // after the read.
        sourceAddress = new IPAddress();
        sourceAddress.read(cursor);
        sourceAddress.setDisplayName("sourceAddress");
        destinationAddress = new IPAddress();
        destinationAddress.read(cursor);
        destinationAddress.setDisplayName("destinationAddress");
        // From here to egressSecurityZoneUUID the layout is fixed: 2+2+1+1+1+1+4+2+2 = 16 bytes,
        // then 16 for policyUUID, 5 × 4 = 20 for the ids and 5 × 16 = 80 for the UUIDs, 132 bytes
        // in all.
        sourcePort = cursor.readUnsignedShort();
        destPort = cursor.readUnsignedShort();
        ipV4Protocol = cursor.readUnsignedByte();
        impactFlags = cursor.readUnsignedByte();
        impact = cursor.readUnsignedByte();
        blocked = cursor.readUnsignedByte();
        mplsLabel = cursor.readUnsignedInt();
        vlanId = cursor.readUnsignedShort();
        // pad is consumed so that policyUUID starts at the right offset; it is also published as a
        // parameter.
        pad = cursor.readUnsignedShort();
        cursor.read(this.policyUUID);
        userId = cursor.readUnsignedInt();
        webApplicationId = cursor.readUnsignedInt();
        clientApplicationId = cursor.readUnsignedInt();
        applicationProtocolId = cursor.readUnsignedInt();
        accessControlRuleId = cursor.readUnsignedInt();
        cursor.read(this.accessControlPolicyUUID);
        cursor.read(this.ingressInterfaceUUID);
        cursor.read(this.egressInterfaceUUID);
        cursor.read(this.ingressSecurityZoneUUID);
        cursor.read(this.egressSecurityZoneUUID);

        // Order matters: the key is ruleId, generatorId, ruleRevision, and the list is used whole
        // as the RULE_METADATA reference in collectParameters.
        ruleMetadataParameterKey.add(ruleId);
        ruleMetadataParameterKey.add(generatorId);
        ruleMetadataParameterKey.add(ruleRevision);

        // Any bytes left before the fence are read into extraDataToFence so the cursor ends on the
        // fence and the next record starts there. For example, 20 leftover bytes give a 20-byte
        // array and add 20 to the returned count.
        if (cursor.getBytesUntilFenceHit() > 0) {
            final Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
            // More than 32768 leftover bytes is treated as a broken record and raises
            // PartialElementReadException instead of allocating; at or below that limit the int
            // cast cannot overflow.
            if (bytesTillFence > 32768L) {
                throw new PartialElementReadException(
                                "Extra Data until fence is invalid size: " + bytesTillFence);
            }
            this.extraDataToFence = new byte[(int) (long) bytesTillFence];
            cursor.read(this.extraDataToFence);
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("bytes remaining until fence hit: " + bytesTillFence);
            }
        }
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        // The base parameters go in first, then this record's own fields.
        super.collectParameters(collector);

        collector.addLong("deviceId", deviceId);
        collector.addLong("eventId", eventId);
        collector.addLong("eventSecond", eventSecond);
        collector.addLong("eventMicrosecond", eventMicrosecond);
        collector.addLong("ruleId", ruleId);
        collector.addLong("generatorId", generatorId);
        collector.addLong("ruleRevision", ruleRevision);

        collector.addLong("classificationId", classificationId);
        collector.addLong("priorityId", priorityId);

        collector.addChildElement("sourceAddress", sourceAddress);
        collector.addChildElement("destinationAddress", destinationAddress);

        // The port fields are published under names that also cover ICMP type and code, matching
        // the getter names rather than the field names.
        collector.addInteger("sourcePortOrICMPType", sourcePort);
        collector.addInteger("destinationPortOrICMPCode", destPort);
        collector.addInteger("ipV4Protocol", ipV4Protocol);
        collector.addShort("impactFlags", impactFlags);
        collector.addInteger("impact", impact);
        collector.addInteger("blocked", blocked);
        collector.addLong("mplsLabel", mplsLabel);
        collector.addInteger("vlanId", vlanId);
        collector.addInteger("pad", pad);
        collector.addLong("userId", userId);
        collector.addLong("webApplicationId", webApplicationId);
        collector.addLong("clientApplicationId", clientApplicationId);
        collector.addLong("applicationProtocolId", applicationProtocolId);
        collector.addLong("accessControlRuleId", accessControlRuleId);
        // The rule reference uses the three-value composite key; the other references use a single
        // id or a 16-byte UUID.
        collector.addReference("rule", this.ruleMetadataParameterKey,
                        DataMessageRecordType.RULE_METADATA);
        collector.addReference("priority", priorityId,
                        DataMessageRecordType.PRIORITY_METADATA);
        collector.addReference("classification", classificationId,
                        DataMessageRecordType.CLASSIFICATION_METADATA);
        collector.addReference("accessControlPolicy", this.accessControlPolicyUUID,
                        DataMessageRecordType.ACCESS_CONTROL_POLICY_NAME_METADATA);
        collector.addReference("managedDevice", deviceId,
                        DataMessageRecordType.MANAGED_DEVICE_METADATA);
        // Ingress and egress interfaces resolve against the same metadata type, as do the two
        // security zones below; only the parameter name tells them apart.
        collector.addReference("ingressInterface", this.ingressInterfaceUUID,
                        DataMessageRecordType.INTERFACE_NAME_METADATA);
        collector.addReference("egressInterface", this.egressInterfaceUUID,
                        DataMessageRecordType.INTERFACE_NAME_METADATA);
        collector.addReference("ingressSecurityZone", this.ingressSecurityZoneUUID,
                        DataMessageRecordType.SECURITY_ZONE_NAME_METADATA);
        collector.addReference("egressSecurityZone", this.egressSecurityZoneUUID,
                        DataMessageRecordType.SECURITY_ZONE_NAME_METADATA);
    }

    /**
     * Getter method for the deviceId.
     *
     * @return the deviceId.
     */
    public long getDeviceId() {
        return deviceId;
    }

    /**
     * Getter method for the eventId.
     *
     * @return the eventId.
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * Getter method for the eventSecond.
     *
     * @return the eventSecond.
     */
    public long getEventSecond() {
        return eventSecond;
    }

    /**
     * Getter method for the eventMicrosecond.
     *
     * @return the eventMicrosecond.
     */
    public long getEventMicrosecond() {
        return eventMicrosecond;
    }

    /**
     * Getter method for the ruleId.
     *
     * @return the ruleId.
     */
    public long getRuleId() {
        return ruleId;
    }

    /**
     * Getter method for the generatorId.
     *
     * @return the generatorId.
     */
    public long getGeneratorId() {
        return generatorId;
    }

    public long getRuleRevision() {
        return ruleRevision;
    }

    /**
     * Getter method for the classificationId.
     *
     * @return the classificationId.
     */
    public long getClassificationId() {
        return classificationId;
    }

    /**
     * Getter method for the priorityId.
     *
     * @return the priorityId.
     */
    public long getPriorityId() {
        return priorityId;
    }

    /**
     * @return the source address for the event.
     */
    public IPAddress getSourceAddress() {
        return this.sourceAddress;
    }

    /**
     * @return the destination address for the event.
     */
    public IPAddress getDestinationAddress() {
        return this.destinationAddress;
    }

    /**
     * Getter method for the sourcePort.
     *
     * @return the sourcePort.
     */
    public int getSourcePortOrICMPType() {
        return sourcePort;
    }

    /**
     * Getter method for the destPort.
     *
     * @return the destPort.
     */
    public int getDestinationPortOrICMPCode() {
        return destPort;
    }

    /**
     * Getter method for the ipV4Protocol.
     *
     * @return the ipV4Protocol.
     */
    public int isIpV4Protocol() {
        return ipV4Protocol;
    }

    /**
     * Getter method for the impactFlags.
     *
     * @return the impactFlags.
     */
    public short getImpactFlags() {
        return impactFlags;
    }

    /**
     * Getter method for the impact.
     *
     * @return the impact.
     */
    public int getImpact() {
        return impact;
    }

    /**
     * Getter method for the blocked.
     *
     * @return the blocked.
     */
    public int getBlocked() {
        return blocked;
    }

    /**
     * Getter method for the mplsLabel.
     *
     * @return the mplsLabel.
     */
    public long getMplsLabel() {
        return mplsLabel;
    }

    /**
     * Getter method for the vlanId.
     *
     * @return the vlanId.
     */
    public int getVlanId() {
        return vlanId;
    }

    /**
     * Getter method for the pad.
     *
     * @return the pad.
     */
    public int getPad() {
        return pad;
    }

    /**
     * Getter method for the userId.
     *
     * @return the userId.
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Getter method for the webApplicationId.
     *
     * @return the webApplicationId.
     */
    public long getWebApplicationId() {
        return webApplicationId;
    }

    /**
     * Getter method for the clientApplicationId.
     *
     * @return the clientApplicationId.
     */
    public long getClientApplicationId() {
        return clientApplicationId;
    }

    /**
     * Getter method for the applicationProtocolId.
     *
     * @return the applicationProtocolId.
     */
    public long getApplicationProtocolId() {
        return applicationProtocolId;
    }

    /**
     * Getter method for the accessControlRuleId.
     *
     * @return the accessControlRuleId.
     */
    public long getAccessControlRuleId() {
        return accessControlRuleId;
    }
}
