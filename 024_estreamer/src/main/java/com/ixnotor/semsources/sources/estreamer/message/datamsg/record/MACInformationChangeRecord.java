package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * This represents a ARP/DHCP Mac Address attribute on a host.
 */
public class MACInformationChangeRecord extends RNADataMessageRecord {

    /** Time to live value of the MAC address. */
    private short timeToLive;
    private String macAddress;
    private boolean arpOrDHCPDetect;
    /** if the marker extends beyond the expected bytes read in the section, this data contains
     * any "spare" bytes to be forwarded to move to the next valid record.
     * This means *all* of the data has been read from the stream. */
    private byte[] extraDataToFence;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.MAC_INFORMATION_CHANGE;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The read order TTL, MAC address, detect flag follows the wire layout; changing it
        // misreads every later field.
        this.timeToLive = cursor.readUnsignedByte();
        // readMACAsString is an inherited helper and moves the cursor past the address.
        this.macAddress = readMACAsString(cursor);
        this.arpOrDHCPDetect = cursor.readBoolean();

        // Drains leftover bytes up to the fence so the next record starts there; more than 32768
        // leftover bytes throws PartialElementReadException, which also keeps the int cast in
        // range.
        if (cursor.getBytesUntilFenceHit() > 0) {
            final Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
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
        super.collectParameters(collector);
        // The parameter keys differ from the field names: TTL, MACAddress and ARPorDHCPDetect.
        collector.addShort("TTL", this.timeToLive);
        collector.addString("MACAddress", this.macAddress);
        collector.addBoolean("ARPorDHCPDetect", this.arpOrDHCPDetect);
    }

    /**
     * Getter method for the timeToLive.
     * @return the timeToLive.
     */
    public short getTimeToLive() {
        return timeToLive;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.RNADataMessageRecord#getMACAddress()
     */
    @Override
    public String getMACAddress() {
        // Overrides the parent so callers holding the base type get this record's address.
        return this.macAddress;
    }

    /**
     * Getter method for the arpOrDHCPDetect.
     * @return the arpOrDHCPDetect.
     */
    public boolean isARPorDHCPDetect() {
        return arpOrDHCPDetect;
    }
}
