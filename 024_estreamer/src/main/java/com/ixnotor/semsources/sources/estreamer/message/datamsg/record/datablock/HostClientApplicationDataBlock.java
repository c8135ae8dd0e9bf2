/*
 * Reads a host client application block: four unsigned integer fields and a version string block
 * follow the base part. collectParameters emits hits and last use as numbers, but passes the type
 * and application ids as references to their metadata record types rather than as plain values.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/** 
 * An <strong>Host Client Application</strong> datablock, retrieved from an event data message.
 * 
 * 
 * {@link RNADataBlockBase}
 */
public class HostClientApplicationDataBlock extends RNADataBlockBase {
	
	/**
	 * The unsigned int reads land in long fields, so values above Integer.MAX_VALUE stay positive.
	 */
	private long hits;
	private long lastUsed;
	private long typeId;
	private long applicationId;
	private String version;
	
	/**
	 * Class Constructor
	 */
	public HostClientApplicationDataBlock() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.HOST_CLIENT_APPLICATION;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		super.read(cursor);
		
		// The order in the stream is hits, last used, type id, application id; swapping any of
		// these lines would silently mix up the values.
		hits = cursor.readUnsignedInt();
		lastUsed = cursor.readUnsignedInt();
		typeId = cursor.readUnsignedInt();
		applicationId = cursor.readUnsignedInt();
		
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		version = stringData.getString();
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		parameters.addLong("hits", hits);
		parameters.addLong("lastUsed", lastUsed);
		// addReference receives the raw id together with the metadata record type it refers to,
		// instead of a bare number.
		parameters.addReference("type", typeId, DataMessageRecordType.RNA_CLIENT_APPLICATION_TYPE_METADATA);
		parameters.addReference("application", applicationId, DataMessageRecordType.RNA_CLIENT_APPLICATION_METADATA);
		parameters.addString("version", version);
	}
	
	
	public long getHits() {
		return hits;
	}

	public long getLastUsed() {
		return lastUsed;
	}

	public long getTypeId() {
		return typeId;
	}

	/**
	 * Returns the raw id as read; the reference form appears only in collectParameters.
	 */
	public long getApplicationId() {
		return applicationId;
	}

	public String getVersion() {
		return version;
	}
	
}
