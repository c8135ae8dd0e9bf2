/*
 * Decodes a policy engine control message data block and reports it to a parameter map in
 * collectParameters. After the superclass read, it takes an unsigned int type and then a nested
 * string data block, keeping that block's text.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * See spec for available fields
 */
public class PolicyEngineControlMessageDataBlock extends RNADataBlockBase {

    private long type;
    private String controlMessage;

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockBase#getDataBlockType()
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.POLICY_ENGINE_CONTROL_MESSAGE;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity#read(com.ixnotor.semsources.sources
     *      .estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        this.type = cursor.readUnsignedInt();
        // The message is not inline text but a whole nested block, built by the factory from the
        // current cursor position. The cast throws ClassCastException if that block is not a
        // StringDataBlock.
        StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
        this.controlMessage = stringData.getString();
        // The nested block advanced the same cursor, so this difference includes the superclass
        // part, the type and the whole string block.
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
        parameters.addLong("type", this.type);
        parameters.addString("controlMessage", this.controlMessage);
    }

    /**
     * @return the type
     */
    public long getType() {
        return this.type;
    }

    /**
     * @return the controlMessage
     */
    public String getControlMessage() {
        return this.controlMessage;
    }
}
