/*
 * Decodes a protection sub-record (type 608) from a DataStreamCursor and then exposes the decoded
 * values through getters, an IParameterMap and a text dump. read must run first, because every
 * other method only reports the fields it fills. read takes the values in a fixed sequence that
 * mirrors the record layout, ending with a count followed by that many ACL entries.
 * collectParameters and toString then walk the same fields in the same order, with the ACL loop
 * driven by the decoded count.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.commonobject.ACLEntry;
import com.ixnotor.semsources.sources.hptandem.commonobject.AudUserNumber;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

//
// Tandem type:  PROTECTION_SUB_REC
// Type Number:  608
//

public class ProtectionSubRec 
	extends HPTandemElement 
	implements ITextAreaObject 
{
	/**
	 * Enum values such as this are read as shorts by read_DDL_ENUM and reported with addEnum
	 * rather than addInteger.
	 */
	private short oType;
	private long lastModTime;
	private int clearOnPurge;
	private int progId;
	private int license;
	private int persistent;
	private short auditAccessPass;
	private short auditAccessFail;
	private short auditManagePass;
	private short auditManageFail;
	private int freeze;
	private short ownerTypeId;
	private AudUserNumber ownerUserNumber = new AudUserNumber();
	/**
	 * Allocated at 18 bytes up front; read fills this same array in place rather than assigning a
	 * new one.
	 */
	private byte[] ownerUserName = new byte[18];
	/**
	 * Count taken from the stream; it bounds the loops in both read and collectParameters.
	 */
	private int numACLEntries;
	/**
	 * Only appended to by read; entries stay in stream order.
	 */
	private List<ACLEntry> aclEntries = new ArrayList<ACLEntry>();
	
	@Override 
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		oType = read_DDL_ENUM(stm);
		lastModTime = read_DDL_TIMESTAMP(stm);
		clearOnPurge = read_DDL_UINT(stm);
		progId = read_DDL_UINT(stm);
		license = read_DDL_UINT(stm);
		persistent = read_DDL_UINT(stm);
		auditAccessPass = read_DDL_ENUM(stm);
		auditAccessFail = read_DDL_ENUM(stm);
		auditManagePass = read_DDL_ENUM(stm);
		auditManageFail = read_DDL_ENUM(stm);
		freeze = read_DDL_UINT(stm);
		ownerTypeId = read_DDL_ENUM(stm);
		// Nested elements are decoded in place into the existing instance, with recordVersion
		// passed down unchanged.
		read_DDL_ELEMENT(stm, ownerUserNumber, recordVersion);
		read_DDL_BUFFER(stm, ownerUserName);
		numACLEntries = read_DDL_UINT(stm);
		// A count of zero or less reads no entries; a count of 3 reads three ACLEntry elements in
		// a row.
		for(int i = 0; i < numACLEntries; i++) {
			// A fresh instance each pass keeps the list elements distinct.
			ACLEntry entry = new ACLEntry();
			read_DDL_ELEMENT(stm, entry, recordVersion);
			aclEntries.add(entry);
		}
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		parameters.addEnum("oType", oType);
		parameters.addTimestamp("lastModTime", lastModTime);
		parameters.addInteger("clearOnPurge", clearOnPurge);
		parameters.addInteger("progId", progId);
		parameters.addInteger("license", license);
		parameters.addInteger("persistent", persistent);
		parameters.addEnum("auditAccessPass", auditAccessPass);
		parameters.addEnum("auditAccessFail", auditAccessFail);
		parameters.addEnum("auditManagePass", auditManagePass);
		parameters.addEnum("auditManageFail", auditManageFail);
		parameters.addInteger("freeze", freeze);
		parameters.addEnum("ownerTypeId", ownerTypeId);
		parameters.addChildElement("ownerUserNumber", ownerUserNumber);
		parameters.addStringBuffer("ownerUserName", ownerUserName);
		parameters.addInteger("numACLEntries", numACLEntries);
		for(int i = 0; i < numACLEntries; i++) {
			// Keys are numbered from zero, so two entries appear as aclEntry0 and aclEntry1.
			parameters.addChildElement("aclEntry" + Integer.toString(i), aclEntries.get(i));
		}
	}
	
	@Override
	public int getType() {
		// Matches the 608 case in TextAreaFactory, which builds this class.
		return 608;
	}
	
	public short getOType() {
		return oType;
	}

	public long getLastModTime() {
		return lastModTime;
	}

	public int getClearOnPurge() {
		return clearOnPurge;
	}

	public int getProgId() {
		return progId;
	}

	public int getLicense() {
		return license;
	}

	public int getPersistent() {
		return persistent;
	}

	public short getAuditAccessPass() {
		return auditAccessPass;
	}

	public short getAuditAccessFail() {
		return auditAccessFail;
	}

	public short getAuditManagePass() {
		return auditManagePass;
	}

	public short getAuditManageFail() {
		return auditManageFail;
	}

	public int getFreeze() {
		return freeze;
	}

	public short getOwnerTypeId() {
		return ownerTypeId;
	}

	public AudUserNumber getOwnerUserNumber() {
		return ownerUserNumber;
	}

	/**
	 * Returns the live array, so changes by a caller show up in later output.
	 */
	public byte[] getOwnerUserName() {
		return ownerUserName;
	}

	public int getNumACLEntries() {
		return numACLEntries;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ACLEntry> getAclEntries() {
		return aclEntries;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// US-ASCII is a charset every Java runtime must support, so the empty catch is not
		// expected to run; if it did, the text built so far would still be returned.
		try {
			result.append("oType = " + Short.toString(oType) + "\n");
			result.append("lastModTime = " + DDL_TIMESTAMP_toString(lastModTime) + "\n");
			result.append("clearOnPurge = " + Integer.toString(clearOnPurge) + "\n");
			result.append("progId = " + Integer.toString(progId) + "\n");
			result.append("license = " + Integer.toString(license) + "\n");
			result.append("persistent = " + Integer.toString(persistent) + "\n");
			result.append("auditAccessPass = " + Short.toString(auditAccessPass) + "\n");
			result.append("auditAccessFail = " + Short.toString(auditAccessFail) + "\n");
			result.append("auditManagePass = " + Short.toString(auditManagePass) + "\n");
			result.append("auditManageFail = " + Short.toString(auditManageFail) + "\n");
			result.append("freeze = " + Integer.toString(freeze) + "\n");
			result.append("ownerTypeId = " + Short.toString(ownerTypeId) + "\n");
			// Nested elements are printed through their own toString.
			result.append("ownerUserNumber = " + ownerUserNumber + "\n");
			result.append("ownerUserName = " + new String(ownerUserName, "US-ASCII") + "\n");
			result.append("num ACL entries = " + Integer.toString(numACLEntries) + "\n");
			for(ACLEntry entry : aclEntries) {
				result.append("ACL entry = " + entry + "\n");
			}
		} catch(UnsupportedEncodingException e) {
		}
		return result.toString();
	}
}
