package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

/**
 * Reads items of a class or instance heap. Built with the cursor at the heap's length field
 * (high bit set); heap references are offsets from the first byte after it.
 */
public class WmiCimHeapByteParser {
	private final WmiCimByteParser _parser;
	private final int _heapStart;

	WmiCimHeapByteParser(WmiCimByteParser parser) {
		_parser = parser;
		int len = _parser.pullInt32() & 0x7FFFFFFF;
		_heapStart = _parser.getIndex();
		_parser.assertAtLeastRemains(len);
	}

	/** Moves the cursor to the heap item at ref. */
	void moveTo(int ref) {
		if (0 != (ref & 0x80000000)) {
			throw new UnsupportedOperationException("Not implemented: dictionary string references (0x" + Integer.toHexString(ref) + ")");
		}
		_parser.repositionAndSkip(_heapStart, ref);
	}

	String parseCimStringFromHeap(int ref) {
		moveTo(ref);
		return _parser.pullCimString();
	}

	/** An array item: a 32-bit count, then the elements (heap references for strings and objects). */
	Object[] parseArrayFromHeap(int ref, CimType type) {
		moveTo(ref);
		Object[] result = new Object[_parser.pullInt32()];
		int at = _parser.getIndex();
		int step = type.isHeapRefType() ? 4 : type.getOctetSize();
		for (int i = 0; i < result.length; i++) {
			Number n = _parser.pullPropValueTableEntry(at, i * step, type, false);
			if (type == CimType.Object) {
				result[i] = parseInstanceFromHeap(n.intValue());
			} else if (type.isHeapRefType()) {
				result[i] = parseCimStringFromHeap(n.intValue());
			} else {
				result[i] = type == CimType.Boolean ? (Object) (n.shortValue() == -1) : n;
			}
		}
		return result;
	}

	/** An embedded object: its encoding length, then the object block (flags, class part, instance). */
	WmiCimInstance parseInstanceFromHeap(int ref) {
		moveTo(ref);
		_parser.pullEncodingLengthAndValidate();
		return new WmiCimInstanceByteParser(_parser).parseInstanceEncodingBlock(false);
	}
}
