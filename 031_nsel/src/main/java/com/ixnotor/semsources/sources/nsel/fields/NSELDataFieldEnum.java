/*
 * Lists the flow record fields this decoder understands and ties each one to a data type that
 * turns its raw bytes into text. A caller gets a constant, usually from NSELFieldIDMap by numeric
 * id, then calls read with the buffer and the field's length. Most constants pass the work to
 * their NSELDataTypeEnum, while the firewall event and username fields override read. Either way,
 * read consumes the field's bytes from the buffer.
 */
package com.ixnotor.semsources.sources.nsel.fields;

import com.ixnotor.semsources.sources.nsel.util.ValueConversion;

import java.nio.ByteBuffer;

public enum NSELDataFieldEnum {
	/* 148 */NF_F_CONN_ID{
		// The number before each constant is the id that NSELFieldIDMap registers for it.
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.INTEGER;}
	},
	/*   8 */NF_F_SRC_ADDR_IPV4{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.IPV4;}
	},
	/*  12 */NF_F_DST_ADDR_IPV4{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.IPV4;}
	},
	/*   4 */NF_F_PROTOCOL{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.BYTE;}
	},
	/*  27 */NF_F_SRC_ADDR_IPV6{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.IPV6;}
	},
	/*  28 */NF_F_DST_ADDR_IPV6{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.IPV6;}
	},
	/*   7 */NF_F_SRC_PORT{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.SHORT;}
	},
	/*  11 */NF_F_DST_PORT{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.SHORT;}
	},
	/* 176 */NF_F_ICMP_TYPE{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.BYTE;}
	},
	/* 177 */NF_F_ICMP_CODE{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.BYTE;}
	},
	/* 178 */NF_F_ICMP_TYPE_IPV6{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.BYTE;}
	},
	/* 179 */NF_F_ICMP_CODE_IPV6{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.BYTE;}
	},
	/*  10 */NF_F_SRC_INTF_ID{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.SHORT;}
	},
	/*  14 */NF_F_DST_INFT_ID{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.SHORT;}
	},
	/*   40001 */NF_F_XLATE_SRC_ADDR_IPV4{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.IPV4;}
	},
	/*   40002 */NF_F_XLATE_DST_ADDR_IPV4{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.IPV4;}
	},
	/*   40003 */NF_F_XLATE_SRC_PORT{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.SHORT;}
	},
	/*   40004 */NF_F_XLATE_DST_PORT{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.SHORT;}
	},
	/*   40005 */NF_F_FW_EVENT{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.BYTE;}
		// Reads one unsigned byte and maps it to an EventKeyEnum name by ordinal: 0 gives IGNORE,
		// 3 gives FLOW_DENIED, and 7 lies past the four constants, so getEvent returns
		// UNKNOWN_EVENT. Any other length is skipped whole, the same way the BYTE type skips it.
		public String read(ByteBuffer buff, int length){
			if(length!=1){
				buff.position(buff.position()+length);
				return "UKNOWN_FORMAT";
			}else{
				int eventID = ValueConversion.OneByteToUnsignedShort(buff.get());
				return EventKeyEnum.getEvent(eventID);
			}
		}
	},
	/*  33002 */NF_F_FW_EXT_EVENT{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.SHORT;}
	},
	/*  323 */NF_F_EVENT_TIME_MSEC{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.LONG;}
	},
	/*  85 */NF_F_FLOW_BYTES{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.INTEGER;}
	},
	/*  152 */NF_F_FLOW_CREATE_TIME_MSEC{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.LONG;}
	},
	/*  33000 */NF_F_INGRESS_ACL_ID{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.ACL;}
	},
	/*  33001 */NF_F_EGRESS_ACL_ID{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.ACL;}
	},
	/*  40000 */NF_F_USERNAME{
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.VARCHAR;}
		// Reads the username bytes through VARCHAR so the buffer lands on the next field, then
		// drops the decoded text and returns an empty string. A length beyond the remaining bytes
		// still throws BufferUnderflowException from VARCHAR.
		public String read(ByteBuffer buff, int length){
			getDataType().read(buff, length);
			return "";
		}
	},
	/*  XXXXX */NF_F_UNKNOWN{
		// NSELFieldIDMap.getField returns this constant for any id it has not registered, and its
		// UNKNOWN type skips the bytes and reports only how many there were.
		public NSELDataTypeEnum getDataType(){return NSELDataTypeEnum.UNKNOWN;}
	};
	
	
	/**
	 * Default for constants that don't override it: it decodes with the constant's data type. The
	 * wire length must therefore match that type's fixed size, or the value comes back as a
	 * placeholder string.
	 */
	public String read(ByteBuffer buff, int length){
		String data = getDataType().read(buff, length);
		return data;
	}

	/**
	 * Each constant supplies its type, and the default read depends on it.
	 */
	public abstract NSELDataTypeEnum getDataType();
	
}
