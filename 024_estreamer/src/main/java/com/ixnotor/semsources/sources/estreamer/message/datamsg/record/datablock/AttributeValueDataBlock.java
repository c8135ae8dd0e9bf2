/*
 * Parses an attribute value block and reports it to a parameter map. read consumes the base
 * header, three 32-bit values (id, type and integer value) and then a nested string block from
 * RNADataBlockFactory, returning the total bytes taken. collectParameters exports the id as an
 * RNA_ATTRIBUTE_METADATA reference and the rest as plain values.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AttributeValueDataBlock extends RNADataBlockBase
{
	private long	attributeId;
	private long	attributeType;
	private long	attributeIntegerValue;
	private String	attributeValue;

	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.ATTRIBUTE_VALUE;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// Read in the data
		attributeId = cursor.readUnsignedInt();
		// Order matters here: id, type and integer value are read back to back, so swapping any
		// two of these lines would put each value in the wrong field without raising any error.
		attributeType = cursor.readUnsignedInt();
		attributeIntegerValue = cursor.readUnsignedInt();

		// Both the integer and the text form are kept and reported whatever attributeType holds;
		// nothing in this class chooses between them.
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		attributeValue = stringData.getString();

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addReference("attribute", attributeId, DataMessageRecordType.RNA_ATTRIBUTE_METADATA);
		parameters.addLong("attributeType", attributeType);
		parameters.addLong("attributeIntegerValue", attributeIntegerValue);
		parameters.addString("attributeValue", attributeValue);
	}

	public long getAttributeId()
	{
		return attributeId;
	}

	public long getAttributeType()
	{
		return attributeType;
	}

	public long getAttributeIntegerValue()
	{
		return attributeIntegerValue;
	}

	public String getAttributeValue()
	{
		return attributeValue;
	}

}
