/*
 * Decodes a record naming a remote system and a user on it. read takes, in fixed order, a system
 * number, an 8-byte system name, a nested user number, an 18-byte user name and a 32-byte alias.
 * ObjectName.read uses it for its remote-password name type, takes over each value into its own
 * fields and counts 4, 8, 8, 18 and 32 bytes of its region for them. collectParameters and
 * toString report the same five fields.
 */
package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class UserRemPassword extends HPTandemElement {

	private int systemNumber;
	private byte[] systemName;
	private AudUserNumber userNumber;
	private byte[] userName;
	private byte[] aliasName;
   
	public UserRemPassword() {
		super();
		this.systemName = new byte[8];
		this.userNumber = new AudUserNumber();
		this.userName = new byte[18];
		this.aliasName = new byte[32];
	}
	
	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		// read_DDL_INT2 fills an int here, which ObjectName counts as 4 bytes of its region.
		this.systemNumber = this.read_DDL_INT2(stm);
		this.read_DDL_BUFFER(stm, this.systemName);
		this.read_DDL_ELEMENT(stm, this.userNumber, recordVersion);
		this.read_DDL_BUFFER(stm, this.userName);
		this.read_DDL_BUFFER(stm, this.aliasName);
	}
  
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		parameters.addInteger("systemNumber", this.systemNumber);
		parameters.addStringBuffer("systemName", this.systemName);
		parameters.addChildElement("userNumber", this.userNumber);
		parameters.addStringBuffer("userName", this.userName);
		parameters.addStringBuffer("aliasName", this.aliasName);
	}
  
	/**
	 * The getters return the arrays and the AudUserNumber held by this object, not copies, so
	 * ObjectName shares them after reading.
	 */
	public int getSystemNumber() {
		return this.systemNumber;
	}
	
	public byte[] getSystemName() {
		return this.systemName;
	}
	
	public AudUserNumber getUserNumber() {
		return this.userNumber;
	}
	
	public byte[] getUserName() {
		return this.userName;
	}
	
	public byte[] getAliasName() {
		return this.aliasName;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		try {
			// US-ASCII is a charset every Java platform must support, so the catch below is not
			// reached in practice.
			result.append("systemNumber = " + Integer.toString(this.systemNumber) + "\n");
			result.append("systemName = " + new String(this.systemName, "US-ASCII") + "\n");
			result.append("userNumber = " + this.userNumber + "\n");
			result.append("userName = " + new String(this.userName, "US-ASCII") + "\n");
			result.append("aliasName = " + new String(this.aliasName, "US-ASCII") + "\n");
		} catch (UnsupportedEncodingException e) {
			// shouldn't happen
		}
		
		return result.toString();
	}
}
