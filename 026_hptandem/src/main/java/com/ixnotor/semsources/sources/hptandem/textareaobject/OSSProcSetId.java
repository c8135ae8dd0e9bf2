/*
 * Decodes an OSS set-id text area object made of three ints, three short auth types, a group
 * count, a fixed block of 32 group entries and a closing boolean. read should run before
 * collectParameters or toString, because groupList stays null until then; both methods tolerate
 * that through groupListSize. read keeps only the first groupCount entries, clamped to 0..32, but
 * always consumes all 32 so the boolean comes from the right position. getType reports
 * ZSFG_VAL_TEXT_OSSPROCESSSETID, which is 628.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

public class OSSProcSetId extends HPTandemElement implements
		ITextAreaObject {

	private int variantType;
	
	private int realId;
	
	private int effectiveId;
	
	private int savedSetId;
	
	private short realAuthType;
	
	private short effectiveAuthType;
	
	private short savedSetAuthType;
	
	private short groupCount;
	
	/**
	 * Holds only the kept entries, so its length can be under 32 and can differ from groupCount.
	 */
	private int[] groupList;
	
	private boolean operPrivSetId;

	@Override
	public int getType() {
		return ITextAreaObject.ZSFG_VAL_TEXT_OSSPROCESSSETID;
	}

	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		// variantType is read with read_DDL_UINT, while the three ids that follow use
		// read_DDL_INT2.
		this.variantType = read_DDL_UINT(stm);
		this.realId = read_DDL_INT2(stm);
		this.effectiveId = read_DDL_INT2(stm);
		this.savedSetId = read_DDL_INT2(stm);
		
		this.realAuthType = read_DDL_INT(stm);
		this.effectiveAuthType = read_DDL_INT(stm);
		this.savedSetAuthType = read_DDL_INT(stm);
		
		this.groupCount = read_DDL_INT(stm);
		
		// The stream count is clamped to 0..32 before it sizes the array; for example, 5 keeps 5,
		// 40 keeps 32 and -3 keeps 0.
		int listSize = Math.max(0, Math.min((int) this.groupCount, 32));
		this.groupList = new int[listSize];
		
		// The loop always runs 32 times: entries past listSize are still read and dropped, which
		// keeps operPrivSetId aligned with the stream.
		for (int i=0; i<32; i++) {
			if (i<listSize) {
				groupList[i] = read_DDL_INT2(stm);
			}
			else {
				read_DDL_INT2(stm); // skip unused entries
			}
		}
		this.operPrivSetId = read_DDL_BOOLEAN(stm);
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addInteger("variantType", variantType);
		parameters.addInteger("realId", realId);
		parameters.addInteger("effectiveId", effectiveId);
		parameters.addInteger("savedSetId", savedSetId);
		
		parameters.addShort("realAuthType", realAuthType);
		parameters.addShort("effectiveAuthType", effectiveAuthType);
		parameters.addShort("savedSetAuthType", savedSetAuthType);
		
		// groupCount is emitted unclamped, while the list below follows the real array length; for
		// example, a count of 40 reports 40 but yields only groupList0 through groupList31.
		parameters.addShort("groupCount", groupCount);
		for (int i=0; i<groupListSize(); i++) {
			parameters.addInteger("groupList"+Integer.toString(i), groupList[i]);
		}
		
		parameters.addBoolean("operPrivSetId", operPrivSetId);
	}

	/**
	 * @return the variantType
	 */
	public int getVariantType() {
		return variantType;
	}

	/**
	 * @return the realId
	 */
	public int getRealId() {
		return realId;
	}

	/**
	 * @return the effectiveId
	 */
	public int getEffectiveId() {
		return effectiveId;
	}

	/**
	 * @return the savedSetId
	 */
	public int getSavedSetId() {
		return savedSetId;
	}

	/**
	 * @return the realAuthType
	 */
	public short getRealAuthType() {
		return realAuthType;
	}

	/**
	 * @return the effectiveAuthType
	 */
	public short getEffectiveAuthType() {
		return effectiveAuthType;
	}

	/**
	 * @return the savedSetAuthType
	 */
	public short getSavedSetAuthType() {
		return savedSetAuthType;
	}

	/**
	 * @return the groupCount
	 */
	public short getGroupCount() {
		return groupCount;
	}

	/**
	 * @return the groupList
	 */
	public int[] getGroupList() {
		// Returns the internal array itself, or null if read has not run.
		return groupList;
	}

	/**
	 * Guards the loops in collectParameters and toString against a null groupList before read.
	 */
	private int groupListSize() {
		return groupList == null ? 0 : groupList.length;
	}

	/**
	 * @return the operPrivSetId
	 */
	public boolean isOperPrivSetId() {
		return operPrivSetId;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("variantType = " + Integer.toString(variantType) + "\n");
		result.append("realId = " + Integer.toString(realId) + "\n");
		result.append("effectiveId = " + Integer.toString(effectiveId) + "\n");
		result.append("savedSetId = " + Integer.toString(savedSetId) + "\n");
		
		result.append("realAuthType = " + Short.toString(realAuthType) + "\n");
		result.append("effectiveAuthType = " + Short.toString(effectiveAuthType) + "\n");
		result.append("savedSetAuthType = " + Short.toString(savedSetAuthType) + "\n");
		
		result.append("groupCount = " + Short.toString(groupCount) + "\n");
		// Each entry is followed by ", ", the last one included; an empty list prints only
		// "groupList = ".
		result.append("groupList = ");
		for (int i=0; i<groupListSize(); i++) {
			result.append(Integer.toString(groupList[i]) + ", ");
		}
		result.append("\n");
		
		result.append("operPrivSetId = " + Boolean.toString(operPrivSetId) + "\n");
		
		return result.toString();
	}
}
