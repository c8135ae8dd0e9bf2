package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.message.IEstreamerEntity;

/**
 * A nested data block: an 8-byte header (type, body length) read by a factory, then a body that
 * the block reads itself.
 */
public interface IRNADataBlock extends IEstreamerEntity {

    RNADataBlockType getDataBlockType();

    void setHeaderInfo(long bodyLength);

    long getBodyLength();
}
