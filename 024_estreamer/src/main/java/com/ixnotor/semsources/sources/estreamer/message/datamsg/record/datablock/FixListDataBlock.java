/*
 * Parses a block whose body after the base header is a single 32-bit fix id and reports it to a
 * parameter map under fixId. The class has no getter, so collectParameters is the only way the
 * value leaves the object.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class FixListDataBlock extends RNADataBlockBase
{
	private long	fixId;

	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.FIX_LIST;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// Get the attributes
		fixId = cursor.readUnsignedInt();

		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addLong("fixId", fixId);
	}

}
