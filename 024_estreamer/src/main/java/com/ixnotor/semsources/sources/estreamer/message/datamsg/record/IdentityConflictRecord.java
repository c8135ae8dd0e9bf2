/*
 * Decodes one identity-conflict record from the data stream. read lets the RNA base class consume
 * its shared part, then has RNADataBlockFactory build whatever data block follows.
 * collectParameters emits the base parameters before adding that block as the child element
 * identityData. Until read has run, identityData and getIdentityData stay null.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class IdentityConflictRecord extends RNADataMessageRecord {

    /**
     * Set only by read; it holds whatever block type the factory chose from the stream.
     */
    private IRNADataBlock identityData = null;
    
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.IDENTITY_CONFLICT_EVENT;
    }

    @Override
    public long read(DataStreamCursor datain) throws Exception {
        long bytesRead1 = datain.getBytesReadTotal();
        
        super.read(datain);
        
        identityData = RNADataBlockFactory.createDataBlock(datain);
        
        long bytesRead2 = datain.getBytesReadTotal();
        
        return bytesRead2 - bytesRead1;
    }

    @Override
    public void collectParameters(IParameterMap parameters)
            throws NoTranslationAvailableException {

        super.collectParameters(parameters);
      
        parameters.addChildElement("identityData", identityData);

    }

    public IRNADataBlock getIdentityData() {
        return identityData;
    }
}
