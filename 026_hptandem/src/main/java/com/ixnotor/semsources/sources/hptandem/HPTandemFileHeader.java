/*
 * Parses the fixed-layout audit file header from a DataStreamCursor into fields, then reports them
 * through collectParameters, the getters and toString. read must run first: before it, the other
 * methods see zeros and zero-filled arrays. read and collectParameters walk the fields in the same
 * order. A field added to the layout therefore has to be added in its place in both, and in
 * toString.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class HPTandemFileHeader extends HPTandemElement {

	private short recordType;
	private int recordLength;
	private short recordVersion;
	private long timestamp;
	/**
	 * Each array's length fixes how many bytes read_DDL_BUFFER takes for that field, so these
	 * sizes are part of the layout: changing one shifts every field read after it.
	 */
	private byte[] creationProgram = new byte[48];
	private int osVersion;
	private int safeGuardVersion;
	private int auditingSystemNumber;
	private byte[] auditingSystemName = new byte[8];
	/**
	 * Read with read_DDL_TIMESTAMP and reported with addTimestamp, but toString prints it as a raw
	 * long instead of a formatted date.
	 */
	private long timezoneOffset;
	private byte[] auditFilename = new byte[48];
	private byte [] auditFilenamePredecessor = new byte[48];
	private byte[] auditFilenameSuccessor = new byte[48];
	private long timestampClosed;
	private int compressionId;
	private byte[] versionBanner = new byte[50];

	@Override
	public void read(DataStreamCursor stm, short zeroRecordVersion) throws Exception {

		// Fields are consumed strictly in stream order, so moving any of these calls misreads
		// every later field.
		recordType = read_DDL_ENUM(stm);
		recordLength = read_DDL_UINT(stm);
		recordVersion = read_DDL_ENUM(stm);
		timestamp = read_DDL_TIMESTAMP(stm);
		read_DDL_BUFFER(stm,creationProgram);
		osVersion = read_DDL_UINT(stm);
		safeGuardVersion = read_DDL_UINT(stm);
		auditingSystemNumber = read_DDL_INT2(stm);
		read_DDL_BUFFER(stm,auditingSystemName);
		timezoneOffset = read_DDL_TIMESTAMP(stm);
		read_DDL_BUFFER(stm,auditFilename);
		read_DDL_BUFFER(stm,auditFilenamePredecessor);
		read_DDL_BUFFER(stm,auditFilenameSuccessor);
		timestampClosed = read_DDL_TIMESTAMP(stm);
		compressionId = read_DDL_UINT(stm);
		// After the banner, the padding size comes from the recordVersion just read from this
		// header, not from the zeroRecordVersion argument: version 6 skips 1 byte and any other
		// version skips 2.
		read_DDL_BUFFER(stm,versionBanner);

		//trailing padding: 1 byte in record version 6, 2 bytes otherwise
		if(recordVersion == 6) {
			//skip 1 byte
			stm.skip(1);
		}else {
			//skip 2 bytes
			stm.skip(2);
		}		
	}
	
	/**
	 * Reports the fields in the same order read stored them. With a TranslatedParameterMap,
	 * recordType is turned into text and can throw NoTranslationAvailableException. recordVersion
	 * has no table there, so it goes to the base addEnum.
	 */
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		parameters.addEnum("recordType", recordType);
		parameters.addInteger("recordLength", recordLength);
		parameters.addEnum("recordVersion", recordVersion);
		parameters.addTimestamp("timestamp", timestamp);
		parameters.addStringBuffer("creationProgram", creationProgram);
		parameters.addInteger("osVersion", osVersion);
		parameters.addInteger("safeGuardVersion", safeGuardVersion);
		parameters.addInteger("auditingSystemNumber", auditingSystemNumber);
		parameters.addStringBuffer("auditingSystemName", auditingSystemName);
		parameters.addTimestamp("timezoneOffset", timezoneOffset);
		parameters.addStringBuffer("auditFilename", auditFilename);
		parameters.addStringBuffer("auditFilenamePredecessor", auditFilenamePredecessor);
		parameters.addStringBuffer("auditFilenameSuccessor", auditFilenameSuccessor);
		parameters.addTimestamp("timestampClosed", timestampClosed);
		parameters.addInteger("compressionId", compressionId);
		parameters.addStringBuffer("versionBanner", versionBanner);

	}

	public short getRecordType() {
		return recordType;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public short getRecordVersion() {
		return recordVersion;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the field's own array, so writing into it changes this header's state; the other
	 * array getters behave the same way.
	 */
	public byte[] getCreationProgram() {
		return creationProgram;
	}

	public int getOsVersion() {
		return osVersion;
	}

	public int getSafeGuardVersion() {
		return safeGuardVersion;
	}

	public int getAuditingSystemNumber() {
		return auditingSystemNumber;
	}

	public byte[] getAuditingSystemName() {
		return auditingSystemName;
	}

	public long getTimezoneOffset() {
		return timezoneOffset;
	}

	public byte[] getAuditFilename() {
		return auditFilename;
	}

	public byte[] getAuditFilenamePredecessor() {
		return auditFilenamePredecessor;
	}

	public byte[] getAuditFilenameSuccessor() {
		return auditFilenameSuccessor;
	}

	public long getTimestampClosed() {
		return timestampClosed;
	}

	public int getCompressionId() {
		return compressionId;
	}

	public byte[] getVersionBanner() {
		return versionBanner;
	}

	@Override
	public String toString() {

		// Every byte of each buffer is decoded as US-ASCII. HPTandemUtil.DDL_BUFFER_toString
		// differs: it stops at the first byte outside 32..168 and trims.
		StringBuffer result = new StringBuffer();

		// US-ASCII is a charset every Java platform must support, so the empty catch is not
		// reached in practice.
		try {
			result.append("recordType = "+Short.toString(recordType)+"\n");
			result.append("recordLength = "+Integer.toString(recordLength)+"\n");
			result.append("recordVersion = "+Short.toString(recordVersion)+"\n");
			result.append("timestamp = "+
					DDL_TIMESTAMP_toString(timestamp)+"\n");
			result.append("creationProgram = "+
					new String(creationProgram,"US-ASCII")+"\n");
			result.append("osVersion = "+Integer.toString(osVersion)+"\n");
			result.append("safeGuardVersion = "+
					Integer.toString(safeGuardVersion)+"\n");
			result.append("auditingSystemNumber = "+Integer.toString(auditingSystemNumber)+"\n");
			result.append("auditingSystemName = "+
					new String(auditingSystemName,"US-ASCII")+"\n");
			result.append("timezoneOffset = "+Long.toString(timezoneOffset)+"\n");
			result.append("auditFilename = "+
					new String(auditFilename,"US-ASCII")+"\n");
			result.append("auditFilenamePredecessor = "+
					new String(auditFilenamePredecessor,"US-ASCII")+"\n");
			result.append("auditFilenameSuccessor = "+
					new String(auditFilenameSuccessor,"US-ASCII")+"\n");
			result.append("timestampClosed = "+
					DDL_TIMESTAMP_toString(timestampClosed)+"\n");
			result.append("compressionId = "+Integer.toString(compressionId)+"\n");
			result.append("versionBanner = "+
				new String(versionBanner,"US-ASCII")+"\n");
		}catch(UnsupportedEncodingException ueee) {}
		
		return result.toString();
	}	
}
