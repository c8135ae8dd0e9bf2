package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

/**
 * A service banner: raw bytes whose count is the block's body length, read as a BLOB.
 */
public class ServiceBannerDataBlock extends BLOBDataBlock {

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.SERVICE_BANNER;
    }
}
