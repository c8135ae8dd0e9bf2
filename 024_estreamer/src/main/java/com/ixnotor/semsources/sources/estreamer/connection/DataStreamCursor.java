package com.ixnotor.semsources.sources.estreamer.connection;

import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The DataStreamCursor class adds a thin wrapper around DataInputStream to expose
 * an API for tracking total bytes read, read fencing, and detecting partial reads.
 */
public class DataStreamCursor {

	/**
	 * Marker for "no fence". While it is set, bytesUntilFenceHit stays at Long.MAX_VALUE, so the
	 * size checks in the read methods never fail.
	 */
	private static long NO_FENCE_SET = -1;
	
	private DataInputStream stream = null;
	
	/**
	 * Total number of bytes read from the stream
	 */
	private int bytesReadTotal = 0;
	
	/**
	 * The absolute fence value to stop reading at
	 */
	private long fenceValue = NO_FENCE_SET;
	
	/**
	 * The count of remaining bytes to read until the fence is hit
	 */
	private long bytesUntilFenceHit = Long.MAX_VALUE;
	
	/**
	 * Constructs a new cursor wrapper around the provided DataInputStream. No stream
	 * position or state changes are performed inside this method.
	 * 
	 * @param stm	The stream to wrap
	 */
	public DataStreamCursor(DataInputStream stm) {
		
		this.stream = stm;
	}
	
	/**
	 * Closes the stream being used by this cursor object.
	 */
	public void close() {
		
		// Errors on close are ignored.
		try {
			this.stream.close();
		} catch (IOException e) {
		}
	}
	
	public void removeReadFence() {
		
		this.fenceValue = NO_FENCE_SET;
		this.bytesUntilFenceHit = Long.MAX_VALUE;
	}
	
	/**
	 * Sets a new fence to stop reading data at. The value is relative to the number
	 * of bytes currently read.
	 * 
	 * @param newFenceValue	The number of bytes to fence until
	 */
	public void resetReadFence(int newFenceValue) {
		
		// don't worry about adjusting the old value, since the caller should
		// have consumed their nested stream and disabled the fence
		this.fenceValue = newFenceValue;
		// The fence is counted from the current position and stored as given. For example, at
		// bytesReadTotal 100, resetReadFence(20) allows the next 20 bytes. Call removeReadFence
		// after the fenced element to lift the limit.
		this.bytesUntilFenceHit = newFenceValue;
	}
	
	/**
	 * Skips the remaining bytes up to the fence value, as far as they are available.
	 * Returns number of bytes consumed. 
	 * 
	 * @return	Number of bytes consumed by skipping the stream
	 */
	public int consumeToFence() {
		
		if (fenceValue == NO_FENCE_SET)
			return 0;
	
		int bytesSkipped = skip((int)this.bytesUntilFenceHit);
		
		return bytesSkipped;
	}
	
	/**
	 * Obtains the current fence value
	 * 
	 * @return	the current fence value or -1 if no fence is set
	 */
	public long getReadFenceValue() {
		
		return this.fenceValue;
	}
	
	/**
	 * Gets the number of bytes until the fence is hit.
	 * 
	 * @return	the remaining number of bytes before the fence
	 */
	public long getBytesUntilFenceHit() {
		
		return this.bytesUntilFenceHit;
	}
	
	/**
	 * Obtains the total number of bytes read since this cursor was created.
	 * 
	 * @return	The total number of bytes read by this stream
	 */
	public int getBytesReadTotal() {
		
		return this.bytesReadTotal;
	}
	
	public byte readByte() throws IOException {
		
		// The size check runs before the stream is touched. On failure, the rest of the fenced
		// bytes are skipped so the next read starts past the fence, and the exception text carries
		// the skipped count.
		if (this.bytesUntilFenceHit < 1L)
			throw new PartialElementReadException("Not enough remaining bytes to read:" 
				+ consumeToFence());
		
		byte data = 0;
		data = this.stream.readByte();
		this.bytesReadTotal++;
		this.bytesUntilFenceHit -= 1L;
		
		return data;
	}
	
	public short readUnsignedByte() throws IOException {
		
		if (this.bytesUntilFenceHit < 1L)
			throw new PartialElementReadException("Not enough remaining bytes to read:" 
				+ consumeToFence());
		
		short data = 0;
		data = (short) this.stream.readUnsignedByte();
		this.bytesReadTotal++;
		this.bytesUntilFenceHit -= 1L;
		
		return data;
	}
	
	public boolean readBoolean() throws Exception {
		
		short value = readUnsignedByte();
		
		// Any nonzero byte reads as true.
		return (value == 0 ? false : true);
	}
	
	public short readShort() throws IOException {
		
		if (this.bytesUntilFenceHit < 2L)
			throw new PartialElementReadException("Not enough remaining bytes to read:" 
				+ consumeToFence());
		
		short data = 0;
		data = this.stream.readShort();
		this.bytesReadTotal += 2;
		this.bytesUntilFenceHit -= 2L;
		
		return data;
	}
	
	public int readUnsignedShort() throws IOException {
		
		if (this.bytesUntilFenceHit < 2L)
			throw new PartialElementReadException("Not enough remaining bytes to read:" 
				+ consumeToFence());
			
		int data = 0;
		data = this.stream.readUnsignedShort();
		this.bytesReadTotal += 2;
		this.bytesUntilFenceHit -= 2L;
		
		return data;
	}
	
	public int readInt() throws IOException {
		
		if (this.bytesUntilFenceHit < 4L)
			throw new PartialElementReadException("Not enough remaining bytes to read:" 
				+ consumeToFence());
		
		int data = 0;
		data = this.stream.readInt();
		this.bytesReadTotal += 4;
		this.bytesUntilFenceHit -= 4L;
		
		return data;
	}
	
	public long readUnsignedInt() throws IOException {
		
		if (this.bytesUntilFenceHit < 4L)
			throw new PartialElementReadException("Not enough remaining bytes to read:" 
				+ consumeToFence());
		
		long data = 0;

		// Only the top byte needs the long cast. For example, bytes FF 00 00 01 give 4278190081,
		// where an int result would be negative. The lower shifts top out at 0xFF << 16 and fit in
		// an int.
		data = 	((long) this.stream.readUnsignedByte() << 24) +
				(this.stream.readUnsignedByte() << 16) +
				(this.stream.readUnsignedByte() << 8) +
				 this.stream.readUnsignedByte();
		this.bytesReadTotal += 4;
		this.bytesUntilFenceHit -= 4L;
		
		return data;
	}
	
	/**
	 * Reads a 64 bit (8 byte) value and returns it as a long. Java's signed long is not
	 * capable of holding an unsigned 64 bit value, so values with the high bit set come
	 * back negative.
	 * 
	 * @return	Signed 8-byte value
	 * @throws IOException
	 */
	public long readLong() throws IOException {
		
		if (this.bytesUntilFenceHit < 8L)
			throw new PartialElementReadException("Not enough remaining bytes to read:" 
				+ consumeToFence());
		
		long data = 0;
		data = this.stream.readLong();
		this.bytesReadTotal += 8;
		this.bytesUntilFenceHit -= 8L;
		
		return data;
	}
	
	public int read(byte[] buffer) throws IOException {
		
		int bytesRead = 0;
	
		// Returns fewer bytes than buffer.length only at the fence; a short read from the stream is
		// completed, because callers do not check the count.
		int bytesToRead = (int) Math.min(this.bytesUntilFenceHit, buffer.length);
		this.stream.readFully(buffer,0,bytesToRead);
		bytesRead = bytesToRead;
		this.bytesReadTotal += bytesRead;
		this.bytesUntilFenceHit -= bytesRead;
		
		return bytesRead;
	}
	
		
	public int available() {
		
		int bytesLeftToRead = 0;
		try {
			// Returns 0 when the stream's available() throws.
			bytesLeftToRead= (int) Math.min(this.bytesUntilFenceHit,this.stream.available());
		} catch (IOException e) {
			
		}
		
		return bytesLeftToRead;
	}

	/**
	 * Skips as many bytes as asked, but not past the fence. An IOException is swallowed.
	 */
	public int skip(int bytes)  {
		
		int bytesSkipped = 0;
		
		int bytesWanted = (int) Math.min(this.bytesUntilFenceHit,bytes);
		byte[] skipBuffer = new byte[bytesWanted];
		try {
			while (bytesSkipped < bytesWanted) {
				int n = this.stream.read(skipBuffer, bytesSkipped, bytesWanted - bytesSkipped);
				if (n < 0)
					break;
				bytesSkipped += n;
			}
		} catch (IOException e) {
			
		}
		this.bytesReadTotal += bytesSkipped;
		this.bytesUntilFenceHit -= bytesSkipped;
		
		return bytesSkipped;
	}
	
	@Override
	public String toString() {
		
		StringBuffer result = new StringBuffer();
		result.append("bytesReadTotal = " + Integer.toString(this.bytesReadTotal) + "\n");
		result.append("fenceValue = " + Long.toString(this.fenceValue) + "\n");
		result.append("bytesUntilFenceHit = " + Long.toString(this.bytesUntilFenceHit) + "\n");
		result.append("encapsulatedDataStream = " + this.stream + "\n");
		
		return result.toString();
	}
}
