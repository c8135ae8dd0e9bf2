package com.ixnotor.semsources.sources.hptandem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HPTandemUtil {
	
	private static DateTimeFormatter dateTimeFormatter = DateTimeFormat
			.forPattern("dd MMM yyyy HH:mm:ss");

    /**
     * The timestamp divided by 1000000, minus the constant, is added as seconds to the base date
     * below (as milliseconds, a long, so dates after 2018 do not overflow).
     */
    public static String DDL_TIMESTAMP_toString(long timestamp) {

       StringBuffer b = new StringBuffer();
       DateTime dt1950 =new DateTime(1950,1,1,0,0,0,0);
             
       DateTime dt = dt1950.plus(((timestamp / 1000000) - 210235608000L) * 1000L);
             
  	 	   dateTimeFormatter.printTo(b, dt);
  
    return b.toString();
    
  }
  
  /**
   * Copies the leading run of bytes from 32 upward and stops at the first byte below 32 or
   * negative; a byte never exceeds 127. Surrounding spaces are then trimmed.
   */
  public static String DDL_BUFFER_toString(byte[] bytes) {
    
	    StringBuffer buf = new StringBuffer();
	    
	    for(byte b : bytes)
	    	if(b >= 32 && b <= 168)
	    		buf.append((char)b);
	    	else
	    		break;
	   
    return buf.toString().trim();
  }
  
  /**
   * Any nonzero char gives true.
   */
  public static String DDL_BOOLEAN_toString(char b) {    
	   return (b == 0) ? "false" : "true";	
  }
  
  /**
   * Produces two uppercase hex digits per byte, high nibble first; adding 55 maps 10 to 'A'. Byte
   * 0x3F gives "3F", and an empty array gives an empty string.
   */
  public static String stringifyByteBuffer(byte [] buf) {
	  
	  byte temp;
	  StringBuffer result = new StringBuffer();
	  
	  for (byte b : buf) {			
		//high nibble
		temp = (byte)((b >> 4) & 0xF);
		
		if(temp < 10)
			temp += '0';
		else
			temp += 55;
		
		result.append((char)temp);
		
		//low nibble
		temp = (byte)(b & 0xF);
		
		if(temp < 10)
			temp += '0';
		else
			temp += 55;
		
		result.append((char)temp);
	}
	  
	  return result.toString();
  }
  
  /**
   * Return the 2 byte value x, with reverse (big -> little) byte order
   */
  public static short reverse(short x) {     
  
	  // The bytes are swapped by writing big-endian and reading back little-endian, e.g. 0x1234
	  // comes back as 0x3412.
	  return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(x).order(ByteOrder.LITTLE_ENDIAN).getShort(0);  
  }

  /**
   * Return the 4 byte value x, with reverse (big -> little) byte order
   */
  public static int reverse(int x) {  
	  
	  return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(x).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
  }
  
  /**
   * Return the 8 byte value x, with reverse (big -> little) byte order
   */
  public static long reverse(long x) {  
	  
	  return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(x).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
  }
  
}
