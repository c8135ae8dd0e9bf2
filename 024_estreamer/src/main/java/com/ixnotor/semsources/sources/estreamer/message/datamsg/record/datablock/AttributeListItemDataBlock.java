/*
 * Parses a list entry pairing an attribute id with its name and reports both to a parameter map.
 * read takes the base header, a 32-bit id, then a nested string block created through
 * RNADataBlockFactory, and returns the bytes consumed across all three. collectParameters emits
 * the id as an RNA_ATTRIBUTE_METADATA reference alongside the name.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AttributeListItemDataBlock extends RNADataBlockBase
{
	private long	attributeId;
	private String  attributeName;


	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.ATTRIBUTE_LIST_ITEM;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// Get the attributes
		attributeId = cursor.readUnsignedInt();
		
		// The cast assumes the factory yields a StringDataBlock here; any other block type throws
		// ClassCastException.
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		attributeName = stringData.getString();

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addReference("attribute", attributeId, DataMessageRecordType.RNA_ATTRIBUTE_METADATA);
		parameters.addString("attributeName", attributeName);
	}

	public long getAttributeId()
	{
		return attributeId;
	}

    public String getAttributeName()
    {
        return attributeName;
    }
}
