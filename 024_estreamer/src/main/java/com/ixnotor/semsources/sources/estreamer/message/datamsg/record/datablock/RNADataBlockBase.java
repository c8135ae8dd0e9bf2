package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Base class for RNA data blocks.
 */
public abstract class RNADataBlockBase extends EstreamerEntity implements IRNADataBlock {

    /**
     * Stays 0 until setHeaderInfo is called. read never sets it.
     */
    private long bodyLength = 0;

    /**
     * Get the unique type identifier.
     * 
     * @return The data block type
     */
    @Override
    public abstract RNADataBlockType getDataBlockType();

    /**
     * Set the bodyLength from the RNA header.
     * 
     * @param bodyLength
     *            The read bodyLength (variable len)
     */
    @Override
    public void setHeaderInfo(long bodyLength) {
        this.bodyLength = bodyLength;
    }

    /**
     * Get the body length.
     * 
     * @return The bodyLength of this data block
     */
    @Override
    public long getBodyLength() {
        return this.bodyLength;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity#read(com.ixnotor.semsources.sources
     *      .estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // Adds no bytes of its own. Subclasses call this first, so the shared entity part is
        // consumed before their own fields.
        return super.read(cursor);
    }

    /**
     * Helper to read a MAC and return the value as a string
     * 
     * @param cursor
     *            The data cursor
     * @return The MAC as a string
     * @throws Exception
     */
    public String readMACAsString(DataStreamCursor cursor) throws Exception {
        // Consumes exactly six bytes from the cursor.
        StringBuffer mac = new StringBuffer();
        // The first five bytes each get a trailing colon and the sixth gets none. For example,
        // "00:1A:2B:3C:4D:5E" is 17 characters, in upper-case hex.
        for (int i = 0; i < 5; i++) {
            mac.append(String.format("%02X:", cursor.readUnsignedByte()));
        }
        mac.append(String.format("%02X", cursor.readUnsignedByte()));
        return mac.toString();
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock
     *      #collectParameters(com .ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
    }
}
