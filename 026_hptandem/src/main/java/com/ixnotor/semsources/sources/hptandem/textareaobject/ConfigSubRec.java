/*
 * Holds one configuration record decoded from a data stream and exposes it three ways: through
 * getters, as named entries in an IParameterMap, and as a text dump. read pulls every field from a
 * DataStreamCursor in one fixed sequence using the inherited read_DDL_* helpers and stores the
 * results in instance fields. collectParameters and toString then walk the same fields in the same
 * sequence. The fields are the only state these methods share, so read is expected to run first;
 * otherwise the other two report Java defaults of zero, false and zero-filled buffers. A new field
 * must be added in step to the field list, read, collectParameters, toString and a getter.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

/**
 * Extends HPTandemElement and implements ITextAreaObject; the read_DDL_* helpers called in read
 * are inherited rather than defined here, and getType, read and collectParameters override
 * inherited declarations.
 */
public class ConfigSubRec extends HPTandemElement implements ITextAreaObject
{
	/**
	 * Fields filled by read_DDL_UINT are held as int, those from read_DDL_ENUM and read_DDL_INT as
	 * short, and those from read_DDL_BOOLEAN as boolean; together with the helper used, the Java
	 * type decides which IParameterMap add method collectParameters calls for each.
	 */
	private int authMaxAttempts;
	private int authFailToVal;
	private short authFailToUnits; 
	private int authFailFreeze;
	private int passwordHistory;
	private int passwordMinimumLength;
	private int passwordMayChange;
	private int passwordRequired;
	private int passwordEncrypt;
	private int checkDevice;
	private int checkSubdevice;
	private short directionDevice;
	private short combinationDevice;
	private int aclRequiredDevice;
	private short auditDeviceAccessPass;
	private short auditDeviceAccessFail;
	private short auditDeviceManagePass;
	private short auditDeviceManageFail;
	private int checkProcess;
	private int checkSubprocess;
	private short directionProcess;
	private short combinationProcess;
	private int aclRequiredProcess;
	private short auditProcessAccessPass;
	private short auditProcessAccessFail;
	private short auditProcessManagePass;
	private short auditProcessManageFail;
	private int checkVolume;
	private int checkSubvolume;
	private int checkDiskfile;
	private short directionDiskfile;
	private short combinationDiskfile;
	private int aclRequiredDiskfile;
	private short auditDiskfileAccessPass;
	private short auditDiskfileAccessFail;
	private short auditDiskfileManagePass;
	private short auditDiskfileManageFail;
	private int clearOnPurgeDiskfile;
	private short auditSubjectAuthPass;
	private short auditSubjectAuthFail;
	private short auditSubjectManagePass;
	private short auditSubjectManageFail;
	private short auditObjectAccessPass;
	private short auditObjectAccessFail;
	private short auditObjectManagePass;
	private short auditObjectManageFail;
	/**
	 * The byte buffers are created once per instance at fixed lengths and handed to
	 * read_DDL_BUFFER by reference, so every read reuses the same arrays instead of allocating new
	 * ones; the array length is the only size information that call receives from this class.
	 */
	private byte[] currentAuditPool = new byte[48];
	private byte[] nextAuditPool = new byte[48];
	private byte[] currentAuditFile = new byte[48];
	private int writeThroughCache;
	private int eofRefresh;
	private short recovery;
	private short passwordExpiryGrace;
	/**
	 * The three ci* buffers are 47 bytes, one less than the audit buffers above; toString decodes
	 * each buffer in full, so its printed value always has exactly the array's length in
	 * characters, whatever the content.
	 */
	private byte[] ciProg = new byte[47];
	private byte[] ciLib = new byte[47];
	private byte[] ciSwap = new byte[47];
	private short ciCPU;
	private short ciPri;
	/**
	 * At 255 bytes this is the largest buffer in the record, and it is read after the three
	 * 47-byte ci* buffers and the two short values between them.
	 */
	private byte[] ciParamText = new byte[255];
	private int cmon;
	private int cmonTimeout;
	private short cmonError;
	private int blindLogon;
	private int nameLogon; 
	private int termExclusiveAccess;
	private int warnSystemLevel;
	private short warnFallbackSecurity;
	private int audClientGuardian;
	private short allowDFPerst;
	private int warnObjectLevel;
	private int allowNodeACL;
	private short checkPatDiskfile; 
	private int audClientOSS;
	private short passwordAlgorithm;
	private int passwordMaximumLength;
	private boolean passwordCompatibilityMode;
	private int passwordUppercaseRequired;
	private int passwordLowercaseRequired;
	private int passwordNumericRequired;
	private int passwordSpecialCharRequired; 
	private int passwordSpacesAllowed; 
	private boolean passwordMinQualityRequired;
	
	/**
	 * Leaves every numeric field at zero, both booleans false and every buffer zero-filled; none
	 * of these values comes from a stream until read has been called.
	 */
	public ConfigSubRec()
	{
	}

	@Override
	public int getType()
	{
		// Returns the same constant for every instance, independent of anything read from the
		// stream.
		return 612;
	}

	/**
	 * Decodes the record strictly in sequence: each helper call consumes the next item from stm,
	 * so the order of these statements is the record layout. Swapping, inserting or removing a
	 * line shifts every later field onto the wrong data without any error being raised here. Any
	 * exception propagates; fields assigned before it keep their new values and the rest keep
	 * their old ones, so a failed read can leave the object holding a mix of two records.
	 */
	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception
	{
		// First item of the record; nothing in this method seeks or checks a header, so stm must
		// already be at the start of this record when read is called.
		this.authMaxAttempts = read_DDL_UINT(stm);
		this.authFailToVal = read_DDL_UINT(stm);
		this.authFailToUnits = read_DDL_ENUM(stm);
		this.authFailFreeze = read_DDL_UINT(stm);
		this.passwordHistory = read_DDL_UINT(stm);
		this.passwordMinimumLength = read_DDL_UINT(stm);
		this.passwordMayChange = read_DDL_UINT(stm);
		this.passwordRequired = read_DDL_UINT(stm);
		this.passwordEncrypt = read_DDL_UINT(stm);
		this.checkDevice = read_DDL_UINT(stm);
		this.checkSubdevice = read_DDL_UINT(stm);
		this.directionDevice = read_DDL_ENUM(stm);
		this.combinationDevice = read_DDL_ENUM(stm);
		this.aclRequiredDevice = read_DDL_UINT(stm);
		this.auditDeviceAccessPass = read_DDL_ENUM(stm);
		this.auditDeviceAccessFail = read_DDL_ENUM(stm);
		this.auditDeviceManagePass = read_DDL_ENUM(stm);
		this.auditDeviceManageFail = read_DDL_ENUM(stm);
		this.checkProcess = read_DDL_UINT(stm);
		this.checkSubprocess = read_DDL_UINT(stm);
		this.directionProcess = read_DDL_ENUM(stm);
		this.combinationProcess = read_DDL_ENUM(stm);
		this.aclRequiredProcess = read_DDL_UINT(stm);
		this.auditProcessAccessPass = read_DDL_ENUM(stm);
		this.auditProcessAccessFail = read_DDL_ENUM(stm);
		this.auditProcessManagePass = read_DDL_ENUM(stm);
		this.auditProcessManageFail = read_DDL_ENUM(stm);
		this.checkVolume = read_DDL_UINT(stm);
		this.checkSubvolume = read_DDL_UINT(stm);
		this.checkDiskfile = read_DDL_UINT(stm);
		this.directionDiskfile = read_DDL_ENUM(stm);
		this.combinationDiskfile = read_DDL_ENUM(stm);
		this.aclRequiredDiskfile = read_DDL_UINT(stm);
		this.auditDiskfileAccessPass = read_DDL_ENUM(stm);
		this.auditDiskfileAccessFail = read_DDL_ENUM(stm);
		this.auditDiskfileManagePass = read_DDL_ENUM(stm);
		this.auditDiskfileManageFail = read_DDL_ENUM(stm);
		this.clearOnPurgeDiskfile = read_DDL_UINT(stm);
		this.auditSubjectAuthPass = read_DDL_ENUM(stm);
		this.auditSubjectAuthFail = read_DDL_ENUM(stm);
		this.auditSubjectManagePass = read_DDL_ENUM(stm);
		this.auditSubjectManageFail = read_DDL_ENUM(stm);
		this.auditObjectAccessPass = read_DDL_ENUM(stm);
		this.auditObjectAccessFail = read_DDL_ENUM(stm);
		this.auditObjectManagePass = read_DDL_ENUM(stm);
		this.auditObjectManageFail = read_DDL_ENUM(stm);
		// These three calls take no assignment because they are handed the preallocated 48-byte
		// arrays; whatever the helper writes lands in the same arrays that getCurrentAuditPool,
		// getNextAuditPool and getCurrentAuditFile return.
		this.read_DDL_BUFFER(stm, this.currentAuditPool);
		this.read_DDL_BUFFER(stm, this.nextAuditPool);
		this.read_DDL_BUFFER(stm, this.currentAuditFile);
		this.writeThroughCache = read_DDL_UINT(stm);
		this.eofRefresh = read_DDL_UINT(stm);
		this.recovery = read_DDL_ENUM(stm);
		// First field read with read_DDL_INT instead of read_DDL_UINT or read_DDL_ENUM; like ciCPU
		// and ciPri below, it is stored as short and later published with addShort rather than
		// addEnum.
		this.passwordExpiryGrace = read_DDL_INT(stm);
		this.read_DDL_BUFFER(stm, this.ciProg);
		this.read_DDL_BUFFER(stm, this.ciLib);
		this.read_DDL_BUFFER(stm, this.ciSwap);
		this.ciCPU = read_DDL_INT(stm);
		this.ciPri = read_DDL_INT(stm);
		// Last buffer read; after it the layout returns to numeric items until the two boolean
		// reads near the end.
		this.read_DDL_BUFFER(stm, this.ciParamText);
		this.cmon = read_DDL_UINT(stm);
		this.cmonTimeout = read_DDL_UINT(stm);
		this.cmonError = read_DDL_ENUM(stm);
		this.blindLogon = read_DDL_UINT(stm);
		this.nameLogon = read_DDL_UINT(stm);
		this.termExclusiveAccess = read_DDL_UINT(stm);
		this.warnSystemLevel = read_DDL_UINT(stm);
		this.warnFallbackSecurity = read_DDL_ENUM(stm);
		this.audClientGuardian = read_DDL_UINT(stm);
		this.allowDFPerst = read_DDL_ENUM(stm);
		this.warnObjectLevel = read_DDL_UINT(stm);
		this.allowNodeACL = read_DDL_UINT(stm);
		this.checkPatDiskfile = read_DDL_ENUM(stm);
		this.audClientOSS = read_DDL_UINT(stm);
		this.passwordAlgorithm = read_DDL_ENUM(stm);
		this.passwordMaximumLength = read_DDL_UINT(stm);
		// One of only two read_DDL_BOOLEAN calls; the result is published with addBoolean and
		// printed by toString as true or false.
		this.passwordCompatibilityMode = read_DDL_BOOLEAN(stm);
		this.passwordUppercaseRequired = read_DDL_UINT(stm);
		this.passwordLowercaseRequired = read_DDL_UINT(stm);
		this.passwordNumericRequired = read_DDL_UINT(stm);
		this.passwordSpecialCharRequired = read_DDL_UINT(stm); 
		this.passwordSpacesAllowed = read_DDL_UINT(stm); 
		// Final item of the record, so anything in stm after it is left unread by this method.
		this.passwordMinQualityRequired = read_DDL_BOOLEAN(stm);
	}

	/**
	 * Publishes every field under a key spelled exactly like the field name, in the same order as
	 * read. The add method follows the field's type and source: addInteger for int fields, addEnum
	 * for shorts read as enums, addShort for shorts read with read_DDL_INT, addBoolean for the two
	 * flags and addStringBuffer for byte arrays. Keys are string literals, so renaming a field
	 * leaves its key unchanged unless the literal is edited too. Only the map calls can raise
	 * NoTranslationAvailableException; it ends the walk, and this method does not remove entries
	 * already added.
	 */
	@Override
	public void collectParameters(IParameterMap parameters)
		throws NoTranslationAvailableException
	{
		parameters.addInteger("authMaxAttempts", this.authMaxAttempts);
		parameters.addInteger("authFailToVal", this.authFailToVal);
		parameters.addEnum("authFailToUnits", this.authFailToUnits);
		parameters.addInteger("authFailFreeze", this.authFailFreeze);
		parameters.addInteger("passwordHistory", this.passwordHistory);
		parameters.addInteger("passwordMinimumLength", this.passwordMinimumLength);
		parameters.addInteger("passwordMayChange", this.passwordMayChange);
		parameters.addInteger("passwordRequired", this.passwordRequired);
		parameters.addInteger("passwordEncrypt", this.passwordEncrypt);
		parameters.addInteger("checkDevice", this.checkDevice);
		parameters.addInteger("checkSubdevice", this.checkSubdevice);
		parameters.addEnum("directionDevice", this.directionDevice);
		parameters.addEnum("combinationDevice", this.combinationDevice);
		parameters.addInteger("aclRequiredDevice", this.aclRequiredDevice);
		parameters.addEnum("auditDeviceAccessPass", this.auditDeviceAccessPass);
		parameters.addEnum("auditDeviceAccessFail", this.auditDeviceAccessFail);
		parameters.addEnum("auditDeviceManagePass", this.auditDeviceManagePass);
		parameters.addEnum("auditDeviceManageFail", this.auditDeviceManageFail);
		parameters.addInteger("checkProcess", this.checkProcess);
		parameters.addInteger("checkSubprocess", this.checkSubprocess);
		parameters.addEnum("directionProcess", this.directionProcess);
		parameters.addEnum("combinationProcess", this.combinationProcess);
		parameters.addInteger("aclRequiredProcess", this.aclRequiredProcess);
		parameters.addEnum("auditProcessAccessPass", this.auditProcessAccessPass);
		parameters.addEnum("auditProcessAccessFail", this.auditProcessAccessFail);
		parameters.addEnum("auditProcessManagePass", this.auditProcessManagePass);
		parameters.addEnum("auditProcessManageFail", this.auditProcessManageFail);
		parameters.addInteger("checkVolume", this.checkVolume);
		parameters.addInteger("checkSubvolume", this.checkSubvolume);
		parameters.addInteger("checkDiskfile", this.checkDiskfile);
		parameters.addEnum("directionDiskfile", this.directionDiskfile);
		parameters.addEnum("combinationDiskfile", this.combinationDiskfile);
		parameters.addInteger("aclRequiredDiskfile", this.aclRequiredDiskfile);
		parameters.addEnum("auditDiskfileAccessPass", this.auditDiskfileAccessPass);
		parameters.addEnum("auditDiskfileAccessFail", this.auditDiskfileAccessFail);
		parameters.addEnum("auditDiskfileManagePass", this.auditDiskfileManagePass);
		parameters.addEnum("auditDiskfileManageFail", this.auditDiskfileManageFail);
		parameters.addInteger("clearOnPurgeDiskfile", this.clearOnPurgeDiskfile);
		parameters.addEnum("auditSubjectAuthPass", this.auditSubjectAuthPass);
		parameters.addEnum("auditSubjectAuthFail", this.auditSubjectAuthFail);
		parameters.addEnum("auditSubjectManagePass", this.auditSubjectManagePass);
		parameters.addEnum("auditSubjectManageFail", this.auditSubjectManageFail);
		parameters.addEnum("auditObjectAccessPass", this.auditObjectAccessPass);
		parameters.addEnum("auditObjectAccessFail", this.auditObjectAccessFail);
		parameters.addEnum("auditObjectManagePass", this.auditObjectManagePass);
		parameters.addEnum("auditObjectManageFail", this.auditObjectManageFail);
		// The buffers are passed as the instance's own arrays; no copy is made in this method
		// before handing them to addStringBuffer.
		parameters.addStringBuffer("currentAuditPool", this.currentAuditPool);
		parameters.addStringBuffer("nextAuditPool", this.nextAuditPool);
		parameters.addStringBuffer("currentAuditFile", this.currentAuditFile);
		parameters.addInteger("writeThroughCache", this.writeThroughCache);
		parameters.addInteger("eofRefresh", this.eofRefresh);
		parameters.addEnum("recovery", this.recovery);
		// addShort rather than addEnum because this value came from read_DDL_INT and is a plain
		// signed number; ciCPU and ciPri below follow the same rule.
		parameters.addShort("passwordExpiryGrace", this.passwordExpiryGrace);
		parameters.addStringBuffer("ciProg", this.ciProg);
		parameters.addStringBuffer("ciLib", this.ciLib);
		parameters.addStringBuffer("ciSwap", this.ciSwap);
		parameters.addShort("ciCPU", this.ciCPU);
		parameters.addShort("ciPri", this.ciPri);
		parameters.addStringBuffer("ciParamText", this.ciParamText);
		parameters.addInteger("cmon", this.cmon);
		parameters.addInteger("cmonTimeout", this.cmonTimeout);
		parameters.addEnum("cmonError", this.cmonError);
		parameters.addInteger("blindLogon", this.blindLogon);
		parameters.addInteger("nameLogon", this.nameLogon);
		parameters.addInteger("termExclusiveAccess", this.termExclusiveAccess);
		parameters.addInteger("warnSystemLevel", this.warnSystemLevel);
		parameters.addEnum("warnFallbackSecurity", this.warnFallbackSecurity);
		parameters.addInteger("audClientGuardian", this.audClientGuardian);
		parameters.addEnum("allowDFPerst", this.allowDFPerst);
		parameters.addInteger("warnObjectLevel", this.warnObjectLevel);
		parameters.addInteger("allowNodeACL", this.allowNodeACL);
		parameters.addEnum("checkPatDiskfile", this.checkPatDiskfile);
		parameters.addInteger("audClientOSS", this.audClientOSS);
		parameters.addEnum("passwordAlgorithm", this.passwordAlgorithm);
		parameters.addInteger("passwordMaximumLength", this.passwordMaximumLength);
		// The two booleans go through addBoolean; every other numeric field in this method is an
		// int or a short.
		parameters.addBoolean("passwordCompatibilityMode", this.passwordCompatibilityMode);
		parameters.addInteger("passwordUppercaseRequired", this.passwordUppercaseRequired);
		parameters.addInteger("passwordLowercaseRequired", this.passwordLowercaseRequired);
		parameters.addInteger("passwordNumericRequired", this.passwordNumericRequired);
		parameters.addInteger("passwordSpecialCharRequired", this.passwordSpecialCharRequired); 
		parameters.addInteger("passwordSpacesAllowed", this.passwordSpacesAllowed); 
		parameters.addBoolean("passwordMinQualityRequired", this.passwordMinQualityRequired);
	}

	/**
	 * The getters below return the stored values unchanged, with no conversion; before read they
	 * return zero or false.
	 */
	public int getAuthMaxAttempts()
	{
		return this.authMaxAttempts;
	}

	public int getAuthFailToVal()
	{
		return this.authFailToVal;
	}

	public short getAuthFailToUnits()
	{
		return this.authFailToUnits;
	}

	public int getAuthFailFreeze()
	{
		return this.authFailFreeze;
	}

	public int getPasswordHistory()
	{
		return this.passwordHistory;
	}

	public int getPasswordMinimumLength()
	{
		return this.passwordMinimumLength;
	}

	public int getPasswordMayChange()
	{
		return this.passwordMayChange;
	}

	public int getPasswordRequired()
	{
		return this.passwordRequired;
	}

	public int getPasswordEncrypt()
	{
		return this.passwordEncrypt;
	}

	public int getCheckDevice()
	{
		return this.checkDevice;
	}

	public int getCheckSubdevice()
	{
		return this.checkSubdevice;
	}

	public short getDirectionDevice()
	{
		return this.directionDevice;
	}

	public short getCombinationDevice()
	{
		return this.combinationDevice;
	}

	public int getAclRequiredDevice()
	{
		return this.aclRequiredDevice;
	}

	public short getAuditDeviceAccessPass()
	{
		return this.auditDeviceAccessPass;
	}

	public short getAuditDeviceAccessFail()
	{
		return this.auditDeviceAccessFail;
	}

	public short getAuditDeviceManagePass()
	{
		return this.auditDeviceManagePass;
	}

	public short getAuditDeviceManageFail()
	{
		return this.auditDeviceManageFail;
	}

	public int getCheckProcess()
	{
		return this.checkProcess;
	}

	public int getCheckSubprocess()
	{
		return this.checkSubprocess;
	}

	public short getDirectionProcess()
	{
		return this.directionProcess;
	}

	public short getCombinationProcess()
	{
		return this.combinationProcess;
	}

	public int getAclRequiredProcess()
	{
		return this.aclRequiredProcess;
	}

	public short getAuditProcessAccessPass()
	{
		return this.auditProcessAccessPass;
	}

	public short getAuditProcessAccessFail()
	{
		return this.auditProcessAccessFail;
	}

	public short getAuditProcessManagePass()
	{
		return this.auditProcessManagePass;
	}

	public short getAuditProcessManageFail()
	{
		return this.auditProcessManageFail;
	}

	public int getCheckVolume()
	{
		return this.checkVolume;
	}

	public int getCheckSubvolume()
	{
		return this.checkSubvolume;
	}

	public int getCheckDiskfile()
	{
		return this.checkDiskfile;
	}

	public short getDirectionDiskfile()
	{
		return this.directionDiskfile;
	}

	public short getCombinationDiskfile()
	{
		return this.combinationDiskfile;
	}

	public int getAclRequiredDiskfile()
	{
		return this.aclRequiredDiskfile;
	}

	public short getAuditDiskfileAccessPass()
	{
		return this.auditDiskfileAccessPass;
	}

	public short getAuditDiskfileAccessFail()
	{
		return this.auditDiskfileAccessFail;
	}

	public short getAuditDiskfileManagePass()
	{
		return this.auditDiskfileManagePass;
	}

	public short getAuditDiskfileManageFail()
	{
		return this.auditDiskfileManageFail;
	}

	public int getClearOnPurgeDiskfile()
	{
		return this.clearOnPurgeDiskfile;
	}

	public short getAuditSubjectAuthPass()
	{
		return this.auditSubjectAuthPass;
	}

	public short getAuditSubjectAuthFail()
	{
		return this.auditSubjectAuthFail;
	}

	public short getAuditSubjectManagePass()
	{
		return this.auditSubjectManagePass;
	}

	public short getAuditSubjectManageFail()
	{
		return this.auditSubjectManageFail;
	}

	public short getAuditObjectAccessPass()
	{
		return this.auditObjectAccessPass;
	}

	public short getAuditObjectAccessFail()
	{
		return this.auditObjectAccessFail;
	}

	public short getAuditObjectManagePass()
	{
		return this.auditObjectManagePass;
	}

	public short getAuditObjectManageFail()
	{
		return this.auditObjectManageFail;
	}

	/**
	 * Returns the instance's own array, not a copy, so a caller that writes into it changes what
	 * collectParameters and toString report, and a later read passes this same array to
	 * read_DDL_BUFFER again.
	 */
	public byte[] getCurrentAuditPool()
	{
		return this.currentAuditPool;
	}

	public byte[] getNextAuditPool()
	{
		return this.nextAuditPool;
	}

	public byte[] getCurrentAuditFile()
	{
		return this.currentAuditFile;
	}

	public int getWriteThroughCache()
	{
		return this.writeThroughCache;
	}

	public int getEofRefresh()
	{
		return this.eofRefresh;
	}

	public short getRecovery()
	{
		return this.recovery;
	}

	public short getPasswordExpiryGrace()
	{
		return this.passwordExpiryGrace;
	}

	/**
	 * Same sharing rule as the audit buffers: the 47-byte array itself is returned, not a copy.
	 */
	public byte[] getCiProg()
	{
		return this.ciProg;
	}

	public byte[] getCiLib()
	{
		return this.ciLib;
	}

	public byte[] getCiSwap()
	{
		return this.ciSwap;
	}

	public short getCiCPU()
	{
		return this.ciCPU;
	}

	public short getCiPri()
	{
		return this.ciPri;
	}

	public byte[] getCiParamText()
	{
		return this.ciParamText;
	}

	public int getCmon()
	{
		return this.cmon;
	}

	public int getCmonTimeout()
	{
		return this.cmonTimeout;
	}

	public short getCmonError()
	{
		return this.cmonError;
	}

	public int getBlindLogon()
	{
		return this.blindLogon;
	}

	public int getNameLogon()
	{
		return this.nameLogon;
	}

	public int getTermExclusiveAccess()
	{
		return this.termExclusiveAccess;
	}

	public int getWarnSystemLevel()
	{
		return this.warnSystemLevel;
	}

	public short getWarnFallbackSecurity()
	{
		return this.warnFallbackSecurity;
	}

	public int getAudClientGuardian()
	{
		return this.audClientGuardian;
	}

	public short getAllowDFPerst()
	{
		return this.allowDFPerst;
	}

	public int getWarnObjectLevel()
	{
		return this.warnObjectLevel;
	}

	public int getAllowNodeACL()
	{
		return this.allowNodeACL;
	}

	public short getCheckPatDiskfile()
	{
		return this.checkPatDiskfile;
	}

	public int getAudClientOSS()
	{
		return this.audClientOSS;
	}

	public short getPasswordAlgorithm()
	{
		return this.passwordAlgorithm;
	}

	public int getPasswordMaximumLength()
	{
		return this.passwordMaximumLength;
	}

	/**
	 * Boolean fields use the is prefix instead of get; isPasswordMinQualityRequired below follows
	 * the same pattern.
	 */
	public boolean isPasswordCompatibilityMode()
	{
		return this.passwordCompatibilityMode;
	}

	public int getPasswordUppercaseRequired()
	{
		return this.passwordUppercaseRequired;
	}

	public int getPasswordLowercaseRequired()
	{
		return this.passwordLowercaseRequired;
	}

	public int getPasswordNumericRequired()
	{
		return this.passwordNumericRequired;
	}

	public int getPasswordSpecialCharRequired()
	{
		return this.passwordSpecialCharRequired;
	}

	public int getPasswordSpacesAllowed()
	{
		return this.passwordSpacesAllowed;
	}

	public boolean isPasswordMinQualityRequired()
	{
		return this.passwordMinQualityRequired;
	}
	/**
	 * Builds one "name = value" line per field, in the same order as read and collectParameters,
	 * each line ending in a newline, including the last. Numbers print in decimal through
	 * Integer.toString or Short.toString, so an authMaxAttempts of 5 yields "authMaxAttempts =
	 * 5\n" and enum-valued shorts print as their raw number.
	 */
	public String toString()
	{
		// A local buffer that is never shared outside this method, so only the returned String
		// escapes.
		StringBuffer result = new StringBuffer();
		// The try exists only because new String(byte[], String) declares
		// UnsupportedEncodingException; US-ASCII is one of the charsets every Java platform must
		// support, so the catch body is unreachable in practice.
		try
		{
			result.append("authMaxAttempts = " + Integer.toString(this.authMaxAttempts) + "\n");
			result.append("authFailToVal = " + Integer.toString(this.authFailToVal) + "\n");
			result.append("authFailToUnits = " + Short.toString(this.authFailToUnits) + "\n");
			result.append("authFailFreeze = " + Integer.toString(this.authFailFreeze) + "\n");
			result.append("passwordHistory = " + Integer.toString(this.passwordHistory) + "\n");
			result.append("passwordMinimumLength = " + Integer.toString(this.passwordMinimumLength) + "\n");
			result.append("passwordMayChange = " + Integer.toString(this.passwordMayChange) + "\n");
			result.append("passwordRequired = " + Integer.toString(this.passwordRequired) + "\n");
			result.append("passwordEncrypt = " + Integer.toString(this.passwordEncrypt) + "\n");
			result.append("checkDevice = " + Integer.toString(this.checkDevice) + "\n");
			result.append("checkSubdevice = " + Integer.toString(this.checkSubdevice) + "\n");
			result.append("directionDevice = " + Short.toString(this.directionDevice) + "\n");
			result.append("combinationDevice = " + Short.toString(this.combinationDevice) + "\n");
			result.append("aclRequiredDevice = " + Integer.toString(this.aclRequiredDevice) + "\n");
			result.append("auditDeviceAccessPass = " + Short.toString(this.auditDeviceAccessPass) + "\n");
			result.append("auditDeviceAccessFail = " + Short.toString(this.auditDeviceAccessFail) + "\n");
			result.append("auditDeviceManagePass = " + Short.toString(this.auditDeviceManagePass) + "\n");
			result.append("auditDeviceManageFail = " + Short.toString(this.auditDeviceManageFail) + "\n");
			result.append("checkProcess = " + Integer.toString(this.checkProcess) + "\n");
			result.append("checkSubprocess = " + Integer.toString(this.checkSubprocess) + "\n");
			result.append("directionProcess = " + Short.toString(this.directionProcess) + "\n");
			result.append("combinationProcess = " + Short.toString(this.combinationProcess) + "\n");
			result.append("aclRequiredProcess = " + Integer.toString(this.aclRequiredProcess) + "\n");
			result.append("auditProcessAccessPass = " + Short.toString(this.auditProcessAccessPass) + "\n");
			result.append("auditProcessAccessFail = " + Short.toString(this.auditProcessAccessFail) + "\n");
			result.append("auditProcessManagePass = " + Short.toString(this.auditProcessManagePass) + "\n");
			result.append("auditProcessManageFail = " + Short.toString(this.auditProcessManageFail) + "\n");
			result.append("checkVolume = " + Integer.toString(this.checkVolume) + "\n");
			result.append("checkSubvolume = " + Integer.toString(this.checkSubvolume) + "\n");
			result.append("checkDiskfile = " + Integer.toString(this.checkDiskfile) + "\n");
			result.append("directionDiskfile = " + Short.toString(this.directionDiskfile) + "\n");
			result.append("combinationDiskfile = " + Short.toString(this.combinationDiskfile) + "\n");
			result.append("aclRequiredDiskfile = " + Integer.toString(this.aclRequiredDiskfile) + "\n");
			result.append("auditDiskfileAccessPass = " + Short.toString(this.auditDiskfileAccessPass) + "\n");
			result.append("auditDiskfileAccessFail = " + Short.toString(this.auditDiskfileAccessFail) + "\n");
			result.append("auditDiskfileManagePass = " + Short.toString(this.auditDiskfileManagePass) + "\n");
			result.append("auditDiskfileManageFail = " + Short.toString(this.auditDiskfileManageFail) + "\n");
			result.append("clearOnPurgeDiskfile = " + Integer.toString(this.clearOnPurgeDiskfile) + "\n");
			result.append("auditSubjectAuthPass = " + Short.toString(this.auditSubjectAuthPass) + "\n");
			result.append("auditSubjectAuthFail = " + Short.toString(this.auditSubjectAuthFail) + "\n");
			result.append("auditSubjectManagePass = " + Short.toString(this.auditSubjectManagePass) + "\n");
			result.append("auditSubjectManageFail = " + Short.toString(this.auditSubjectManageFail) + "\n");
			result.append("auditObjectAccessPass = " + Short.toString(this.auditObjectAccessPass) + "\n");
			result.append("auditObjectAccessFail = " + Short.toString(this.auditObjectAccessFail) + "\n");
			result.append("auditObjectManagePass = " + Short.toString(this.auditObjectManagePass) + "\n");
			result.append("auditObjectManageFail = " + Short.toString(this.auditObjectManageFail) + "\n");
			// Each buffer is decoded in full as US-ASCII: every byte becomes one character, bytes
			// above 127 become the replacement character, and zero bytes, including those of a
			// never-filled buffer, appear as NUL characters inside the line rather than ending it.
			// So currentAuditPool always yields 48 characters between "= " and the newline.
			result.append("currentAuditPool = " + new String(this.currentAuditPool, "US-ASCII") + "\n");
			result.append("nextAuditPool = " + new String(this.nextAuditPool, "US-ASCII") + "\n");
			result.append("currentAuditFile = " + new String(this.currentAuditFile, "US-ASCII") + "\n");
			result.append("writeThroughCache = " + Integer.toString(this.writeThroughCache) + "\n");
			result.append("eofRefresh = " + Integer.toString(this.eofRefresh) + "\n");
			result.append("recovery = " + Short.toString(this.recovery) + "\n");
			result.append("passwordExpiryGrace = " + Short.toString(this.passwordExpiryGrace) + "\n");
			result.append("ciProg = " + new String(this.ciProg, "US-ASCII") + "\n");
			result.append("ciLib = " + new String(this.ciLib, "US-ASCII") + "\n");
			result.append("ciSwap = " + new String(this.ciSwap, "US-ASCII") + "\n");
			result.append("ciCPU = " + Short.toString(this.ciCPU) + "\n");
			result.append("ciPri = " + Short.toString(this.ciPri) + "\n");
			result.append("ciParamText = " + new String(this.ciParamText, "US-ASCII") + "\n");
			result.append("cmon = " + Integer.toString(this.cmon) + "\n");
			result.append("cmonTimeout = " + Integer.toString(this.cmonTimeout) + "\n");
			result.append("cmonError = " + Short.toString(this.cmonError) + "\n");
			result.append("blindLogon = " + Integer.toString(this.blindLogon) + "\n");
			result.append("nameLogon = " + Integer.toString(this.nameLogon) + "\n");
			result.append("termExclusiveAccess = " + Integer.toString(this.termExclusiveAccess) + "\n");
			result.append("warnSystemLevel = " + Integer.toString(this.warnSystemLevel) + "\n");
			result.append("warnFallbackSecurity = " + Short.toString(this.warnFallbackSecurity) + "\n");
			result.append("audClientGuardian = " + Integer.toString(this.audClientGuardian) + "\n");
			result.append("allowDFPerst = " + Short.toString(this.allowDFPerst) + "\n");
			result.append("warnObjectLevel = " + Integer.toString(this.warnObjectLevel) + "\n");
			result.append("allowNodeACL = " + Integer.toString(this.allowNodeACL) + "\n");
			result.append("checkPatDiskfile = " + Short.toString(this.checkPatDiskfile) + "\n");
			result.append("audClientOSS = " + Integer.toString(this.audClientOSS) + "\n");
			result.append("passwordAlgorithm = " + Short.toString(this.passwordAlgorithm) + "\n");
			result.append("passwordMaximumLength = " + Integer.toString(this.passwordMaximumLength) + "\n");
			// String concatenation turns a boolean into true or false, so no conversion call is
			// needed for the two flag fields.
			result.append("passwordCompatibilityMode = " + this.passwordCompatibilityMode + "\n");
			result.append("passwordUppercaseRequired = " + Integer.toString(this.passwordUppercaseRequired) + "\n");
			result.append("passwordLowercaseRequired = " + Integer.toString(this.passwordLowercaseRequired) + "\n");
			result.append("passwordNumericRequired = " + Integer.toString(this.passwordNumericRequired) + "\n");
			result.append("passwordSpecialCharRequired = " + Integer.toString(this.passwordSpecialCharRequired) + "\n"); 
			result.append("passwordSpacesAllowed = " + Integer.toString(this.passwordSpacesAllowed) + "\n"); 
			result.append("passwordMinQualityRequired = " + this.passwordMinQualityRequired + "\n");
		}
		catch (UnsupportedEncodingException e)
		{
			//Won't happen
		}
		// Returned on every path; because the catch body is empty, an exception would return only
		// the lines appended before it.
		return result.toString();
	}

}
