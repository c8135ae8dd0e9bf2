/*
 * Reads a record made of the base record fields followed by one nested data block, kept as vlan.
 * read takes the base part first through super.read, then lets the factory build the block.
 * collectParameters emits the base parameters and then that block as a child element named vlan.
 * The field stays null until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Holds one data block with the VLAN tag of a host, read after the base fields.
 */
public class VLANTagInformationUpdateRecord extends RNADataMessageRecord {

    private IRNADataBlock vlan = null;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.VLAN_TAG_INFORMATION_UPDATE;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        vlan = RNADataBlockFactory.createDataBlock(cursor);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("vlan", vlan);
    }
}
