/*
 * Decodes a record that reports an additional MAC address for a host. After the inherited fields
 * it reads a one-byte TTL, six MAC bytes and a boolean, then consumes any bytes left before the
 * cursor's read fence. collectParameters exports the three decoded values under fixed keys. Until
 * read runs, the map receives zero, false and a null MAC.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AdditionalMACDetectedRecord extends RNADataMessageRecord {
	private short timeToLive;
	private String macAddress;
	private boolean arpOrDHCPDetect;
	private byte[] extraDataToFence;

	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.ADDITIONAL_MAC_DETECTED_FOR_HOST;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();

		super.read(cursor);

		this.timeToLive = cursor.readUnsignedByte();
		// The six bytes become colon-separated uppercase hex, for example 00:1A:2B:3C:4D:5E.
		this.macAddress = readMACAsString(cursor);
		this.arpOrDHCPDetect = cursor.readBoolean();

		if (getLogger().isDebugEnabled()) {
			getLogger().debug(
					"timeToLive=" + timeToLive + " macAddress=" + macAddress + " arpOrDHCPDetect="
							+ arpOrDHCPDetect);
		}

		// Consuming the trailing bytes up to the fence leaves the cursor at the fence even when
		// the record holds more than is decoded here; for example, 6 bytes left gives a 6-byte
		// array.
		if (cursor.getBytesUntilFenceHit() > 0) {
			Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
			// A remaining size above 32768 is treated as a broken length and rejected before any
			// allocation.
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

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		parameters.addShort("TTL", timeToLive);
		parameters.addString("MACAddress", macAddress);
		parameters.addBoolean("ARPorDHCPDetect", arpOrDHCPDetect);
	}

	public short getTimeToLive() {
		return timeToLive;
	}

	@Override
	public String getMACAddress() {
		return macAddress;
	}

	public boolean isARPorDHCPDetect() {
		return arpOrDHCPDetect;
	}
}
