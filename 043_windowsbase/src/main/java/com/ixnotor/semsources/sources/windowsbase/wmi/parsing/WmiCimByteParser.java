package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Little-endian cursor over the object-array packet that IWbemWCOSmartEnum.Next returns
 * ("WBEMDATA" header, then one "0x09 size type" block per object), and the root of its parsing.
 */
public class WmiCimByteParser {
	private static final byte[] SIGNATURE = "WBEMDATA".getBytes(StandardCharsets.US_ASCII);
	private final ByteBuffer _buf;

	public WmiCimByteParser(byte[] data) {
		_buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Reads the packet headers and every object in it. */
	public WmiCimInstance[] parse() {
		pullAndVerifyInt32(0); // byte ordering
		for (byte b : SIGNATURE) {
			pullAndVerifyByte(b);
		}
		pullAndVerifyInt32(0x1A); // size of header 1
		assertAtLeastRemains(pullInt32());
		skip(4); // flags
		pullAndVerifyByte((byte) 0x01); // version
		pullAndVerifyByte((byte) 0x00); // packet type: object array
		pullAndVerifyInt32(0x08); // size of header 2
		pullInt32();
		pullAndVerifyInt32(0x0C); // size of header 3
		pullInt32();
		int count = pullInt32();
		WmiCimInstance[] result = new WmiCimInstance[count];
		for (int i = 0; i < count; i++) {
			int start = getIndex();
			int size = _buf.getInt(start + 4);
			result[i] = new WmiCimInstanceByteParser(this).parse();
			repositionAndSkip(start, 9 + size);
		}
		return result;
	}

	public int getIndex() {
		return _buf.position();
	}

	public int pullInt32() {
		assertAtLeastRemains(4);
		return _buf.getInt();
	}

	public void pullAndVerifyInt32(int expected) {
		int v = pullInt32();
		if (v != expected) {
			throw new IllegalStateException("Expected 0x" + Integer.toHexString(expected) + " but found 0x" + Integer.toHexString(v) + " at offset " + (getIndex() - 4));
		}
	}

	private byte pullByte() {
		assertAtLeastRemains(1);
		return _buf.get();
	}

	public void pullAndVerifyByte(byte expected) {
		pullAndVerifyByteRange(expected, expected);
	}

	public byte pullAndVerifyByteRange(byte low, byte high) {
		byte b = pullByte();
		if (b < low || b > high) {
			throw new IllegalStateException("Byte 0x" + Integer.toHexString(b & 0xFF) + " at offset " + (getIndex() - 1) + " is outside 0x" + Integer.toHexString(low & 0xFF) + "..0x" + Integer.toHexString(high & 0xFF));
		}
		return b;
	}

	public byte[] pullBytes(int len) {
		assertAtLeastRemains(len);
		byte[] b = new byte[len];
		_buf.get(b);
		return b;
	}

	public void skip(int len) {
		assertAtLeastRemains(len);
		_buf.position(getIndex() + len);
	}

	public void repositionAndSkip(int start, int len) {
		_buf.position(start);
		skip(len);
	}

	public void assertAtLeastRemains(int len) {
		if (len < 0 || _buf.remaining() < len) {
			throw new IllegalStateException("Expected " + len + " more bytes at offset " + getIndex() + " but only " + _buf.remaining() + " remain");
		}
	}

	/** Reads an encoding length (which counts its own 4 bytes) and returns the length after it. */
	public int pullEncodingLengthAndValidate() {
		int len = pullInt32() - 4;
		assertAtLeastRemains(len);
		return len;
	}

	public int parseCimObjectFlag() {
		return pullByte() & 0xFF;
	}

	/** An encoded string: a flag byte (0 one byte per char, 1 UTF-16LE), characters, a null terminator. */
	public String pullCimString() {
		boolean wide = 0x01 == pullAndVerifyByteRange((byte) 0x00, (byte) 0x01);
		StringBuilder sb = new StringBuilder();
		for (int c = wide ? pullChar() : pullByte() & 0xFF; c != 0; c = wide ? pullChar() : pullByte() & 0xFF) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	private int pullChar() {
		assertAtLeastRemains(2);
		return _buf.getChar();
	}

	/**
	 * Reads the value table entry at tableStart + offset without moving the cursor. Arrays and
	 * heap-stored types hold a 32-bit heap offset; other types their value of the type's size.
	 */
	public Number pullPropValueTableEntry(int tableStart, int offset, CimType type, boolean isArray) {
		int at = tableStart + offset;
		if (isArray || type.isHeapRefType()) {
			return _buf.getInt(at);
		}
		switch (type) {
			case SINT8: return _buf.get(at);
			case UINT8: return _buf.get(at) & 0xFF;
			case SINT16: case Boolean: return _buf.getShort(at);
			case UINT16: case Char16: return _buf.getChar(at) & 0xFFFF;
			case UINT32: return _buf.getInt(at) & 0xFFFFFFFFL;
			case SINT64: case UINT64: return _buf.getLong(at);
			case REAL32: return _buf.getFloat(at);
			case REAL64: return _buf.getDouble(at);
			case Illegal: return 0;
			default: return _buf.getInt(at);
		}
	}
}
