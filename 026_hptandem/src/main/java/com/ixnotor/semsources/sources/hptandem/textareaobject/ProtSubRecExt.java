/*
 * Decodes an extended protection text area object made of two unsigned values and one enum code,
 * read in that order. They are then emitted as two integers and an enum parameter, or as three
 * text lines. getType reports ZSFG_VAL_TEXT_PROTECTION_EXT, which is 630.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

public class ProtSubRecExt extends HPTandemElement implements
		ITextAreaObject {

	private int nonExistent;
	
	private int warningMode;
	
	private short trust;
	
	@Override
	public void read(DataStreamCursor stm, short recordVersion)
			throws Exception {
		// The read_DDL_UINT results go into int fields, while trust comes from read_DDL_ENUM,
		// stays a short and is passed to addEnum.
		this.nonExistent = read_DDL_UINT(stm);
		this.warningMode = read_DDL_UINT(stm);
		this.trust = read_DDL_ENUM(stm);
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addInteger("nonExistent", nonExistent);
		parameters.addInteger("warningMode", warningMode);
		parameters.addEnum("trust", trust);
	}

	@Override
	public int getType() {
		return ITextAreaObject.ZSFG_VAL_TEXT_PROTECTION_EXT;
	}
	
	/**
	 * @return the nonExistent
	 */
	public int getNonExistent() {
		return nonExistent;
	}

	/**
	 * @return the warningMode
	 */
	public int getWarningMode() {
		return warningMode;
	}

	/**
	 * @return the trust
	 */
	public short getTrust() {
		return trust;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		
		result.append("nonExistent = " + Integer.toString(nonExistent) + "\n");
		result.append("warningMode = " + Integer.toString(warningMode) + "\n");
		result.append("trust = " + Short.toString(trust) + "\n");
		
		return result.toString();
	}
	
}
