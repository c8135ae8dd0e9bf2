/*
 * Parses an attribute definition block and reports its fields to a parameter map. read walks the
 * stream in a fixed order: base header, source id, a 16-byte uuid, attribute id, a nested string
 * block for the name, five 32-bit values, and then two nested list blocks built by
 * RNADataBlockFactory. collectParameters publishes the same fields, turning the source and
 * attribute ids into typed references and the two lists into child elements, so it assumes read
 * has already filled them.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AttributeDefinitionDataBlock extends RNADataBlockBase
{
	private long	sourceId;

	/**
	 * The array is allocated once with the object and read fills this same array in place, so a
	 * second read on one instance overwrites it. getUuid hands out this array itself, so a caller
	 * that changes it also changes the block.
	 */
	private byte[]	uuid									= new byte[16];

	private long	attributeId;
	private String	name;
	private long	attributeType;
	private long	attributeCategory;
	private long	startingValueForRange;
	private long	endingValueForRange;
	private long	autoAssignedIPAddressFlag;
	private ListDataBlock	attributeItems;
	private ListDataBlock	attributeAddresses;

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// Get the attributes
		sourceId = cursor.readUnsignedInt();

		cursor.read(this.uuid);

		attributeId = cursor.readUnsignedInt();

		// Read in the name
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		name = stringData.getString();

		attributeType = cursor.readUnsignedInt();
		attributeCategory = cursor.readUnsignedInt();
		startingValueForRange = cursor.readUnsignedInt();
		endingValueForRange = cursor.readUnsignedInt();
		autoAssignedIPAddressFlag = cursor.readUnsignedInt();

		// Both lists come from the factory and are cast to ListDataBlock. A different block type
		// at this point raises ClassCastException before attributeAddresses is read.
		attributeItems = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		attributeItems.setDisplayName("attributeItems");
		attributeAddresses = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		attributeAddresses.setDisplayName("attributeAddresses");

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
		parameters.addBytes("uuid", uuid);
		parameters.addReference("attribute", attributeId, DataMessageRecordType.RNA_ATTRIBUTE_METADATA);
		parameters.addString("name", name);
		parameters.addLong("attributeType", attributeType);
		parameters.addLong("attributeCategory", attributeCategory);
		parameters.addLong("startingValueForRange", startingValueForRange);
		parameters.addLong("endingValueForRange", endingValueForRange);
		parameters.addLong("autoAssignedIPAddressFlag", autoAssignedIPAddressFlag);
		parameters.addChildElement("attributeItems", attributeItems);
		parameters.addChildElement("attributeAddresses", attributeAddresses);
	}

	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.ATTRIBUTE_DEFINITION;
	}

	public long getSourceId()
	{
		return sourceId;
	}

	public byte[] getUuid()
	{
		return uuid;
	}

	public long getAttributeId()
	{
		return attributeId;
	}

	public String getName()
	{
		return name;
	}

	public long getAttributeType()
	{
		return attributeType;
	}

	public long getAttributeCategory()
	{
		return attributeCategory;
	}

	public long getStartingValueForRange()
	{
		return startingValueForRange;
	}

	public long getEndingValueForRange()
	{
		return endingValueForRange;
	}

	public long getAutoAssignedIPAddressFlag()
	{
		return autoAssignedIPAddressFlag;
	}

	public ListDataBlock getAttributeItems()
	{
		return attributeItems;
	}

	public ListDataBlock getAttributeAddresses()
	{
		return attributeAddresses;
	}

}
