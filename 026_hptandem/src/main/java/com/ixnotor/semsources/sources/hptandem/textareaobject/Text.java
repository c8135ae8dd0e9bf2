/*
 * Holds the free-text record (type 614) as one 3698-byte buffer that read fills in a single call
 * and that collectParameters and toString then report unchanged.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

//
// Tandem type: Text
// Type Number: 614
//

public class Text 
	extends HPTandemElement 
	implements ITextAreaObject
{	
	/**
	 * Fixed at 3698 bytes; read fills this array in place.
	 */
	private byte[] text = new byte[3698];
	
	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		read_DDL_BUFFER(stm, text);
	}
	
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		parameters.addStringBuffer("text", text);
	}

	@Override
	public int getType() {
		return 614;
	}
	
	public byte[] getText() {
		return text;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		try {
			// Bytes are decoded as US-ASCII, so any trailing padding in the buffer appears in the
			// output as well.
			result.append("text = " + new String(text, "US-ASCII") + "\n");
		} catch(UnsupportedEncodingException e) {
		}
		return result.toString();
	}
}
