package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.EstreamerVersionSupportException;
import com.ixnotor.semsources.sources.estreamer.exception.RNADataBlockTypeNotSupportedException;

/**
 * The RNASeries2DataBlockFactory is used to generate an instance of an RNA Series 2 Data Block
 * implementation.
 */
public class RNASeries2DataBlockFactory {
    /**
     * Logs under the IRNADataBlock class name rather than this factory's.
     */
    private static final ILogger log = FrameworksContext.getInstance().getLogger(IRNADataBlock.class);
	/**
     * Create a single {@code IRNADataBlock} from the provided data stream.
     * @param cursor The data stream.
     * @return An implementation of {@code IRNADataBlock} that was created from the data.
     * @throws Exception
     */
    public static IRNADataBlock createDataBlock(DataStreamCursor cursor)
            throws RNADataBlockTypeNotSupportedException, Exception {

        IRNADataBlock newDataBlock = null;
        long length = 0;
        long typeValue = 0;

        // Read in the type and length (aka body length) of the next data block.
        typeValue = cursor.readUnsignedInt();
        length = cursor.readUnsignedInt();
        // The guard skips building the message when debug logging is off.
        if(log.isDebugEnabled())
        {
            log.debug("Processing RNA Series 2 Data Block.  Type=" + typeValue + " Length=" + length);
        }

        RNASeries2DataBlockType type;

        try {
            // An unknown type comes out as EstreamerVersionSupportException, with the 8-byte
            // header already consumed and the body unread.
            type = RNASeries2DataBlockType.lookup(typeValue);
        } catch (IllegalArgumentException iae) {

            // the type value is not known to the enum
            throw new EstreamerVersionSupportException();
        }

        // Generate a parser for the new data block
        switch (type) {
            // Each type the enum accepts needs a case here, because the switch has no default.
            // STRING reuses the same StringDataBlock class as RNADataBlockFactory.
            case STRING:
                newDataBlock = new StringDataBlock();
                break;
            case UUID_STRING_MAPPING:
                newDataBlock = new UUIDStringMappingDataBlock();
                break;
        }

        // Parse the new data block
        newDataBlock.setHeaderInfo(length);
        newDataBlock.read(cursor);

        return newDataBlock;

    }


}
