/*
 * Decodes a generic scan result block: after the base part, read takes a port and a protocol
 * straight from the cursor, then two nested string blocks for the result subtype and value.
 * collectParameters publishes those four values under fixed names after the base parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/** 
 * An <strong>Generic Scan Results</strong> datablock, retrieved from an event data message.
 * 
 * 
 * {@link RNADataBlockBase}
 * {@link ListDataBlock}
 */
public class GenericScanResultsDataBlock extends RNADataBlockBase {
	
	/**
	 * Port and protocol are held in types wider than their unsigned reads, so every value those
	 * reads return stays non-negative.
	 */
	private int port;
	private short protocol;
	private String scanResultSubtype;
	private String scanResultValue;

	
	/**
	 * Class Constructor
	 */
	public GenericScanResultsDataBlock() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.GENERIC_SCAN_RESULTS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		super.read(cursor);
		
		// Port is read before protocol, and both raw reads must stay ahead of the string blocks
		// because the cursor is consumed strictly in order.
		port = cursor.readUnsignedShort();
		protocol = cursor.readUnsignedByte();
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		scanResultSubtype = stringData.getString();
		stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		scanResultValue = stringData.getString();
		
		// Returns the bytes consumed since before super.read, including both nested string blocks.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		parameters.addInteger("port", port);
		parameters.addShort("protocol", protocol);
		parameters.addString("scanResultSubtype", scanResultSubtype);
		parameters.addString("scanResultValue", scanResultValue);
	}
	
	public int getPort() {
		return port;
	}
	public short getProtocol() {
		return protocol;
	}
	public String getScanResultSubtype() {
		return scanResultSubtype;
	}
	public String getScanResultValue() {
		return scanResultValue;
	}
	
	
}
