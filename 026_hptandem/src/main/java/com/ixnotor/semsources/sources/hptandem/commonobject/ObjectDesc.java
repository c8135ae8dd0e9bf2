/*
 * Decodes an object descriptor from the record stream and reports it as parameters and as text.
 * read takes, in order, two enum values, an owner user number, an 18-byte owner user name and a
 * nested ObjectName. The objectType just read is handed to the ObjectName before that name is
 * decoded, so the nested layout depends on the descriptor's first field. collectParameters and
 * toString report the same five fields under the same names.
 */
package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class ObjectDesc extends HPTandemElement {

	private short objectType;
	private short ownerIsRemote;
	private AudUserNumber ownerUserNumber;
	private byte[] ownerUserName;
	private ObjectName objectName;

	public ObjectDesc () {
		super();
		this.ownerUserNumber = new AudUserNumber();
		// Sized to 18 bytes here, and read fills this array in place rather than replacing it.
		this.ownerUserName = new byte[18];
		this.objectName = new ObjectName();
	}

	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
    	// read elements of the ObjectDesc
		this.objectType = this.read_DDL_ENUM(stm);
		this.ownerIsRemote = this.read_DDL_ENUM(stm);
		this.read_DDL_ELEMENT(stm, this.ownerUserNumber, recordVersion);
		this.read_DDL_BUFFER(stm, this.ownerUserName);

		// read the ObjectName structure
		this.objectName.setType(this.objectType);
		this.read_DDL_ELEMENT(stm, this.objectName, recordVersion);
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		parameters.addEnum("objectType", this.objectType);
		parameters.addEnum("ownerIsRemote", this.ownerIsRemote);
		parameters.addChildElement("ownerUserNumber", this.ownerUserNumber);
		parameters.addStringBuffer("ownerUserName", this.ownerUserName);
		parameters.addChildElement("objectName", this.objectName);
	}

	public short getObjectType() {
		return this.objectType;
	}

	public short getOwnerIsRemote() {
		return this.ownerIsRemote;
	}

	public AudUserNumber getOwnerUserNumber() {
		return this.ownerUserNumber;
	}

	public byte[] getOwnerUserName() {
		return this.ownerUserName;
	}

	public ObjectName getObjectName() {
		return this.objectName;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		try {
			result.append("objectType = " + Short.toString(this.objectType) + "\n");
			result.append("ownerIsRemote = " + Short.toString(this.ownerIsRemote) + "\n");
			result.append("ownerUserNumber = " + this.ownerUserNumber + "\n");
			result.append("ownerUserName = " + new String(this.ownerUserName, "US-ASCII") + "\n");
			result.append("objectName = " + this.objectName + "\n");
		} catch (UnsupportedEncodingException e) {
			// shouldn't happen
		}

		return result.toString();
	}
}
