/*
 * Parses a name/value pair carried as two consecutive nested string blocks and exposes it to a
 * parameter map. read pulls both strings through RNADataBlockFactory after the base header, name
 * first, and collectParameters emits them under the keys name and value.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AttributeSpecificationDataBlock extends RNADataBlockBase
{
	private String	name;
	private String	value;

	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.ATTRIBUTE_SPECIFICATION;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// Read name and value
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		name = stringData.getString();

		// The same local is reused for the second string block. name already holds the first
		// block's text, so reassigning the local loses nothing.
		stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		value = stringData.getString();

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addString("name", name);
		parameters.addString("value", value);
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

}
