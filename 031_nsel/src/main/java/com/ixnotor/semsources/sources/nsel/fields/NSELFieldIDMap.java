/*
 * Looks up the decoder for a numeric field id found in a record, and falls back to NF_F_UNKNOWN
 * for ids it doesn't know.
 */
package com.ixnotor.semsources.sources.nsel.fields;

import java.util.HashMap;

public class NSELFieldIDMap {
	
	/**
	 * The table is static, so all instances share it. It stays empty until the first constructor
	 * call, and until then getField returns NF_F_UNKNOWN for every id.
	 */
	private static HashMap<Integer,NSELDataFieldEnum> fieldMapper = new HashMap<Integer,NSELDataFieldEnum>();
	
	/**
	 * Registers the known ids. Constructing another instance puts the same pairs again, so the
	 * table does not change.
	 */
	public NSELFieldIDMap(){
		fieldMapper.put(148,NSELDataFieldEnum.NF_F_CONN_ID);
		fieldMapper.put(8,NSELDataFieldEnum.NF_F_SRC_ADDR_IPV4);
		fieldMapper.put(12,NSELDataFieldEnum.NF_F_DST_ADDR_IPV4);
		fieldMapper.put(4,NSELDataFieldEnum.NF_F_PROTOCOL);
		fieldMapper.put(27,NSELDataFieldEnum.NF_F_SRC_ADDR_IPV6);
		fieldMapper.put(28,NSELDataFieldEnum.NF_F_DST_ADDR_IPV6);
		fieldMapper.put(7,NSELDataFieldEnum.NF_F_SRC_PORT);
		fieldMapper.put(11,NSELDataFieldEnum.NF_F_DST_PORT);
		fieldMapper.put(176,NSELDataFieldEnum.NF_F_ICMP_TYPE);
		fieldMapper.put(177,NSELDataFieldEnum.NF_F_ICMP_CODE);
		fieldMapper.put(178,NSELDataFieldEnum.NF_F_ICMP_TYPE_IPV6);
		fieldMapper.put(179,NSELDataFieldEnum.NF_F_ICMP_CODE_IPV6);
		fieldMapper.put(10,NSELDataFieldEnum.NF_F_SRC_INTF_ID);
		fieldMapper.put(14,NSELDataFieldEnum.NF_F_DST_INFT_ID);
		fieldMapper.put(40001,NSELDataFieldEnum.NF_F_XLATE_SRC_ADDR_IPV4);
		fieldMapper.put(40002,NSELDataFieldEnum.NF_F_XLATE_DST_ADDR_IPV4);
		fieldMapper.put(40003,NSELDataFieldEnum.NF_F_XLATE_SRC_PORT);
		fieldMapper.put(40004,NSELDataFieldEnum.NF_F_XLATE_DST_PORT);
		fieldMapper.put(40005,NSELDataFieldEnum.NF_F_FW_EVENT);
		fieldMapper.put(33002,NSELDataFieldEnum.NF_F_FW_EXT_EVENT);
		fieldMapper.put(323,NSELDataFieldEnum.NF_F_EVENT_TIME_MSEC);
		fieldMapper.put(85,NSELDataFieldEnum.NF_F_FLOW_BYTES);
		fieldMapper.put(152,NSELDataFieldEnum.NF_F_FLOW_CREATE_TIME_MSEC);
		fieldMapper.put(33000,NSELDataFieldEnum.NF_F_INGRESS_ACL_ID);
		fieldMapper.put(33001,NSELDataFieldEnum.NF_F_EGRESS_ACL_ID);
		fieldMapper.put(40000,NSELDataFieldEnum.NF_F_USERNAME);
	}

	public NSELDataFieldEnum getField(int id) {
		NSELDataFieldEnum field = fieldMapper.get(id);
		// HashMap.get returns null for an id that is not registered. For example, id 999 is not in
		// the table, so the caller gets NF_F_UNKNOWN, whose read skips the field's bytes.
		if(field==null){
			return NSELDataFieldEnum.NF_F_UNKNOWN;
		}else{
			return field;
		}
	}
	
}
