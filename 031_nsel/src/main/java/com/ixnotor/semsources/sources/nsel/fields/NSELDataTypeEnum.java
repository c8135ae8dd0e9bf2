/*
 * Decodes one field value of a given wire type from a ByteBuffer into a string, reading from the
 * buffer's current position. The fixed-size types compare the supplied length with their own size.
 * On a mismatch they skip that many bytes and return a placeholder instead of failing, so the
 * caller can keep walking the record. VARCHAR accepts any length that fits the remaining bytes,
 * and UNKNOWN skips any length.
 */
package com.ixnotor.semsources.sources.nsel.fields;

import com.ixnotor.semsources.sources.nsel.util.ValueConversion;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public enum NSELDataTypeEnum {
	BYTE{
		public String read(ByteBuffer buff, int length){
			if(length!=1){
				// Skipping keeps the buffer aligned with the next field: a 4-byte value at
				// position 10 moves it to 14. ByteBuffer.position throws IllegalArgumentException
				// if the new position passes the limit.
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}else{
				return String.valueOf(ValueConversion.OneByteToUnsignedShort(buff.get()));
			}
		}
	},
	SHORT{
		public String read(ByteBuffer buff, int length){
			if(length!=2){
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}else{
				byte shortBytes[] = new byte[2];
				buff.get(shortBytes, 0, 2);
				return String.valueOf(ValueConversion.TwoBytesToUnsignedInt(shortBytes));
			}
		}
	},
	INTEGER{
		public String read(ByteBuffer buff, int length){
			if(length!=4){
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}else{
				byte integerBytes[] = new byte[4];
				buff.get(integerBytes, 0, 4);
				return String.valueOf(ValueConversion.FourBytesToUnsignedLong(integerBytes));
			}
		}
	},
	LONG{
		public String read(ByteBuffer buff, int length){
			if(length!=8){
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}else{
				byte longBytes[] = new byte[8];
				buff.get(longBytes, 0, 8);
				return String.valueOf(ValueConversion.EightBytesToUnsignedBigInt(longBytes));
			}
		}
	},
	VARCHAR{
		public String read(ByteBuffer buff, int length) {
			// The check runs before get, so a negative or oversized length fails with
			// BufferUnderflowException and the position does not move.
			if(length<0 || length>buff.remaining()){
				throw new BufferUnderflowException();
			}
			byte stringBytes[] = new byte[length];
			buff.get(stringBytes, 0, length);
			try {
				return new String(stringBytes,"UTF8");
			} catch (UnsupportedEncodingException e) {
				return "UKNOWN_CHARACTER_ENCODING";
			}
		}
	},
	IPV4{
		public String read(ByteBuffer buff, int length){
			if(length!=4){
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}
			byte address[] =new byte[4];
			buff.get(address,0, 4);			
			try {
				return Inet4Address.getByAddress(address).getHostAddress();
			} catch (UnknownHostException e) {
				buff.position(buff.position()+length);
				return "MALFORMED_IPV4";
			}
		}
	},
	IPV6{
		public String read(ByteBuffer buff, int length){
			if(length!=16){
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}
			byte address[] =new byte[16];
			buff.get(address,0, 16);			
			try {
				// The sixteen bytes come back in the textual IPv6 form that getHostAddress
				// produces.
				return Inet6Address.getByAddress(address).getHostAddress();
			} catch (UnknownHostException e) {
				buff.position(buff.position()+length);
				return "MALFORMED_IPV4";
			}
		}
	},
	ACL{
		public String read(ByteBuffer buff, int length){
			if(length!=12){
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}else{
				StringBuffer acl = new StringBuffer();
				byte chunk[] = new byte[4];
				// The three 4-byte chunks become three unsigned decimals joined by colons, as in
				// a:b:c. No separator follows the last chunk, which is when x is 2.
				for(int x=0;x<3;x++){
					buff.get(chunk,0,4);
					acl.append(String.valueOf(ValueConversion.FourBytesToUnsignedLong(chunk)));
					if(x!=2){
						acl.append(":");
					}
				}
				return acl.toString();
			}
			
		}
	},
	UNKNOWN{
		public String read(ByteBuffer buff, int length){
			// Skips whatever length it is given and reports only the size: a length of 6 yields
			// UNKNOWN_6_BYTE_VALUE.
			buff.position(buff.position()+length);
			return "UNKNOWN_" + length + "_BYTE_VALUE";
		}
	};
	
	
	/**
	 * Each implementation reads up to length bytes from the buffer's current position.
	 */
	public abstract String read(ByteBuffer buff, int length);

}
