package com.ixnotor.semsources.sources.nsel.util;

import java.math.BigInteger;

/**
 * Contains methods for converting Java signed primitives into unsigned
 * primitives.
 * 
 * Signed bytes are converted to their unsigned equivalents in the short, int,
 * long, and BigInteger data types. This is accomplished by the 0xff masking
 * throughout; bytes are combined with the bitshift operator (<<).
 * 
 */
public class ValueConversion {

	/**
	 * Converts a signed byte value into an unsigned short value.
	 * 
	 * @param signedByte
	 *            -- The signed byte value.
	 * @return -- The corresponding unsigned short.
	 * 
	 */
	static public short OneByteToUnsignedShort(byte signedByte) {
		// Masking drops the sign extension: byte -1 (0xFF) becomes 255.
		int firstByte = (0x000000FF & ((int) signedByte));
		return (short) firstByte;
	};

	/**
	 * Converts a byte array of length 2 to an unsigned 16 bit value held in an int.
	 * 
	 * 
	 * @param signedShort
	 *            The two-byte array to be converted.
	 * @return The corresponding unsigned 16 bit value.
	 */
	static public int TwoBytesToUnsignedInt(byte[] signedShort) {

		int firstByte = (0x000000FF & ((int) signedShort[0]));

		int secondByte = (0x000000FF & ((int) signedShort[1]));

		// Big-endian, with index 0 as the high byte: {0x12, 0x34} gives 0x1234 = 4660. The array
		// needs at least two elements; extra elements are ignored.
		return firstByte << 8 | secondByte;
	};

	/**
	 * Converts a byte array of length 4 to an unsigned 32 bit int value.
	 * 
	 * The bytes are combined as a signed int; the result is masked with
	 * 0xFFFFFFFFL so that it is returned as an unsigned value in a long.
	 * 
	 * 
	 * @param signedInt
	 *            The four-byte array to be converted.
	 * @return The corresponding unsigned 32 bit int value.
	 */
	static public long FourBytesToUnsignedLong(byte[] signedInt) {

		int firstByte = (0x000000FF & ((int) signedInt[0]));
		int secondByte = (0x000000FF & ((int) signedInt[1]));
		int thirdByte = (0x000000FF & ((int) signedInt[2]));
		int fourthByte = (0x000000FF & ((int) signedInt[3]));

		// The int can go negative, e.g. {0xFF,0,0,0} gives -16777216; masking with the long
		// 0xFFFFFFFFL restores 4278190080.
		return ((firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte) & 0xFFFFFFFFL);
	};

	/**
	 * Converts a byte array of length 8 to an unsigned 64 bit value.
	 * 
	 * The bytes are read as a big-endian magnitude with a positive sign.
	 * 
	 * @param signedLong
	 *            The eight-byte array to be converted.
	 * @return The corresponding unsigned 64 bit BigInteger value.
	 */
	static public BigInteger EightBytesToUnsignedBigInt(byte[] signedLong) {

		// Signum 1 treats the bytes as a positive magnitude, so eight 0xFF bytes give
		// 18446744073709551615 rather than -1.
		return new BigInteger(1, signedLong);

	};

};
