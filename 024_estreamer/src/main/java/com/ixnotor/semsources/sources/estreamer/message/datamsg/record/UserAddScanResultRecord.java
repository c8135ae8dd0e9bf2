/*
 * Reads a record whose body is the base RNA fields followed by one data block, and gives that
 * block to the parameter map as the "scanResult" child. read has to come before collectParameters,
 * since until then the field is null.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Holds one data block with the scan result a user added, read after the base fields.
 */
public class UserAddScanResultRecord extends RNADataMessageRecord {

    private IRNADataBlock scanResult = null;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.USER_ADD_SCAN_RESULT;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // Measuring from before super.read counts the base fields as well as the block: a total of
        // 40 before and 150 after gives 110.
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        scanResult = RNADataBlockFactory.createDataBlock(cursor);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addChildElement("scanResult", scanResult);
    }
}
