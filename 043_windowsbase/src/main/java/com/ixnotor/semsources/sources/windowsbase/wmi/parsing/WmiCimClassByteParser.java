package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

/**
 * Reads the class part that precedes instance data: header (encoding length, reserved byte,
 * class name heap ref, NdTable + value table length), derivation list, class qualifier set,
 * property lookup table (name ref, info ref; info = type, declaration order, value table offset,
 * class of origin, qualifier set), the class defaults (skipped) and the class heap. Leaves the
 * cursor just past the class part.
 */
public class WmiCimClassByteParser {
	private final WmiCimByteParser _parser;

	static class ClassDefn {
		String _name;
		int _propCount;
		String[] _propNames;
		CimType[] _propTypes;
		boolean[] _arrayFlags;
		int[] _propValueTableOffsets;
		Number[] _propValues;
		int _valueTableLength;
		boolean[] _propDefaultsNull;
		/** declaration order -> index in the lookup table (the arrays above) */
		int[] _propOrder;
	}

	WmiCimClassByteParser(WmiCimByteParser parser) {
		_parser = parser;
	}

	ClassDefn parse() {
		ClassDefn d = new ClassDefn();
		int start = _parser.getIndex();
		int length = _parser.pullEncodingLengthAndValidate() + 4;
		_parser.pullAndVerifyByte((byte) 0x00);
		int nameRef = _parser.pullInt32();
		int ndValueTableLength = _parser.pullInt32();
		_parser.skip(_parser.pullEncodingLengthAndValidate()); // derivation list
		_parser.skip(_parser.pullEncodingLengthAndValidate()); // class qualifier set

		int n = d._propCount = _parser.pullInt32();
		int[] nameRefs = new int[n], infoRefs = new int[n];
		for (int i = 0; i < n; i++) {
			nameRefs[i] = _parser.pullInt32();
			infoRefs[i] = _parser.pullInt32();
		}
		d._valueTableLength = ndValueTableLength - (n == 0 ? 0 : (n - 1) / 4 + 1);
		_parser.skip(ndValueTableLength); // class defaults

		d._propNames = new String[n];
		d._propTypes = new CimType[n];
		d._arrayFlags = new boolean[n];
		d._propValueTableOffsets = new int[n];
		d._propValues = new Number[n];
		d._propDefaultsNull = new boolean[n];
		d._propOrder = new int[n];
		WmiCimHeapByteParser heap = new WmiCimHeapByteParser(_parser);
		d._name = heap.parseCimStringFromHeap(nameRef);
		for (int i = 0; i < n; i++) {
			d._propNames[i] = heap.parseCimStringFromHeap(nameRefs[i]);
			heap.moveTo(infoRefs[i]);
			int code = _parser.pullInt32();
			d._propTypes[i] = CimType.getTypeForCode(code);
			if (null == d._propTypes[i]) {
				throw new IllegalStateException("Unknown CIM type 0x" + Integer.toHexString(code) + " for property " + d._propNames[i]);
			}
			d._arrayFlags[i] = CimType.isArray(code);
			byte[] order = _parser.pullBytes(2);
			d._propOrder[(order[0] & 0xFF) | (order[1] & 0xFF) << 8] = i;
			d._propValueTableOffsets[i] = _parser.pullInt32();
		}
		_parser.repositionAndSkip(start, length);
		return d;
	}
}
