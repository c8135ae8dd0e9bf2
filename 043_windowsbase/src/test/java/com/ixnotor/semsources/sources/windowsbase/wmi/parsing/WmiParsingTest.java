/*
 * Builds WMI object-array packets byte by byte with the little-endian writer W and checks that
 * WmiCimByteParser reads them back, covering nested objects, arrays, nulls and malformed input.
 * block() lays out one object as a flag, a class part and an instance part, matching what
 * WmiCimClassByteParser and the heap parser read. packet() wraps blocks in the WBEMDATA headers
 * that parse() verifies. The last two tests cover the text parsers WmiInstanceParser and
 * WmiRegexParser.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class WmiParsingTest {
	/** Little-endian writer for the packets below. */
	static class W extends ByteArrayOutputStream {
		/**
		 * Writes the low byte first. ByteArrayOutputStream.write keeps only the low 8 bits of each
		 * shifted value.
		 */
		W i(int v) { for (int k = 0; k < 4; k++) write(v >>> 8 * k); return this; }
		W s(int v) { write(v); write(v >>> 8); return this; }
		W all(byte[] b) { writeBytes(b); return this; }
		/**
		 * Writes flag 0 (one byte per char), then the chars, then a zero terminator, as
		 * pullCimString reads them, so the item takes text length + 2 bytes.
		 */
		W str(String t) { write(0); writeBytes(t.getBytes(StandardCharsets.ISO_8859_1)); write(0); return this; }
	}

	/** An object block as the byte parsers read it: flag, class part, instance part; props are (name, CIM type code, value). */
	static byte[] block(String cls, Object... p) {
		// nd gives one NdTable byte per four properties, rounded up: 6 properties give 2 bytes and
		// 0 give 0. This matches what the class parser subtracts to get the value table length.
		int n = p.length / 3, nd = n == 0 ? 0 : (n - 1) / 4 + 1;
		// Both heaps start with the class name at ref 0. lookup starts with the property count.
		W ch = new W().str(cls), vt = new W(), ih = new W().str(cls), lookup = new W().i(n);
		byte[] ndTable = new byte[nd];
		for (int i = 0; i < n; i++) {
			int code = (Integer) p[3 * i + 1];
			Object v = p[3 * i + 2];
			// The name ref is where the name is about to go in ch. The info ref points just past
			// that name, which is name length + 2 bytes later.
			lookup.i(ch.size()).i(ch.size() + ((String) p[3 * i]).length() + 2);
			// After the name come the type code, the declaration order, the value table offset, a
			// class of origin ref of 0 and an empty qualifier set of length 4. The order runs in
			// reverse, so the parser must map through _propOrder.
			ch.str((String) p[3 * i]).i(code).s(n - 1 - i).i(vt.size()).i(0).i(4); // declared in reverse
			if (v == null) {
				// Each property takes two bits in declaration order, and value 2 marks it null.
				// For "User", n=6 and i=5 give order 0, so ndTable[0] |= 2. The slot still takes 4
				// bytes.
				ndTable[(n - 1 - i) / 4] |= 2 << 2 * ((n - 1 - i) % 4);
				vt.i(0);
			} else if (v instanceof String) {
				vt.i(ih.size());
				ih.str((String) v);
			} else if (v instanceof String[]) {
				W refs = new W().i(((String[]) v).length);
				for (String s : (String[]) v) { refs.i(ih.size()); ih.str(s); }
				vt.i(ih.size());
				ih.all(refs.toByteArray());
			} else if (v instanceof byte[]) {
				vt.i(ih.size());
				ih.i(4 + ((byte[]) v).length).all((byte[]) v);
			} else if (code == CimType.UINT16.getCode()) {
				vt.s((Integer) v);
			} else {
				vt.i((Integer) v);
			}
		}
		// The class part holds a reserved 0, a name ref of 0 and the NdTable plus value table
		// length. Then come the empty derivation list and qualifier set (length 4 counts only
		// itself), the lookup table, zeroed defaults, and the class heap with its high bit set.
		W cls1 = new W().all(new byte[] {0}).i(0).i(nd + vt.size()).i(4).i(4).all(lookup.toByteArray())
				.all(new byte[nd + vt.size()]).i(0x80000000 | ch.size()).all(ch.toByteArray());
		W inst = new W().all(new byte[] {0}).i(0).all(ndTable).all(vt.toByteArray()).i(4).all(new byte[] {1})
				.i(0x80000000 | ih.size()).all(ih.toByteArray());
		// Flag byte 2 comes first, and each part is preceded by its length including those 4
		// length bytes.
		return new W().all(new byte[] {2}).i(4 + cls1.size()).all(cls1.toByteArray()).i(4 + inst.size()).all(inst.toByteArray()).toByteArray();
	}

	/** The object-array packet of IWbemWCOSmartEnum.Next around the given blocks (object type objType). */
	static byte[] packet(int objType, byte[]... blocks) {
		W objs = new W();
		for (byte[] b : blocks) {
			// parse() reads the size at start + 4 and skips 9 + size. That is 9 + 24 + len =
			// 4+4+1+4+4+16+len, which lands exactly on the next object.
			objs.i(9).i(24 + b.length).all(new byte[] {(byte) objType}).i(0x18).i(b.length).all(new byte[16]).all(b);
		}
		// The header holds byte order 0, the signature, header 1 size 0x1A with a remaining-length
		// that parse only checks is available, flags, version 1 and packet type 0. Then come
		// header 2 size 8, header 3 size 12, and the object count.
		W w = new W().i(0).all("WBEMDATA".getBytes(StandardCharsets.US_ASCII)).i(0x1A).i(6 + 20 + objs.size()).i(0)
				.all(new byte[] {1, 0}).i(8).i(12 + objs.size()).i(12).i(4 + objs.size()).i(blocks.length);
		return w.all(objs.toByteArray()).toByteArray();
	}

	@Test
	public void byteParserReadsAnEventPacket() {
		byte[] target = block("Win32_NTLogEvent", "Logfile", 0x08, "System", "EventCode", 0x12, 7036,
				"RecordNumber", 0x13, 42, "InsertionStrings", 0x2008, new String[] {"a", "b"},
				"Message", 0x2008, new String[] {"only"}, "User", 0x08, null);
		// TargetInstance has type 0x0D and holds the target block as an embedded object.
		byte[] data = packet(2, block("__InstanceCreationEvent", "TargetInstance", 0x0D, target), block("X", "Name", 0x08, "y"));
		WmiCimInstance[] r = new WmiCimByteParser(data).parse();
		assertEquals(2, r.length);
		Map<String, Object> t = ((WmiCimInstance) r[0].getValueMap().get("TargetInstance")).getValueMap();
		assertEquals("System", t.get("Logfile"));
		assertEquals(7036, t.get("EventCode"));
		// RecordNumber comes back as a Long, while EventCode stays an Integer.
		assertEquals(42L, t.get("RecordNumber"));
		assertArrayEquals(new Object[] {"a", "b"}, (Object[]) t.get("InsertionStrings"));
		assertEquals("only", t.get("Message")); // one-element array is its element
		assertTrue(t.containsKey("User"));
		// The NdTable bit keeps the key but gives it a null value.
		assertNull(t.get("User"));
		assertEquals("instance of X { Name = \"y\"; }", r[1].toString());
	}

	@Test
	public void byteParserRejectsBadPackets() {
		byte[] ok = packet(2, block("X"));
		assertEquals(1, new WmiCimByteParser(ok).parse().length);
		byte[] bad = ok.clone();
		// Offset 4 is the first signature byte after the 4-byte byte-order field.
		bad[4] = 'X'; // signature
		assertThrows(IllegalStateException.class, () -> new WmiCimByteParser(bad).parse());
		assertThrows(UnsupportedOperationException.class, () -> new WmiCimByteParser(packet(3, block("X"))).parse());
		// Cutting 3 bytes makes a length check fail with IllegalStateException instead of reading
		// past the end.
		assertThrows(IllegalStateException.class, () -> new WmiCimByteParser(Arrays.copyOf(ok, ok.length - 3)).parse());
	}

	@Test
	public void instanceParserReadsTextForm() {
		WmiCimInstance i = new WmiInstanceParser().parse("instance of __InstanceCreationEvent { TargetInstance = instance of Win32_NTLogEvent "
				+ "{ EventCode = 4624; Ratio = -1.5; InsertionStrings = {\"a\", \"b\\\"c\"}; Empty = {}; Ok = TRUE; No = FALSE; }; };");
		Map<String, Object> t = ((WmiCimInstance) i.getValueMap().get("TargetInstance")).getValueMap();
		assertEquals(4624L, t.get("EventCode"));
		assertEquals(-1.5, t.get("Ratio"));
		assertArrayEquals(new Object[] {"a", "b\"c"}, (Object[]) t.get("InsertionStrings"));
		assertEquals(0, ((Object[]) t.get("Empty")).length);
		assertEquals(true, t.get("Ok"));
		assertEquals(false, t.get("No"));
		// These strings lack the closing ';', lack the ';' after a value, have a trailing comma in
		// an array, or lack "instance of".
		for (String bad : new String[] {"instance of X { a = 1; }", "instance of X { a = 1 };", "instance of X { a = {1,}; };", "X { };"}) {
			assertThrows(bad, WmiInstanceParser.WmiInstanceParseException.class, () -> new WmiInstanceParser().parse(bad));
		}
	}

	/**
	 * The timeout fails the test if parsing does not return.
	 */
	@Test(timeout = 5000)
	public void regexParserReadsEventText() {
		Map<String, Object> m = WmiRegexParser.parseEvent("instance of Win32_NTLogEvent\n{\n\tCategory = 3;\n\tUser = \"NT AUTHORITY\\\\SYSTEM\";\n\tA = \"x;\n};\n").getValueMap();
		// The doubled backslash is kept as written, so this parser does not unescape, unlike
		// WmiInstanceParser.
		assertEquals("{Category=3, User=NT AUTHORITY\\\\SYSTEM}", m.toString()); // A's quote never closes: dropped
		// Another class name, or null input, gives an empty map instead of an error.
		assertTrue(WmiRegexParser.parseEvent("instance of Other { Category = 3; };").getValueMap().isEmpty());
		assertTrue(WmiRegexParser.parseEvent(null).getValueMap().isEmpty());
	}
}
