/*
 * Contract for text area objects: an implementation reports a type id from the constants below,
 * fills itself from a DataStreamCursor in read, and describes itself in toString. The ids run from
 * 600 to 636 as offsets from ZSFG_VAL_TEXT_MIN, and each class shown here returns one fixed
 * constant from getType.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;

public interface ITextAreaObject {
	/**
	 * Interface fields are implicitly public static final, so these are compile-time constants;
	 * each id is the base plus its offset, for example ZSFG_VAL_TEXT_GROUP is 600 + 17 = 617.
	 */
	static int ZSFG_VAL_TEXT_MIN = 600;
	static int ZSFG_VAL_TEXT_SPI_INPUT = ZSFG_VAL_TEXT_MIN+0;
	static int ZSFG_VAL_TEXT_SPI_OUTPUT = ZSFG_VAL_TEXT_MIN+1;
	static int ZSFG_VAL_TEXT_DISPLAY_INPUT = ZSFG_VAL_TEXT_MIN+2;
	static int ZSFG_VAL_TEXT_DISPLAY_OUTPUT = ZSFG_VAL_TEXT_MIN+3;
	static int ZSFG_VAL_TEXT_SCREEN_INPUT = ZSFG_VAL_TEXT_MIN+4;
	static int ZSFG_VAL_TEXT_SCREEN_OUTPUT = ZSFG_VAL_TEXT_MIN+5;
	static int ZSFG_VAL_TEXT_INPUT = ZSFG_VAL_TEXT_MIN+6;
	static int ZSFG_VAL_TEXT_OUTPUT = ZSFG_VAL_TEXT_MIN+7;
	static int ZSFG_VAL_TEXT_PROTECTION = ZSFG_VAL_TEXT_MIN+8;
	static int ZSFG_VAL_TEXT_USER_PROFILE = ZSFG_VAL_TEXT_MIN+9;
	static int ZSFG_VAL_TEXT_SETMODE = ZSFG_VAL_TEXT_MIN+10;
	static int ZSFG_VAL_TEXT_CHANGELABEL = ZSFG_VAL_TEXT_MIN+11;
	static int ZSFG_VAL_TEXT_SFG_CONFIG = ZSFG_VAL_TEXT_MIN+12;
	static int ZSFG_VAL_TEXT_AUDIT_POOL = ZSFG_VAL_TEXT_MIN+13;
	static int ZSFG_VAL_TEXT_OBJECT = ZSFG_VAL_TEXT_MIN+14;
	static int ZSFG_VAL_TEXT_LOGOFF = ZSFG_VAL_TEXT_MIN+15;
	static int ZSFG_VAL_TEXT_LU = ZSFG_VAL_TEXT_MIN+16;
	static int ZSFG_VAL_TEXT_GROUP = ZSFG_VAL_TEXT_MIN+17;
	static int ZSFG_VAL_TEXT_USER_PROFILEEXT = ZSFG_VAL_TEXT_MIN+18;
	static int ZSFG_VAL_TEXT_PROCESS = ZSFG_VAL_TEXT_MIN+19;
	static int ZSFG_VAL_TEXT_OSSACCESS = ZSFG_VAL_TEXT_MIN+20;
	static int ZSFG_VAL_TEXT_OSSAUDIT = ZSFG_VAL_TEXT_MIN+21;
	static int ZSFG_VAL_TEXT_OSSEXEC = ZSFG_VAL_TEXT_MIN+22;
	static int ZSFG_VAL_TEXT_OSSFILEATTR = ZSFG_VAL_TEXT_MIN+23;
	static int ZSFG_VAL_TEXT_OSSKILL = ZSFG_VAL_TEXT_MIN+24;
	static int ZSFG_VAL_TEXT_OSSLINK = ZSFG_VAL_TEXT_MIN+25;
	static int ZSFG_VAL_TEXT_OSSOPEN = ZSFG_VAL_TEXT_MIN+26;
	static int ZSFG_VAL_TEXT_OSSPROCESSGROUP = ZSFG_VAL_TEXT_MIN+27;
	static int ZSFG_VAL_TEXT_OSSPROCESSSETID = ZSFG_VAL_TEXT_MIN+28;
	static int ZSFG_VAL_TEXT_OSSUTIME = ZSFG_VAL_TEXT_MIN+29;
	static int ZSFG_VAL_TEXT_PROTECTION_EXT = ZSFG_VAL_TEXT_MIN+30; 
	static int ZSFG_VAL_TEXT_PATTERNPROT = ZSFG_VAL_TEXT_MIN+31; 
	static int ZSFG_VAL_TEXT_PATTERNSEARCH = ZSFG_VAL_TEXT_MIN+32; 
	static int ZSFG_VAL_TEXT_USER_PROFILEEXT1 = ZSFG_VAL_TEXT_MIN+33;
	static int ZSFG_VAL_TEXT_OSSACLATTR = ZSFG_VAL_TEXT_MIN+34;
	static int ZSFG_VAL_TEXT_OSSRENAME = ZSFG_VAL_TEXT_MIN+35;
	static int ZSFG_VAL_TEXT_RESERVED1 = ZSFG_VAL_TEXT_MIN+36;
	/**
	 * RESERVED1 and MAX share the value 636, so the range from ZSFG_VAL_TEXT_MIN to
	 * ZSFG_VAL_TEXT_MAX includes both ends.
	 */
	static int ZSFG_VAL_TEXT_MAX = ZSFG_VAL_TEXT_MIN+36;

	public int getType();

	/**
	 * Implementations read their fields from stm; of the classes shown, only GroupProfile uses
	 * recordVersion, and it passes the value to a nested element.
	 */
	public void read(DataStreamCursor stm, short recordVersion) throws Exception;

	/**
	 * Redeclaring toString adds no obligation, because every Object already has one; the
	 * implementations here override it to print one "name = value" line per field.
	 */
	public String toString();
}
