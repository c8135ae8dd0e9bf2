/*
 * Parses a data block tying an attribute id to a host address and a bit count, then reports them
 * to a parameter map. read takes the base header, a 32-bit attribute id, an embedded IPAddress
 * that reads itself from the same cursor, and a 32-bit bits value, in that fixed order.
 * collectParameters must run after read, because hostAddress is null until then.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AttributeAddressDataBlock extends RNADataBlockBase
{
	private long	attributeId;
	private IPAddress	hostAddress;
	private long	bits;

	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.ATTRIBUTE_ADDRESS;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// Get the attributes
		attributeId = cursor.readUnsignedInt();

		hostAddress = new IPAddress();
		hostAddress.read(cursor);
		hostAddress.setDisplayName("hostAddress");
		
		bits = cursor.readUnsignedInt();

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addReference("attribute", attributeId, DataMessageRecordType.RNA_ATTRIBUTE_METADATA);
		parameters.addChildElement("hostAddress", hostAddress);
		parameters.addLong("bits", bits);
	}

	public long getAttributeId()
	{
		return attributeId;
	}
	
	public IPAddress getHostAddress()
	{
		return hostAddress;
	}

	public long getBits()
	{
		return bits;
	}

}
