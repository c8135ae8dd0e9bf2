/*
 * Wraps a DataInputStream with a running byte count and an optional read fence, which is a byte
 * budget that makes the stream look exhausted once a record's declared length is used up. Callers
 * set the budget with resetReadFence and read typed values, each of which subtracts its width.
 * They then call consumeToFence to skip what the record left unread and removeReadFence before the
 * next record. Typed reads throw PartialElementReadException when too few bytes remain before the
 * fence, while read, skip and available clip to the fence instead. close, available and skip
 * swallow IOExceptions.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.exception.PartialElementReadException;

import java.io.DataInputStream;
import java.io.IOException;

// wrapper class to manage a data stream, used by HPTandem* classes
//  uses tolerant error handling (such that minor errors can occur without aborting)
public class DataStreamCursor {

	/**
	 * Page size that skipToNextPage aligns to.
	 */
	private static int FILE_PAGE_SIZE = 4096;
	
	// indicates that no fence is presently set
	private static long NO_FENCE_SET = -1;
		
	private DataInputStream stream = null;
	
	/**
	 * Counts from construction of this cursor, so bytes taken from the stream before it was
	 * wrapped are excluded, and page alignment is relative to that point.
	 */
	private int bytesReadTotal = 0;

	// position in stream at which we will pretend the stream is empty
	private long fenceValue = NO_FENCE_SET;
	
	// how many remaining consumable (non-fenced) bytes are left?
	private long bytesUntilFenceHit = Long.MAX_VALUE;
	
	public DataStreamCursor (DataInputStream stm) {
		stream = stm;
	}
	
	public void close() {
		try {
			stream.close();
		} catch (IOException e) {
			// no-op on error
		}
	}
	
	public void removeReadFence() {
		fenceValue = NO_FENCE_SET;
		bytesUntilFenceHit = Long.MAX_VALUE;
	}
	
	/**
	 * The argument is a byte count from the current position: resetReadFence(10) allows ten more
	 * bytes whatever bytesReadTotal is.
	 */
	public void resetReadFence(long newFenceValue) {
		fenceValue = newFenceValue;
		bytesUntilFenceHit = newFenceValue;
	}
	
	
	/**
	 * Example: a fence of 20 after 14 bytes were read skips 6 and returns 6. With no fence nothing
	 * is skipped and 0 is returned.
	 */
	public int consumeToFence() {
		if (fenceValue == NO_FENCE_SET) {
			return 0;
		} else {
			return skip ((int) bytesUntilFenceHit);
		}
	}
	
	public long getReadFenceValue() {
		return fenceValue;
	}
	
	public long getBytesUntilFenceHit() {
		return bytesUntilFenceHit;
	}
	
	
	public int getBytesReadTotal()
	{
		return bytesReadTotal;
	}
	
	public boolean readBoolean() throws IOException {
		// A boolean occupies two bytes, and any nonzero short is true.
		return readShort () != 0 ? true : false;
	}

	public short readShort() throws IOException {
		// The check runs before the stream is touched, so a too-short remainder consumes nothing
		// and leaves both counters unchanged.
		if (bytesUntilFenceHit < 2) {
			throw new PartialElementReadException ();
		}
		
		short data = 0;
		data = stream.readShort ();
		bytesReadTotal += 2;
		bytesUntilFenceHit -= 2;
		return data;
	}
	
	public int readUnsignedShort () throws IOException {
		if (bytesUntilFenceHit < 2) {
			throw new PartialElementReadException ();
		}
		
		int data = 0;
		data = stream.readUnsignedShort ();
		bytesReadTotal += 2;
		bytesUntilFenceHit -= 2;
		return data;
	}
	
	public int readInt() throws IOException {
		if (bytesUntilFenceHit < 4) {
			throw new PartialElementReadException ();
		}
		
		int data = 0;
		data = stream.readInt ();
		bytesReadTotal += 4;
		bytesUntilFenceHit -= 4;
		return data;
	}

	public long readLong () throws IOException {
		if (bytesUntilFenceHit < 8) {
			throw new PartialElementReadException ();
		}
		
		long data = 0;
		data = stream.readLong ();
		bytesReadTotal += 8;
		bytesUntilFenceHit -= 8;
		return data;
	}

	public int read (byte [] buffer) throws IOException {
		int bytesRead = 0;
		// May fill only part of the buffer. At end of stream it returns -1 and the counters stay
		// unchanged, and with the fence exhausted it asks for 0 bytes.
		int bytesToRead = (int) Math.min (bytesUntilFenceHit, buffer.length);
		
		bytesRead = stream.read (buffer, 0, bytesToRead);
		
		if (bytesRead > 0) {
			bytesReadTotal += bytesRead;
			bytesUntilFenceHit -= bytesRead;
		}
		return bytesRead;				
	}
	
	public int available() {
		int bytesLeftToRead = 0;
		try {
			bytesLeftToRead = (int) Math.min (bytesUntilFenceHit, stream.available());
		} catch (IOException e) {
			// no-op on error
		}
		return bytesLeftToRead;
	}
	
	public int skip (int bytes) {
		int bytesSkipped = 0;
		int bytesLeftToRead = 0;

		try {		
			// Skipping is capped by the stream's available() estimate as well as the fence, so the
			// return value may be smaller than requested.
			bytesLeftToRead = (int) Math.min (bytesUntilFenceHit, stream.available());
			bytesSkipped = (int) stream.skip (Math.min (bytesLeftToRead, bytes));
			bytesReadTotal += bytesSkipped;

			// Clamping keeps the budget from going negative if the skip reports more than the
			// budget allowed.
			if (bytesUntilFenceHit > 0) {			
				bytesUntilFenceHit -= bytesSkipped;
				if (bytesUntilFenceHit < 0) {
					bytesUntilFenceHit = 0;
				}
			}
		} catch (IOException e) {
			// no-op on error
		}
		
		return bytesSkipped;
	}
	
	public boolean skipToNextPage() {
		// Example: after 5000 bytes, 5000 % 4096 = 904, so 3192 bytes are skipped to reach 8192.
		// Exactly at a boundary, a full 4096 is skipped. The fence is removed first so the skip is
		// not clipped by a record budget.
		int nBytesToSkip = FILE_PAGE_SIZE - (bytesReadTotal % FILE_PAGE_SIZE);

		removeReadFence ();

		skip (nBytesToSkip);
		return available() > 0;
	}
	
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer ();
		result.append ("bytesReadTotal = " + Integer.toString (bytesReadTotal) + "\n");
		result.append ("fenceValue = " + Long.toString (fenceValue) + "\n");
		result.append ("bytesUntilFenceHit = " + Long.toString (bytesUntilFenceHit) + "\n");
		result.append ("encapsulatedDataStream = " + stream + "\n");
		
		return result.toString ();
	}
}
