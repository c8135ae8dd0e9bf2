/*
 * Decodes a host NetBIOS name change. After the inherited header is read, the next data block is
 * built by RNADataBlockFactory and is expected to be a string block, whose text becomes the name.
 * collectParameters emits the inherited parameters and then that name, so the name stays null
 * until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.StringInformationDataBlock;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Signals a change of a host's NetBIOS name.
 */
public class NetBIOSNameChangeRecord extends RNADataMessageRecord {

    private String netbiosName;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.NETBIOS_NAME_CHANGE;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        // Taken before super.read, so the returned count covers both the inherited header and the
        // data block.
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);

        // The cast throws ClassCastException if the factory produces any other block type. Only
        // the text is copied out, so the block itself is not kept.
        StringInformationDataBlock stringData = (StringInformationDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        netbiosName = stringData.getInformation();

        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addString("netbiosName", netbiosName);

    }

    /**
     * Getter method for the netbiosName.
     *
     * @return the netbiosName.
     */
    public String getNetbiosName() {
        return netbiosName;
    }

}
