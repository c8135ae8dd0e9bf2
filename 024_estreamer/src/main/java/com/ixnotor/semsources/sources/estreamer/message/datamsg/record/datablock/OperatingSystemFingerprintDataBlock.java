/*
 * Decodes an operating system fingerprint data block from the stream and hands its fields to a
 * parameter map. read first lets the superclass consume its part. It then reads a 16-byte UUID,
 * four unsigned ints and one unsigned byte, in that fixed order, and returns how many bytes it
 * consumed in total. collectParameters later emits the same values, passing the UUID as a
 * reference to fingerprint metadata rather than as raw bytes, so it is meant to be called after
 * read has filled the fields.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * See spec for available fields
 */
public class OperatingSystemFingerprintDataBlock extends RNADataBlockBase {

    /**
     * Fixed at 16 bytes. read fills this same array in place, and the getter returns it without
     * copying, so a caller that changes the returned array changes this block.
     */
    private byte[] fingerprintUUID = new byte[16];

    private long fingerprintType;

    private long fingerprintSourceType;

    private long fingerprintSourceId;

    private long lastSeen;

    private short ttlDifference;

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockBase#getDataBlockType()
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.OPERATING_SYSTEM_FINGERPRINT;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity#read(com.ixnotor.semsources.sources
     *      .estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // The cursor's running total is sampled before anything is read, so the return value also
        // covers the superclass bytes; for example, a total of 200 before and 233 after yields 33.
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        cursor.read(this.fingerprintUUID);
        this.fingerprintType = cursor.readUnsignedInt();
        this.fingerprintSourceType = cursor.readUnsignedInt();
        this.fingerprintSourceId = cursor.readUnsignedInt();
        this.lastSeen = cursor.readUnsignedInt();
        // Held in a short because an unsigned byte ranges from 0 to 255, which does not fit in
        // Java's signed byte.
        this.ttlDifference = cursor.readUnsignedByte();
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
        super.collectParameters(parameters);
        parameters.addReference("fingerprintUUID", this.fingerprintUUID, DataMessageRecordType.RNA_FINGERPRINT_METADATA);
        parameters.addLong("fingerprintType", this.fingerprintType);
        parameters.addLong("fingerprintSourceType", this.fingerprintSourceType);
        parameters.addLong("fingerprintSourceId", this.fingerprintSourceId);
        parameters.addLong("lastSeen", this.lastSeen);
        parameters.addShort("ttlDifference", this.ttlDifference);
    }

    /**
     * @return the fingerprintUUID
     */
    public byte[] getFingerprintUUID() {
        return this.fingerprintUUID;
    }

    /**
     * @return the fingerprintType
     */
    public long getFingerprintType() {
        return this.fingerprintType;
    }

    /**
     * @return the fingerprintSourceType
     */
    public long getFingerprintSourceType() {
        return this.fingerprintSourceType;
    }

    /**
     * @return the fingerprintSourceId
     */
    public long getFingerprintSourceId() {
        return this.fingerprintSourceId;
    }

    /**
     * @return the lastSeen
     */
    public long getLastSeen() {
        return this.lastSeen;
    }

    /**
     * @return the ttlDifference
     */
    public short getTtlDifference() {
        return this.ttlDifference;
    }
}
