/*
 * Decodes a pattern search text area object: an unsigned count, three enum codes, start and end
 * timestamps and a 26-byte spec buffer, read in that order from the cursor. collectParameters
 * emits each field through the matching IParameterMap adder, with addEnum for the codes and
 * addTimestamp for the times. toString prints the raw enum numbers, formats the timestamps with
 * DDL_TIMESTAMP_toString and decodes the spec as US-ASCII. getType reports
 * ZSFG_VAL_TEXT_PATTERNSEARCH, which is 632.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class PatternSubRec extends HPTandemElement implements
		ITextAreaObject {

	private int patNumSearch;
	
	private short patAuthZMethod;
	
	private short patReductionLevel;
	
	private short patAuthZResult;
	
	private long patTSStart;
	
	private long patTSEnd;
	
	/**
	 * read passes this array to read_DDL_BUFFER and never reassigns it, so it must exist
	 * beforehand; its 26 bytes are the only size the call receives.
	 */
	private byte[] patAuthZSpec = new byte[26];
	
	@Override
	public void read(DataStreamCursor stm, short recordVersion)
			throws Exception {
		this.patNumSearch = read_DDL_UINT(stm);
		this.patAuthZMethod = read_DDL_ENUM(stm);
		this.patReductionLevel = read_DDL_ENUM(stm);
		this.patAuthZResult = read_DDL_ENUM(stm);
		// Timestamps are kept as long values and turned into text only in toString.
		this.patTSStart = read_DDL_TIMESTAMP(stm);
		this.patTSEnd = read_DDL_TIMESTAMP(stm);
		read_DDL_BUFFER(stm, patAuthZSpec);
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addInteger("patNumSearch", patNumSearch);
		parameters.addEnum("patAuthZMethod", patAuthZMethod);
		parameters.addEnum("patReductionLevel", patReductionLevel);
		parameters.addEnum("patAuthZResult", patAuthZResult);
		parameters.addTimestamp("patTSStart", patTSStart);
		parameters.addTimestamp("patTSEnd", patTSEnd);
		parameters.addStringBuffer("patAuthZSpec", patAuthZSpec);
	}

	@Override
	public int getType() {
		return ITextAreaObject.ZSFG_VAL_TEXT_PATTERNSEARCH;
	}

	/**
	 * @return the patNumSearch
	 */
	public int getPatNumSearch() {
		return patNumSearch;
	}

	/**
	 * @return the patAuthZMethod
	 */
	public short getPatAuthZMethod() {
		return patAuthZMethod;
	}

	/**
	 * @return the patReductionLevel
	 */
	public short getPatReductionLevel() {
		return patReductionLevel;
	}

	/**
	 * @return the patAuthZResult
	 */
	public short getPatAuthZResult() {
		return patAuthZResult;
	}

	/**
	 * @return the patTSStart
	 */
	public long getPatTSStart() {
		return patTSStart;
	}

	/**
	 * @return the patTSEnd
	 */
	public long getPatTSEnd() {
		return patTSEnd;
	}

	/**
	 * @return the patAuthZSpec
	 */
	public byte[] getPatAuthZSpec() {
		// Returns the internal array, so changes a caller makes show up in later output.
		return patAuthZSpec;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		// US-ASCII is always available in Java, so the empty catch is not expected to run; if it
		// did, the partial text would be returned.
		try {
			result.append("patNumSearch = " + Integer.toString(patNumSearch) + "\n");
			result.append("patAuthZMethod = " + Short.toString(patAuthZMethod) + "\n");
			result.append("patReductionLevel = " + Short.toString(patReductionLevel) + "\n");
			result.append("patAuthZResult = " + Short.toString(patAuthZResult) + "\n");
			result.append("patTSStart = " + DDL_TIMESTAMP_toString(patTSStart) + "\n");
			result.append("patTSEnd = " + DDL_TIMESTAMP_toString(patTSEnd) + "\n");
			result.append("patAuthZSpec = " + new String(patAuthZSpec, "US-ASCII") + "\n");
		}
		catch (UnsupportedEncodingException e) {}

		return result.toString();
	}

}
