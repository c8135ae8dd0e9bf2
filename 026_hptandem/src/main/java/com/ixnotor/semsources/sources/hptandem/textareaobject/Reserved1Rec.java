/*
 * Reads a single 12-byte buffer for record type 636 and reports it, as text produced by
 * stringifyByteBuffer, both in the parameter map and in toString.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

//
// Tandem type:  RESERVED1_REC
// Type number:  636
//

public class Reserved1Rec 
	extends HPTandemElement 
	implements ITextAreaObject 
{
	private byte[] field1 = new byte[12];
	
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		// Uses stringifyByteBuffer with addString, where the other records pass raw bytes to
		// addStringBuffer.
		parameters.addString("field1", stringifyByteBuffer(field1));
	}
	
	@Override 
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		read_DDL_BUFFER(stm, field1);
	}
	
	@Override
	public int getType() {
		// Matches the 636 case in TextAreaFactory.
		return 636;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("field1 = " + stringifyByteBuffer(field1) + "\n");
		return result.toString();
	}
}
