/*
 * Decodes a record carrying a description: read takes a short text length, a fixed 2050-byte text
 * buffer and a second short length from the stream in that order, and collectParameters and
 * toString report those three fields in the same order.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class UserSubRecExt1 extends HPTandemElement implements
		ITextAreaObject {

	private short lenDescText;
	/**
	 * Size is fixed at 2050 bytes; lenDescText is stored apart and does not resize it.
	 */
	private byte[] descriptionText = new byte[2050];
	private short lenDescBin;

	@Override
	public void read(DataStreamCursor stm, short recordVersion)
			throws Exception {
		lenDescText = read_DDL_INT(stm);
		read_DDL_BUFFER(stm, descriptionText);
		// Read after the text buffer; no binary bytes follow it in this method.
		lenDescBin = read_DDL_INT(stm);
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addShort("lenDescText", lenDescText);
		parameters.addStringBuffer("descriptionText", descriptionText);
		parameters.addShort("lenDescBin", lenDescBin);
	}

	/**
	 * @return the lenDescText
	 */
	public short getLenDescText() {
		return lenDescText;
	}

	/**
	 * @return the descriptionText
	 */
	public byte[] getDescriptionText() {
		return descriptionText;
	}

	/**
	 * @return the lenDescBin
	 */
	public short getLenDescBin() {
		return lenDescBin;
	}

	@Override
	public int getType() {
		return 633;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		try {
			// The short is widened to int here, which prints the same digits as Short.toString
			// would.
			result.append("lenDescText = "
					+ Integer.toString(this.lenDescText) + "\n");
			// Decodes all 2050 bytes, so content past lenDescText shows up as well.
			result.append("descriptionText = "
					+ new String(this.descriptionText, "US-ASCII") + "\n");
			result.append("lenDescBin = "
					+ Short.toString(this.lenDescBin) + "\n");
		} catch (UnsupportedEncodingException ignore) {
			// ignore as ASCII should not be a problem anyway
		}
		return result.toString();
	}
}
