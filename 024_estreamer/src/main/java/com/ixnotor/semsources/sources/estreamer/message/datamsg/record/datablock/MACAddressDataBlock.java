/*
 * Decodes a MAC address block: a 1-byte unsigned TTL, the address turned into text by the
 * inherited readMACAsString helper, then an unsigned 32-bit last-seen value. The three are emitted
 * as ttl, MACAddress and lastSeen.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A MAC address with its TTL and when it was last seen.
 */
public class MACAddressDataBlock extends RNADataBlockBase {

    private short ttl;
    private String macAddress;
    private long lastSeen;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.MAC_ADDRESS;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The TTL must be read before the address. The fields are positional, so reordering these
        // calls would misparse every later byte.
        ttl = cursor.readUnsignedByte();
        macAddress = readMACAsString(cursor);
        lastSeen = cursor.readUnsignedInt();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addShort("ttl", ttl);
        parameters.addString("MACAddress", macAddress);
        parameters.addLong("lastSeen", lastSeen);
    }
}
