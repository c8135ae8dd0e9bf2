/*
 * Decodes a user-verification record: read takes an AudUserNumber child element, then an 18-byte
 * user name buffer and a 32-byte alias buffer, in that order. collectParameters reports the user
 * number as a child element and both buffers as string buffers, and toString prints the three as
 * name = value lines.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.commonobject.AudUserNumber;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class VerifyUserSubRec extends HPTandemElement implements
		ITextAreaObject {

	/**
	 * Created eagerly so read fills this existing object, and the getter returns it even before
	 * read has run.
	 */
	private AudUserNumber userNumber = new AudUserNumber();
	private byte[] userName = new byte[18];
	private byte[] aliasName = new byte[32];

	@Override
	public int getType() {
		return 615;
	}

	@Override
	public void read(DataStreamCursor stm, short recordVersion)
			throws Exception {
		// The user number comes first in the stream, followed by the two fixed buffers;
		// recordVersion is passed on to the child.
		read_DDL_ELEMENT(stm, userNumber, recordVersion);
		read_DDL_BUFFER(stm, userName);
		read_DDL_BUFFER(stm, aliasName);
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addChildElement("userNumber", userNumber);
		// Both names go out as whole fixed-size buffers, since this record carries no length
		// fields for them.
		parameters.addStringBuffer("userName", userName);
		parameters.addStringBuffer("aliasName", aliasName);
	}

	/**
	 * @return the userNumber
	 */
	public AudUserNumber getUserNumber() {
		return userNumber;
	}

	/**
	 * @return the userName
	 */
	public byte[] getUserName() {
		return userName;
	}

	/**
	 * @return the aliasName
	 */
	public byte[] getAliasName() {
		return aliasName;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		try {
			// Text for the user number comes from AudUserNumber's own toString.
			result.append("userNumber = "
					+ this.userNumber + "\n");
			result.append("userName = "
					+ new String(this.userName, "US-ASCII") + "\n");
			// Buffers are decoded in full, so any padding within the 18 or 32 bytes shows up in
			// the output.
			result.append("aliasName = "
					+ new String(this.aliasName, "US-ASCII") + "\n");
		} catch (UnsupportedEncodingException ignore) {
			// ignore as ASCII should not be a problem anyway
		}
		return result.toString();
	}
}
