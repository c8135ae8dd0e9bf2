package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import java.util.ArrayList;
import java.util.List;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A list of nested data blocks. The body length, as for BLOBDataBlock, is the size of the items
 * without this block's header; items are read until it is used up.
 */
public class ListDataBlock extends RNADataBlockBase {

    private List<IRNADataBlock> items = new ArrayList<IRNADataBlock>();

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.LIST;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        while (cursor.getBytesReadTotal() - bytesReadStart < getBodyLength()) {
            items.add(RNADataBlockFactory.createDataBlock(cursor));
        }
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * Each item is a child element named by its position, e.g. "tcpServices.0.port".
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        for (int i = 0; i < items.size(); i++) {
            parameters.addChildElement(String.valueOf(i), items.get(i));
        }
    }

    public List<IRNADataBlock> getItems() {
        return items;
    }
}
