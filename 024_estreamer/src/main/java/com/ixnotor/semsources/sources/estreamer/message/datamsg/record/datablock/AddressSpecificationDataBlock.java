/*
 * Parses a data block made of two nested list blocks, one for IP address ranges and one for MAC
 * addresses, and hands both to a parameter map. read consumes the base header through super.read
 * and then asks RNADataBlockFactory for each list in turn, so the IP list must come before the MAC
 * list in the stream. collectParameters then emits both lists as child elements, so it expects
 * read to have run first.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class AddressSpecificationDataBlock extends RNADataBlockBase
{
	private GenericListDataBlock	ipAddressRangeSpecification;
	private GenericListDataBlock	macAddressSpecification;

	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.IP_ADDRESS_SPECIFICATION;
	}

	/**
	 * Note: the reading of the list types must be done using the factory method. 
	 */
	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// The factory, not a direct new GenericListDataBlock(), builds each list, as the note on
		// read requires. The cast throws ClassCastException if the factory returns another block
		// type at this point.
		ipAddressRangeSpecification = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		ipAddressRangeSpecification.setDisplayName("ipAddressRangeSpecification");

		macAddressSpecification = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		macAddressSpecification.setDisplayName("macAddressSpecification");

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addChildElement("ipAddressRangeSpecification", ipAddressRangeSpecification);
		parameters.addChildElement("macAddressSpecification", macAddressSpecification);
	}

	public GenericListDataBlock getIpAddressRangeSpecification()
	{
		return ipAddressRangeSpecification;
	}

	public GenericListDataBlock getMacAddressSpecification()
	{
		return macAddressSpecification;
	}

}
