package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

/**
 * Parses a WMI CIM object encoded as "CIM Class definition + Instance Data" into a {@link WmiCimInstance},
 * reading property values from the value table and from the instance's {@link WmiCimHeapByteParser string heap}.
 */
public class WmiCimInstanceByteParser {
	private final WmiCimByteParser _parser;

	private static final int WBEM_CLASS_AND_INSTANCE = 0x02;

	private static final byte NO_PROP_QUALIFIERS = 0x01;
	private static final byte PROP_QUALIFIERS_EXIST = 0x02;

	WmiCimInstanceByteParser(WmiCimByteParser rootParser) {
		_parser = rootParser;
	}

	/**
	 * Reads the 0x09 marker, payload size and object type. Types 1 and 3 pass the range check but
	 * are rejected below; only type 2 is decoded.
	 */
	WmiCimInstance parse() {

		// encoding header, data size and object type
		_parser.pullAndVerifyInt32(0x09);
		int dataSize = _parser.pullInt32();
		byte objType = _parser.pullAndVerifyByteRange((byte) 0x01, (byte) 0x03);
		_parser.assertAtLeastRemains(dataSize);

		switch (objType) {
			case WBEM_CLASS_AND_INSTANCE:
				return parseInstanceEncodingBlock();
			default:
				throw new UnsupportedOperationException("Unimplemented functionality: Cannot parse a CIM object that is not type 2 (Class Definition + Instance Data) .  This object is type " + objType);
		}
	}

	/**
	 * Field order is fixed: class definition, instance length, zero byte, name heap ref, NdTable,
	 * value table, two qualifier sets, then the string heap. Reading any part out of order shifts
	 * every later offset.
	 */
	private WmiCimInstance parseCimInstance() {
		WmiCimClassByteParser classByteParser = new WmiCimClassByteParser(_parser);

		/* the ClassDefn returned by classByteParser holds
		 *   -- the class name
		 *   -- the property names and types
		 *   -- the array indicator flags
		 *   -- the value table offsets needed to read the instance values
		 */
		WmiCimClassByteParser.ClassDefn classDefn = classByteParser.parse();
		WmiCimInstance instance = new WmiCimInstance(classDefn._name);

		for (int i = 0; i < classDefn._propCount; i++) {
			instance.add(classDefn._propNames[i], classDefn._propTypes[i].toString());
		}

		int instanceEncodingLength = _parser.pullEncodingLengthAndValidate();
		// Saved so the final reposition lands just past this instance, however far heap reads move
		// the index.
		int instanceEncodingStart = _parser.getIndex();

		_parser.pullAndVerifyByte((byte) 0x00);

		int instanceNameHeapRef = _parser.pullInt32();
		// A set high bit marks a dictionary reference rather than an offset into this instance's
		// heap; only heap offsets are handled.
		if (0x80000000 == (instanceNameHeapRef & 0x80000000)) {
			throw new UnsupportedOperationException("Not implemented: the ability to parse instance name from dictionary-heap refs rather than direct embedded strings.");
		}

		//NdTable -- marks the properties whose values are null by default in this instance
		parseNdTable(classDefn);

		// The value table starts right after the NdTable, so parseNdTable must run first to leave
		// the index here.
		int valueTableStart = _parser.getIndex();

		//can now use offset + operator + offset array to read prop values...
		for (int i = 0; i < classDefn._propCount; i++) {
			// Entries are read at valueTableStart plus each offset, so the index is not left at
			// the table's end. Heap-stored types hold a heap offset here, replaced later.
			classDefn._propValues[i] = _parser.pullPropValueTableEntry(valueTableStart, classDefn._propValueTableOffsets[i], classDefn._propTypes[i], classDefn._arrayFlags[i]);
			instance.add(classDefn._propNames[i], classDefn._propValues[i]);
		}

		//ready for parser-indexPos to move past the property-values block
		_parser.repositionAndSkip(valueTableStart, classDefn._valueTableLength);

		//skip the qualifier set for the instance data
		_parser.skip(_parser.pullEncodingLengthAndValidate());

		byte propQualSetFlag = _parser.pullAndVerifyByteRange(NO_PROP_QUALIFIERS, PROP_QUALIFIERS_EXIST);
		if (PROP_QUALIFIERS_EXIST == propQualSetFlag) {
			_parser.skip(_parser.pullEncodingLengthAndValidate());
		}

		//we are now left with the string-heap - create an instance to parse it &  property values that are heap-stored scalars from it.
		WmiCimHeapByteParser instanceHeap = new WmiCimHeapByteParser(_parser);

		String instanceName = instanceHeap.parseCimStringFromHeap(instanceNameHeapRef);
		// The name at the saved heap ref must equal the class name; otherwise heap offsets are
		// misaligned and property values would be wrong.
		if (!instanceName.equals(classDefn._name)) {
			throw new IllegalStateException("The instance name [" + instanceName + "] does not match the" +
					" class name [" + classDefn._name + "] when trying to retrieve property values for the WMI class instances -- the parser is likely not at the correct offset in the instance heap.");
		}

		pullHeapStoredPropValues(instanceHeap, instance, classDefn);

		//final move:   Go back to the first byte of this instance and leave the index past the final skipped bytes
		_parser.repositionAndSkip(instanceEncodingStart, instanceEncodingLength);

		return instance;
	}

	private void parseNdTable(WmiCimClassByteParser.ClassDefn classDefn) {

		if (classDefn._propCount == 0) return;//no table
		/*
		 * NdEntry relationships to data
		 -- every entry is 2 bits, so one byte covers up to four properties
		 -- read enough bytes to cover all props
		 -- if the higher bit of a property's entry is set, the property is null by default
		 */

		byte[] ndTable = new byte[(classDefn._propCount - 1) / 4 + 1];
		ndTable = _parser.pullBytes(ndTable.length);

		int propIndex = 0;
		int ndIndex = 0;

		for (int i = 0; i < classDefn._propCount; i += 4, ndIndex++) {
			int ndEntry = 0xFF & ndTable[ndIndex];

			int bitslide = 0;

			while (propIndex < classDefn._propCount && bitslide < 4) {

				// Masks 0x02, 0x08, 0x20, 0x80 select the high bit of each 2-bit entry, lowest
				// pair first.
				int mask = 2 << 2 * bitslide++;

				if (propIndex < classDefn._propCount && ((ndEntry & mask) == mask)) {
					classDefn._propDefaultsNull[classDefn._propOrder[propIndex]] = true;
				}

				propIndex++;
			}
		}

	}

	/*
	 * pullHeapStoredPropValues:
	 * replaces the value table entries of heap-stored properties (arrays, strings, references, embedded objects)
	 * with the values read from the instance heap.
	 */

	private void pullHeapStoredPropValues(WmiCimHeapByteParser instanceHeap, WmiCimInstance instance, WmiCimClassByteParser.ClassDefn classDefn) {
		for (int declOrder = 0; declOrder < classDefn._propCount; declOrder++) {
			int i = classDefn._propOrder[declOrder]; //index used to read valuedata
			// The value table entry is read as a heap offset; zero with a null default means no
			// value was stored.
			int heapOffset = classDefn._propValues[i].intValue();
			CimType propType = classDefn._propTypes[i];

			String propName = classDefn._propNames[i];

			if (classDefn._arrayFlags[i]) {
				if (0 == heapOffset && classDefn._propDefaultsNull[i]) {
					instance.add(propName, null);
					continue;
				}
				Object[] results = instanceHeap.parseArrayFromHeap(heapOffset, propType);

				// A one-element array is added as its element and an empty one as null, so these
				// look the same as scalars to consumers.
				if (results.length == 1) {
					instance.add(propName, results[0]);
				} else if (results.length == 0) {
					instance.add(propName, null);     // an empty array is represented as null
				} else {
					instance.add(propName, results);
				}
			} else if (classDefn._propTypes[i].isHeapRefType()) {
				int heapRefVal = classDefn._propValues[i].intValue();

				switch (classDefn._propTypes[i]) {
					case Boolean: {
						// Stored as a 16-bit value where -1 means true; anything else is false.
						instance.add(propName, classDefn._propValues[i].shortValue() == -1);
						break;
					}

					case String:
					case DateTime:
					case Reference:
					{
						if (0 == heapRefVal && classDefn._propDefaultsNull[i]) {
							instance.add(propName, null);
							continue;
						}
						instance.add(propName, instanceHeap.parseCimStringFromHeap(heapRefVal));
						break;
					}

					case Object: {
						if (0 == heapRefVal && classDefn._propDefaultsNull[i]) {
							instance.add(propName, null);
							continue;
						}
						WmiCimInstance embeddedObj = instanceHeap.parseInstanceFromHeap(heapRefVal);

						instance.add(propName, embeddedObj);
						break;
					}

					case Empty:
					case Illegal: {
						instance.add(propName, null);
						break;
					}
				}

			}
		}
	}

	private void parseCimInstanceHeader() {
		_parser.pullAndVerifyInt32(0x18);

		int objSize = _parser.pullInt32();

		_parser.pullBytes(16);//guid

		//positionally snug before the definition block
		_parser.assertAtLeastRemains(objSize);
	}

	private WmiCimInstance parseInstanceEncodingBlock() {
		return parseInstanceEncodingBlock(true);
	}

	private void assertObjFlagValid(int objFlag) {
		int INSTANCE_WITH_DECORATION = 0x06;
		// 0x06 is the instance flag 0x02 with the decoration bit 0x04 set.
		boolean isValid = objFlag == 0x02 || objFlag == INSTANCE_WITH_DECORATION;
		if (!isValid) {
			throw new IllegalStateException("Invalid object flag (0x" + Integer.toHexString(objFlag) + "" +
					") when parsing a WMI CIM Instance object.  Expected either CIM_INSTANCE (0x" + Integer.toHexString(0x02) + ")" +
					" or CIM_INSTANCE with CIM_DECORATION (0x" + Integer.toHexString(0x06) + ")");
		}
	}

	/**
	 * @param expectHeader expect the "0x18 sizeof" header that precedes the object.
	 * @return the parsed instance
	 */
	WmiCimInstance parseInstanceEncodingBlock(boolean expectHeader) {

		if (expectHeader) {
			parseCimInstanceHeader();
		}

		int flagAsInt = _parser.parseCimObjectFlag();

		assertObjFlagValid(flagAsInt);

		// The two decoration strings must be consumed so the class parser starts at the class
		// part.
		boolean hasDecoration = (0x04 == (flagAsInt & 0x04));
		if (hasDecoration) { //discard 'server namespace' and 'object path'
			_parser.pullCimString();
			_parser.pullCimString();
		}

		return parseCimInstance();
	}
}
