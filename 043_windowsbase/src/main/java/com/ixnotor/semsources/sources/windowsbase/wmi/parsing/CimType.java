/*
 * Maps numeric WMI attribute type codes to enum constants that carry an octet size and a
 * heap-reference flag. A static table, filled from values() when the class loads, backs
 * getTypeForCode, which first clears the array (0x2000) and inherited (0x4000) bits. For example,
 * 0x2008 gives isArray true and strips to 0x08, which is String. Codes not in the table return
 * null from the HashMap lookup.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import java.util.HashMap;
import java.util.Map;

/**
 * WMI class attribute type
 * 
 *
 */
public enum CimType {
	
	Empty(0x00, 4),
	SINT16(0x02, 2),
	SINT32(0x03, 4),
	REAL32(0x04, 4),
	REAL64(0x05, 8),
	String(0x08, 4, true),
	Boolean(0x0B, 2),
	Object(0x0D, 4, true),
	SINT8(0x10, 1),
	UINT8(0x11, 1),
	UINT16(0x12, 2),
	UINT32(0x13, 4),
	SINT64(0x14, 8),
	UINT64(0x15, 8),
	DateTime(0x65, 4, true),
	Reference(0x66, 4, true),
	Char16(0x67, 2),
	Illegal(0xFFF, 0);
	
	private static final int ISARRAY_FLAG = 0x2000;
	private static final int WAS_INHERITED_FLAG = 0x4000;
	
	private static Map<Integer, CimType> MAPPING = new HashMap<Integer, CimType>();
	
	static
	{
		for (CimType c : CimType.values())
		{
			MAPPING.put(c.getCode(), c);
		}
	}

	private int _code;
	private int _octets;
	private boolean _isHeapRef;

	CimType(int code, int octets)
	{
		this(code, octets, false);
	}
	
	CimType(int code, int octets, boolean isHeapRef)
	{
		_code = code;
		_octets = octets;
		_isHeapRef = isHeapRef;
	}
	
	public boolean isHeapRefType()
	{
		return _isHeapRef;
	}
	
	public int getCode()
	{
		return _code;
	}
	
	public int getOctetSize()
	{
		return _octets;
	}
	
	public static boolean isArray(int code)
	{
		// The array bit alone decides the result; for example, 0x2013 is an array of UINT32.
		return ISARRAY_FLAG == (code & ISARRAY_FLAG) && code != Illegal.getCode();
	}
	
	public static CimType getTypeForCode(int code)
	{
		
		// 0xFFF is matched before masking so that it always maps to Illegal.
		if (Illegal.getCode() == code)
		{
			// WMI has the concept of the illegal type as well.
			return Illegal;
		}
		
		// mask off the array and inherited flag bits
		int strippedCode = code & ~(ISARRAY_FLAG | WAS_INHERITED_FLAG);		
		// The inherited bit is cleared as well, so 0x4003 resolves to SINT32; an unknown code
		// yields null.
		return MAPPING.get(strippedCode);
	}
	
}
