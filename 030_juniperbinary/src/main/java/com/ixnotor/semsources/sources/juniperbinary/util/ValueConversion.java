package com.ixnotor.semsources.sources.juniperbinary.util;

import java.math.BigInteger;

/**
 * Class for converting from types in ByteBuffers to unsigned types
 */
public class ValueConversion
{
	/**
	 * Takes 1 byte and returns unsigned 8 bit value
	 * Masks off all but last byte
	 * @param signedByte
	 * @return signedByte as unsigned
	 */
	public static short OneByteToUnsignedShort(byte signedByte)
    {
		// Masking undoes sign extension: (byte)-1 becomes 255.
		int firstByte = (0x000000FF & ((int)signedByte));
        return (short)firstByte;
    }
	
	/**
	 * Takes 2 bytes and returns unsigned 16 bit value
	 * Masks off all but last 2 bytes
	 * @param signedShort
	 * @return signedShort as unsigned
	 */
    public static int TwoBytesToUnsignedInt(byte[] signedShort)
    {
    	int firstByte = (0x000000FF & ((int)signedShort[0]));
    	int secondByte = (0x000000FF & ((int)signedShort[1]));
    	// Big-endian: {0x01, 0x02} gives 258. Only the first two bytes are read.
    	return firstByte << 8 | secondByte;
    }
    
    /**
     * Takes 4 bytes and returns unsigned 32 bit value
     * Masks off all but the last 4 bytes
     * @param signedInt
     * @return signedInt as unsigned
     */
    public static long FourBytesToUnsignedLong(byte[] signedInt)
    {
        int firstByte = (0x000000FF & ((int) signedInt[0]));
        int secondByte = (0x000000FF & ((int) signedInt[1]));
        int thirdByte = (0x000000FF & ((int) signedInt[2]));
        int fourthByte = (0x000000FF & ((int) signedInt[3]));
        // The int shift goes negative when the first byte is 0x80 or above. The widening and the
        // mask restore it, so four 0xFF bytes give 4294967295.
        return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
    }

    /**
     * Converts 8 bytes to an unsigned BigInt
     * @param signedLong
     * @return signedLong as unsigned
     */
    public static BigInteger EightBytesToUnsignedBigInt(byte[] signedLong)
    {
        // Signum 1 reads the whole array as a positive magnitude, so eight 0xFF bytes give 2^64 -
        // 1.
        return new BigInteger(1, signedLong);
    }

}
