package com.ixnotor.semsources.sources.estreamer.util;

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class StringFormatUtil {
    
    /**
     * Shared by all callers; Joda formatters are immutable. No zone is set, so the JVM default
     * zone and locale apply.
     */
    public static DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd MMM yyyy HH:mm:ss");

    public static String stringifyByteArray(byte[] buf) {
        return stringifyByteArray(buf, "");
    }
    
    /**
     * Convert an array of bytes to a String of upper-case hex values.
     * @param buf An array of bytes.
     * @param sep The separator placed between the hex values of two bytes.
     * @return The hex form of the array; { 0xAA, 0xBB } with an empty separator -> AABB.
     */
    public static String stringifyByteArray(byte[] buf, String sep) {
        StringBuffer result = new StringBuffer();

        boolean first = true;
        for (byte b : buf) {
            if (first == false) {
                result.append(sep);
            }
            else {
                first = false;
            }

            // High nibble first. The mask after the shift drops sign-extended bits, e.g. byte 0xAB
            // gives 0x0A, not a negative value.
            byte temp = (byte) ((b >> 4) & (byte) 0x0F);
            if (temp < 10) {
                // Adding 0x30 maps 0-9 to '0'-'9', and adding 0x37 maps 10-15 to 'A'-'F' (10 +
                // 0x37 = 0x41 = 'A').
                temp += 0x30; 
            }
            else {
                temp += 0x37;
            }
            result.append((char) temp);
            
            temp = (byte) (b & (byte) 0x0F);
            if (temp < 10) {
                temp += 0x30;
            }
            else {
                temp += 0x37;
            }
            result.append((char) temp);
        }

        return result.toString();
    }
    
    public static String listToString(List<Long> value, String sep) {
        StringBuffer buf = new StringBuffer();
        
        for (Long l : value) {
            // A non-empty buffer means an element is already written, e.g. [1, 2] with "," gives
            // "1,2". An empty list gives "".
            if (buf.length() > 0) {
                buf.append(sep);
            }
            buf.append(l.toString());
        }
        
        return buf.toString();
    }
    
}
