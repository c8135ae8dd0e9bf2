/*
 * Decodes an OSS kill text area object: read takes six int fields with read_DDL_INT2 and four
 * short fields with read_DDL_INT from the cursor, in declaration order. collectParameters and
 * toString then emit the same ten fields in the same order. There are no setters, so field values
 * come only from read and are all zero before it runs. getType reports ZSFG_VAL_TEXT_OSSKILL,
 * which is 624.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

public class OSSKillRec extends HPTandemElement implements
		ITextAreaObject {

	/**
	 * The int fields take read_DDL_INT2 results, and the short auth type fields below take
	 * read_DDL_INT results.
	 */
	private int signal;

	private int processGroupIdPid;

	private int euidRequestor;

	private int ruidRequestor;

	private int ruidTarget;

	private int suidTarget;

	private short eauthTypeRequestor;

	private short rauthTypeRequestor;

	private short rauthTypeTarget;

	private short sauthTypeTarget;

	/**
	 * Parameter names match the field names: addInteger is used for the int fields and addShort
	 * for the four auth types.
	 */
	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addInteger("signal", signal);
		parameters.addInteger("processGroupIdPid", processGroupIdPid);
		parameters.addInteger("euidRequestor", euidRequestor);
		parameters.addInteger("ruidRequestor", ruidRequestor);
		parameters.addInteger("ruidTarget", ruidTarget);
		parameters.addInteger("suidTarget", suidTarget);
		parameters.addShort("eauthTypeRequestor", eauthTypeRequestor);
		parameters.addShort("rauthTypeRequestor", rauthTypeRequestor);
		parameters.addShort("rauthTypeTarget", rauthTypeTarget);
		parameters.addShort("sauthTypeTarget", sauthTypeTarget);
	}

	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		// The order of these calls decides which stream position feeds each field; reordering them
		// would shift every later value.
		this.signal = read_DDL_INT2(stm);
		this.processGroupIdPid = read_DDL_INT2(stm);
		this.euidRequestor = read_DDL_INT2(stm);
		this.ruidRequestor = read_DDL_INT2(stm);
		this.ruidTarget = read_DDL_INT2(stm);
		this.suidTarget = read_DDL_INT2(stm);
		// These are assigned without a cast, so read_DDL_INT yields a value that fits a short
		// directly.
		this.eauthTypeRequestor = read_DDL_INT(stm);
		this.rauthTypeRequestor = read_DDL_INT(stm);
		this.rauthTypeTarget = read_DDL_INT(stm);
		this.sauthTypeTarget = read_DDL_INT(stm);
	}

	@Override
	public int getType() {
		return ITextAreaObject.ZSFG_VAL_TEXT_OSSKILL;
	}

	/**
	 * @return the signal
	 */
	public int getSignal() {
		return signal;
	}

	/**
	 * @return the processGroupIdPid
	 */
	public int getProcessGroupIdPid() {
		return processGroupIdPid;
	}

	/**
	 * @return the euidRequestor
	 */
	public int getEuidRequestor() {
		return euidRequestor;
	}

	/**
	 * @return the ruidRequestor
	 */
	public int getRuidRequestor() {
		return ruidRequestor;
	}

	/**
	 * @return the ruidTarget
	 */
	public int getRuidTarget() {
		return ruidTarget;
	}

	/**
	 * @return the suidTarget
	 */
	public int getSuidTarget() {
		return suidTarget;
	}

	/**
	 * @return the eauthTypeRequestor
	 */
	public short getEauthTypeRequestor() {
		return eauthTypeRequestor;
	}

	/**
	 * @return the rauthTypeRequestor
	 */
	public short getRauthTypeRequestor() {
		return rauthTypeRequestor;
	}

	/**
	 * @return the rauthTypeTarget
	 */
	public short getRauthTypeTarget() {
		return rauthTypeTarget;
	}

	/**
	 * @return the sauthTypeTarget
	 */
	public short getSauthTypeTarget() {
		return sauthTypeTarget;
	}
	
	/**
	 * Every field is numeric, so no charset decoding is needed and there is no try block, unlike
	 * the byte-buffer classes.
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		result.append("signal = " + Integer.toString(signal) + "\n");
		result.append("processGroupIdPid = " + Integer.toString(processGroupIdPid) + "\n");
		result.append("euidRequestor = " + Integer.toString(euidRequestor) + "\n");
		result.append("ruidRequestor = " + Integer.toString(ruidRequestor) + "\n");
		result.append("ruidTarget = " + Integer.toString(ruidTarget) + "\n");
		result.append("suidTarget = " + Integer.toString(suidTarget) + "\n");
		result.append("eauthTypeRequestor = " + Short.toString(eauthTypeRequestor) + "\n");
		result.append("rauthTypeRequestor = " + Short.toString(rauthTypeRequestor) + "\n");
		result.append("rauthTypeTarget = " + Short.toString(rauthTypeTarget) + "\n");
		result.append("sauthTypeTarget = " + Short.toString(sauthTypeTarget) + "\n");
		
		return result.toString();
	}

}
