/*
 * Reads a record whose own payload is a single host-service data block after the parent
 * RNADataMessageRecord fields. The block is built by RNADataBlockFactory from the cursor once the
 * parent's read returns. collectParameters adds it as the child element hostService after the
 * parent's parameters. The getter returns null before read.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class UDPServiceInformationUpdateRecord extends RNADataMessageRecord {

	private IRNADataBlock hostService = null;
	
	@Override
	public DataMessageRecordType getType() {
		return DataMessageRecordType.UDP_SERVICE_INFORMATION_UPDATE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		
		long bytesReadStart = cursor.getBytesReadTotal();
		
		super.read(cursor);
		
		hostService = RNADataBlockFactory.createDataBlock(cursor);
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		
		// Parent parameters are added first so the hostService child follows them in the map.
		super.collectParameters(parameters);
		
		parameters.addChildElement("hostService", hostService);
	}

	public IRNADataBlock getHostService() {
		return hostService;
	}

}
