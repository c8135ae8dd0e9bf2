/*
 * Reads a VLAN tag as three fixed fields, id then type then priority, and emits them as plain
 * numbers.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A VLAN tag: id, type and priority.
 */
public class VLANDataBlock extends RNADataBlockBase {

    private int vlanId;
    private short vlanType;
    private short vlanPriority;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.VLAN;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        // The reads follow wire order; the id is held in an int, and type and priority in shorts,
        // matching the unsigned short and unsigned byte reads that fill them.
        vlanId = cursor.readUnsignedShort();
        vlanType = cursor.readUnsignedByte();
        vlanPriority = cursor.readUnsignedByte();
        // With no nested blocks, the value returned covers only the base part and these three
        // fields.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addInteger("vlanId", vlanId);
        parameters.addShort("vlanType", vlanType);
        parameters.addShort("vlanPriority", vlanPriority);
    }
}
