/*
 * Reads a deleted-host-attribute record from the stream and hands it on as parameters. read lets
 * the parent consume the shared record fields, then builds the attribute from the data block that
 * follows, using the factory. collectParameters adds the parent's parameters, then adds that block
 * as a child element. read must run before collectParameters or getAttribute, or the attribute
 * stays null.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A host attribute has been deleted.
 * 
 */
public class DeleteHostAttributeRecord extends RNADataMessageRecord {
    /** The deleted attribute. */
    private IRNADataBlock attribute = null;

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.DELETE_HOST_ATTRIBUTE;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#read(com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // The cursor keeps a running total, so recording it here lets the return give only this
        // record's bytes.
        long bytesReadStart = cursor.getBytesReadTotal();

        // Both reads take bytes from the same cursor in turn, so the parent's fields must be
        // consumed before the block.
        super.read(cursor);

        // read deleted attribute
        attribute = RNADataBlockFactory.createDataBlock(cursor);

        // If the total went from 100 to 148, this record used 48 bytes, counting the parent fields
        // and the block.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#collectParameters(com.ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);

        parameters.addChildElement("attribute", attribute);
    }

    /**
     * Returns the deleted attribute.
     * 
     * @return The deleted attribute.
     */
    public IRNADataBlock getAttribute() {
        return attribute;
    }

}
