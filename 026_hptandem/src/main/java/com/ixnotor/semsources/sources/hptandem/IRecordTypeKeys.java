/*
 * Numeric record type codes 50 to 57 from the audit stream. HPTandemRecord treats 51 as primary
 * and every other accepted code as secondary.
 */
package com.ixnotor.semsources.sources.hptandem;

public interface IRecordTypeKeys {
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_HEADER = 50;
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_PRIMARY = 51;
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_OTHER = 52;
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_NEW = 53;
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_BEFORE = 54;
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_AFTER = 55;
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_DELETE = 56;
	public final short REC_TYPE_ZSFG_VAL_AUD_REC_AUTH = 57;
}
