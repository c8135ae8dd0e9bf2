package com.ixnotor.semsources.sources.estreamer.exception;

import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockType;

/**
 * Exceptional case to indicate the fact that the data stream has hinted at a
 * block type that we don't handle.
 *
 */
public class RNADataBlockTypeNotSupportedException extends Exception
{
    private static final long  serialVersionUID = -3299249257962145980L;
    /**
     * This is the only state kept. No message is passed to the superclass, so the tag is reachable
     * only through getBlockType.
     */
    private RNADataBlockType blockType;

    /**
     * Constructor.
     * @param blockType the block tag received that has no record associated
     *      with it
     */
    public RNADataBlockTypeNotSupportedException(RNADataBlockType blockType)
    {
        this.blockType = blockType;
    }


    /**
     * Retrieves the unsupported block tag received from the stream.
     *
     * @return block tag
     */
    public RNADataBlockType getBlockType()
    {
        return blockType;
    }

}
