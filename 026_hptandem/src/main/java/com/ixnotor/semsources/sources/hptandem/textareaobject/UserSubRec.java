/*
 * Decodes a user sub-record (type 609) from a DataStreamCursor into fields covering passwords,
 * audit settings, timestamps, the owner and a group of CI buffers. read must come first, because
 * the other methods only report what it fills. One flag bit in defaultSecurity decides whether a
 * trailing default-protection element is present: read and collectParameters both test the same
 * mask, so the parameter map includes that element only when the stream carried it. toString
 * prints every field, including defaultProtection, whether or not it was read.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.commonobject.AudDefaultProt;
import com.ixnotor.semsources.sources.hptandem.commonobject.AudUserNumber;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

//
// Tandem type:  USER_SUB_REC
// Type number:  609
//

public class UserSubRec 
	extends HPTandemElement 
	implements ITextAreaObject 
{
	private int passwordChanged;
	/**
	 * Fixed 48-byte buffer, filled in place by read.
	 */
	private byte[] defaultVolume = new byte[48];
	/**
	 * Also serves as a flag set: bit 0x4000 decides whether defaultProtection follows in the
	 * stream.
	 */
	private int defaultSecurity;
	private int logonFailCount;
	private short auditAuthenPass;
	private short auditAuthenFail;
	private short auditManagePass;
	private short auditManageFail;
	private short auditUserActionPass;
	private short auditUserActionFail;
	private int freeze;
	private int passwordPeriod;
	private long lastModTime;
	private long lastLogonTime;
	private long passwordExpires;
	private long userExpires;
	private long passwordMayChange;
	private long passwordLastChange;
	private int staticLogonFailCount;
	private short passwordExpiryGrace;
	private short ownerTypeId;
	private AudUserNumber ownerUserNumber = new AudUserNumber();
	private byte[] ownerUserName = new byte[18];
	/**
	 * The CI buffers have fixed sizes of 48, 47, 47, 6 and 256 bytes, and read consumes them in
	 * that order.
	 */
	private byte[] CIProg = new byte[48];
	private byte[] CILib = new byte[47];
	private byte[] CISwap = new byte[47];
	private byte[] CIName = new byte[6];
	private short CICPU;
	private short CIPri;
	private byte[] CIParamText = new byte[256];
	/**
	 * Filled only when bit 0x4000 of defaultSecurity is set; otherwise it stays as freshly
	 * constructed.
	 */
	private AudDefaultProt defaultProtection = new AudDefaultProt();
	
	@Override
	public int getType() {
		return 609;
	}
	
	@Override 
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		passwordChanged = read_DDL_UINT(stm);
		read_DDL_BUFFER(stm, defaultVolume);
		defaultSecurity = read_DDL_UINT(stm);
		logonFailCount = read_DDL_UINT(stm);
		auditAuthenPass = read_DDL_ENUM(stm);
		auditAuthenFail = read_DDL_ENUM(stm);
		auditManagePass = read_DDL_ENUM(stm);
		auditManageFail = read_DDL_ENUM(stm);
		auditUserActionPass = read_DDL_ENUM(stm);
		auditUserActionFail = read_DDL_ENUM(stm);
		freeze = read_DDL_UINT(stm);
		passwordPeriod = read_DDL_UINT(stm);
		lastModTime = read_DDL_TIMESTAMP(stm);
		lastLogonTime = read_DDL_TIMESTAMP(stm);
		passwordExpires = read_DDL_TIMESTAMP(stm);
		userExpires = read_DDL_TIMESTAMP(stm);
		passwordMayChange = read_DDL_TIMESTAMP(stm);
		passwordLastChange = read_DDL_TIMESTAMP(stm);
		// Read with read_DDL_INT2 into an int, unlike the read_DDL_INT calls used for the short
		// fields below.
		staticLogonFailCount = read_DDL_INT2(stm);
		passwordExpiryGrace = read_DDL_INT(stm);
		ownerTypeId = read_DDL_ENUM(stm);
		// The owner number is decoded in place into the existing AudUserNumber, with recordVersion
		// passed down.
		read_DDL_ELEMENT(stm, ownerUserNumber, recordVersion);
		read_DDL_BUFFER(stm, ownerUserName);
		read_DDL_BUFFER(stm, CIProg);
		read_DDL_BUFFER(stm, CILib);
		read_DDL_BUFFER(stm, CISwap);
		read_DDL_BUFFER(stm, CIName);
		CICPU = read_DDL_INT(stm);
		CIPri = read_DDL_INT(stm);
		read_DDL_BUFFER(stm, CIParamText);
		// Example: defaultSecurity 0x4123 has bit 0x4000 set, so the element is read; 0x0123 does
		// not, so the record ends after CIParamText.
		if((defaultSecurity & 0x4000) != 0) {
			read_DDL_ELEMENT(stm, defaultProtection, recordVersion);
		}
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		parameters.addInteger("passwordChanged", passwordChanged);
		parameters.addStringBuffer("defaultVolume", defaultVolume);
		parameters.addInteger("defaultSecurity", defaultSecurity);
		parameters.addInteger("logonFailCount", logonFailCount);
		parameters.addEnum("auditAuthenPass", auditAuthenPass);
		parameters.addEnum("auditAuthenFail", auditAuthenFail);
		parameters.addEnum("auditManagePass", auditManagePass);
		parameters.addEnum("auditManageFail", auditManageFail);
		parameters.addEnum("auditUserActionPass", auditUserActionPass);
		parameters.addEnum("auditUserActionFail", auditUserActionFail);
		parameters.addInteger("freeze", freeze);
		parameters.addInteger("passwordPeriod", passwordPeriod);
		parameters.addTimestamp("lastModTime", lastModTime);
		parameters.addTimestamp("lastLogonTime", lastLogonTime);
		parameters.addTimestamp("passwordExpires", passwordExpires);
		parameters.addTimestamp("userExpires", userExpires);
		parameters.addTimestamp("passwordMayChange", passwordMayChange);
		parameters.addTimestamp("passwordLastChange", passwordLastChange);
		parameters.addInteger("staticLogonFailCount", staticLogonFailCount);
		// Shorts that are not enums go through addShort, so they are not treated as enum codes.
		parameters.addShort("passwordExpiryGrace", passwordExpiryGrace);
		parameters.addEnum("ownerTypeId", ownerTypeId);
		parameters.addChildElement("ownerUserNumber", ownerUserNumber);
		parameters.addStringBuffer("ownerUserName", ownerUserName);
		parameters.addStringBuffer("CIProg", CIProg);
		parameters.addStringBuffer("CILib", CILib);
		parameters.addStringBuffer("CISwap", CISwap);
		parameters.addStringBuffer("CIName", CIName);
		parameters.addShort("CICPU", CICPU);
		parameters.addShort("CIPri", CIPri);
		parameters.addStringBuffer("CIParamText", CIParamText);
		// Same mask as in read, so the child element is reported only when it was actually
		// decoded.
		if((defaultSecurity & 0x4000) != 0) {
			parameters.addChildElement("defaultProtection", defaultProtection);
		}
	}
	
	public int getPasswordChanged() {
		return passwordChanged;
	}

	/**
	 * The getters for buffers and child elements return the live instances, not copies.
	 */
	public byte[] getDefaultVolume() {
		return defaultVolume;
	}

	public int getDefaultSecurity() {
		return defaultSecurity;
	}

	public int getLogonFailCount() {
		return logonFailCount;
	}

	public short getAuditAuthenPass() {
		return auditAuthenPass;
	}

	public short getAuditAuthenFail() {
		return auditAuthenFail;
	}

	public short getAuditManagePass() {
		return auditManagePass;
	}

	public short getAuditManageFail() {
		return auditManageFail;
	}

	public short getAuditUserActionPass() {
		return auditUserActionPass;
	}

	public short getAuditUserActionFail() {
		return auditUserActionFail;
	}

	public int getFreeze() {
		return freeze;
	}

	public int getPasswordPeriod() {
		return passwordPeriod;
	}

	public long getLastModTime() {
		return lastModTime;
	}

	public long getLastLogonTime() {
		return lastLogonTime;
	}

	public long getPasswordExpires() {
		return passwordExpires;
	}

	public long getUserExpires() {
		return userExpires;
	}

	public long getPasswordMayChange() {
		return passwordMayChange;
	}

	public long getPasswordLastChange() {
		return passwordLastChange;
	}

	public int getStaticLogonFailCount() {
		return staticLogonFailCount;
	}

	public short getPasswordExpiryGrace() {
		return passwordExpiryGrace;
	}

	public short getOwnerTypeId() {
		return ownerTypeId;
	}

	public AudUserNumber getOwnerUserNumber() {
		return ownerUserNumber;
	}

	public byte[] getOwnerUserName() {
		return ownerUserName;
	}

	public byte[] getCIProg() {
		return CIProg;
	}

	public byte[] getCILib() {
		return CILib;
	}

	public byte[] getCISwap() {
		return CISwap;
	}

	public byte[] getCIName() {
		return CIName;
	}

	public short getCICPU() {
		return CICPU;
	}

	public short getCIPri() {
		return CIPri;
	}

	public byte[] getCIParamText() {
		return CIParamText;
	}

	/**
	 * When bit 0x4000 was clear, this returns the default-constructed instance, not stream data.
	 */
	public AudDefaultProt getDefaultProtection() {
		return defaultProtection;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// US-ASCII is always available in Java, so the empty catch is not expected to run; partial
		// text would still be returned.
		try {
			result.append("passwordChanged = " + Integer.toString(passwordChanged) + "\n");
			result.append("defaultVolume = " + new String(defaultVolume, "US-ASCII") + "\n");
			result.append("defaultSecurity = " + Integer.toString(defaultSecurity) + "\n");
			result.append("logonFailCount = " + Integer.toString(logonFailCount) + "\n");
			result.append("auditAuthenPass = " + Short.toString(auditAuthenPass) + "\n");
			result.append("auditAuthenFail = " + Short.toString(auditAuthenFail) + "\n");
			result.append("auditManagePass = " + Short.toString(auditManagePass) + "\n");
			result.append("auditManageFail = " + Short.toString(auditManageFail) + "\n");
			result.append("auditUserActionPass = " + Short.toString(auditUserActionPass) + "\n");
			result.append("auditUserActionFail = " + Short.toString(auditUserActionFail) + "\n");
			result.append("freeze = " + Integer.toString(freeze) + "\n");
			result.append("passwordPeriod = " + Integer.toString(passwordPeriod) + "\n");
			// Timestamps are formatted through DDL_TIMESTAMP_toString rather than printed as raw
			// longs.
			result.append("lastModTime = " + DDL_TIMESTAMP_toString(lastModTime) + "\n");
			result.append("lastLogonTime = " + DDL_TIMESTAMP_toString(lastLogonTime) + "\n");
			result.append("passwordExpires = " + DDL_TIMESTAMP_toString(passwordExpires) + "\n");
			result.append("userExpires = " + DDL_TIMESTAMP_toString(userExpires) + "\n");
			result.append("passwordMayChange = " + DDL_TIMESTAMP_toString(passwordMayChange) + "\n");
			result.append("passwordLastChange = " + DDL_TIMESTAMP_toString(passwordLastChange) + "\n");
			result.append("staticLogonFailCount = " + Integer.toString(staticLogonFailCount) + "\n");
			result.append("passwordExpiryGrace = " + Short.toString(passwordExpiryGrace) + "\n");
			result.append("ownerTypeId = " + Short.toString(ownerTypeId) + "\n");
			result.append("ownerUserNumber = " + ownerUserNumber + "\n");
			result.append("ownerUserName = " + new String(ownerUserName, "US-ASCII") + "\n");
			result.append("CIProg = " + new String(CIProg, "US-ASCII") + "\n");
			result.append("CILib = " + new String(CILib, "US-ASCII") + "\n");
			result.append("CISwap = " + new String(CISwap, "US-ASCII") + "\n");
			result.append("CIName = " + new String(CIName, "US-ASCII") + "\n");
			result.append("CICPU = " + Short.toString(CICPU) + "\n");
			// Labelled CIPRI here, while collectParameters uses the key CIPri.
			result.append("CIPRI = " + Short.toString(CIPri) + "\n");
			result.append("CIParamText = " + new String(CIParamText, "US-ASCII") + "\n");
			// Printed regardless of the 0x4000 bit, so when that bit is clear this shows the
			// untouched default instance.
			result.append("defaultProtection = " + defaultProtection + "\n");
		} catch(UnsupportedEncodingException e) {
		}
		return result.toString();
	}
}
