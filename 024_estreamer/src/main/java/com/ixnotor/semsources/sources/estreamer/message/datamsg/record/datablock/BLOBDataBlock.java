/*
 * Reads a block whose whole body is raw bytes and exposes them as a byte array and as a parameter
 * named value. read uses the body length set by the base header, rejects lengths that no Java
 * array can hold, and copies the bytes in chunks of at most READ_CHUNK_SIZE.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class BLOBDataBlock extends RNADataBlockBase
{

	private static final int	READ_CHUNK_SIZE	= 8192;

	/**
	 * Stays null when the body length is zero or less, because the copy loop is skipped.
	 */
	private byte[]	data	= null;
	
	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.BLOB;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();
		
		// Call our base class
		super.read(cursor);
		
		// The # of data bytes is the block's body length
		long len = getBodyLength();
		
		// Java arrays are int-indexed, so a longer body could not fit in a single byte[].
		if( len > Integer.MAX_VALUE )
		{
			throw new IOException("BLOB body length " + len + " exceeds the maximum array size");
		}
		
		if( len > 0 )
		{
			// Read in the bytes in chunks as they arrive
			int chunkSize = (int) Math.min(len, READ_CHUNK_SIZE);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
			byte[] chunk = new byte[chunkSize];
			long remaining = len;
			
			while( remaining > 0 )
			{
				// Example: a 20000-byte body reads 8192, 8192 and then 3616 bytes. The last pass
				// allocates a 3616-byte chunk so that the chunk matches what remains.
				int n = (int) Math.min(remaining, chunk.length);
				if( n != chunk.length )
				{
					chunk = new byte[n];
				}
				cursor.read(chunk);
				buffer.write(chunk, 0, n);
				remaining -= n;
			}
			
			data = buffer.toByteArray();
		}
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);
		
		// Add our data items
		parameters.addBytes("value", this.data);
	}

	public byte[] getData()
	{
		return data;
	}

}
