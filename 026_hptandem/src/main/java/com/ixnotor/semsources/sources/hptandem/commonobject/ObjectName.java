/*
 * Decodes a name field whose layout is picked by a type set beforehand through setType, inside a
 * region of fixed total length. For record versions above 6, read first takes two length records
 * and a 16-byte reserved block. It then reads one of four layouts: guardian-user, remote-password,
 * group or plain object name. After that it reads the variable-length subject program name and
 * skips whatever bytes of the region are still unread. collectParameters and toString branch on
 * the same type and version, so they report only the fields the matching read filled.
 */
package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class ObjectName extends HPTandemElement {
	/**
	 * read, collectParameters and toString compare the type against these values to choose a
	 * layout, and any value not listed falls to the generic object-name branch.
	 */
	private final short NAME_TYPE_ZSFG_VAL_OBJ_BASE_USER = -1;
	private final short NAME_TYPE_ZSFG_VAL_OBJ_GUARDIAN_USER = 210;
	private final short NAME_TYPE_ZSFG_VAL_OBJ_USER_RECORD = 215;
	private final short NAME_TYPE_ZSFG_VAL_OBJ_USER_REMPASS = 230;
	private final short NAME_TYPE_ZSFG_VAL_OBJ_GROUP = 235;
	/**
	 * Total byte span of the name region. read counts down from it and skips the remainder, so the
	 * cursor ends just past the region whichever layout was read.
	 */
	private final int VAL_LEN_OBJECTNAME = 3698;

	/**
	 * Stays -1 unless setType is called, which sends read, collectParameters and toString into the
	 * generic objectName branch.
	 */
	private short type = NAME_TYPE_ZSFG_VAL_OBJ_BASE_USER;
	private byte[] objectName = null;

	private int systemNumber;
	private byte[] systemName;
	private AudUserNumber userNumber;
	private byte[] userName;
	private byte[] aliasName;

	private int groupId;
	private byte[] groupName;
	private byte[] subjectProgName = null;
	private byte[] reserved = null;

	public ObjectName() {
		super();
		this.systemName = new byte[8];
		this.userNumber = new AudUserNumber();
		this.userName = new byte[18];
		this.aliasName = new byte[32];
		this.groupName = new byte[8];
	}

	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		// Stored so that collectParameters and toString, which take no version argument, can later
		// tell which fields read filled.
		this.setCurrentRecordVersion(recordVersion);

		int nSkip = VAL_LEN_OBJECTNAME;
		AudVarsRec objectNameVarRec = new AudVarsRec();
		AudVarsRec subjectProgNameVarRec = new AudVarsRec();

		// From version 7 on, the two AudVarsRec length records and the reserved block come first.
		// They take 24 bytes in all, leaving 3674 in nSkip.
		if (this.getCurrentRecordVersion() > 6) {
			// read objectName variable length array
			this.read_DDL_ELEMENT(stm, objectNameVarRec, recordVersion);
			nSkip -= 4;

			// read subjectProgName variable length array
			this.read_DDL_ELEMENT(stm, subjectProgNameVarRec, recordVersion);
			nSkip -= 4;

			// read fixed-size reserved buffer
			this.reserved = new byte[16];
			this.read_DDL_BUFFER(stm, this.reserved);
			nSkip -= 16;
		}

		if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_GUARDIAN_USER || this.type == NAME_TYPE_ZSFG_VAL_OBJ_USER_RECORD) {
			// read guard user
			GuardUser guardUser = new GuardUser();
			// Decoded with a fixed record version of 4, not the caller's. The user number, user
			// name and alias are counted as 8, 18 and 32 bytes of the region.
			this.read_DDL_ELEMENT(stm, guardUser, (short)4);
			this.userNumber = guardUser.getUserNumber();
			nSkip -= 8;
			this.userName = guardUser.getUserName();
			nSkip -= 18;
			this.aliasName = guardUser.getAliasName();
			nSkip -= 32;
		} else if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_USER_REMPASS) {
			// read userRemPassword
			UserRemPassword userRemPassword = new UserRemPassword();
			this.read_DDL_ELEMENT(stm, userRemPassword, recordVersion);
			// The nested values are taken over into this object's own fields, so the getters and
			// reporters read them the same way whichever layout filled them. This branch counts 70
			// bytes in all.
			this.systemNumber = userRemPassword.getSystemNumber();
			nSkip -= 4;
			this.systemName = userRemPassword.getSystemName();
			nSkip -= 8;
			this.userNumber = userRemPassword.getUserNumber();
			nSkip -= 8;
			this.userName = userRemPassword.getUserName();
			nSkip -= 18;
			this.aliasName = userRemPassword.getAliasName();
			nSkip -= 32;
		} else if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_GROUP) {
			// read group object
			GroupObject groupObject = new GroupObject();
			this.read_DDL_ELEMENT(stm, groupObject, recordVersion);
			this.groupId = groupObject.getGroupId();
			nSkip -= 4;
			this.groupName = groupObject.getGroupName();
			nSkip -= 8;
		} else {
			// read objectName
			if(this.getCurrentRecordVersion() > 6) {
		      	// The length from objectNameVarRec may not exceed the bytes still left. For
		      	// example, version 7 with length 100 reads 100 bytes and leaves 3574, while a
		      	// length of 4000 makes checkedLength throw.
		      	int objectNameLength = checkedLength(objectNameVarRec.getLength(), nSkip);
		      	this.objectName = new byte[objectNameLength];
		      	this.read_DDL_BUFFER(stm, this.objectName);
		      	nSkip -= objectNameLength;
			} else {
		      	// Older records hold a fixed-width name that fills the whole region, so nothing is
		      	// left to skip.
		      	this.objectName = new byte[VAL_LEN_OBJECTNAME];
		      	this.read_DDL_BUFFER(stm, this.objectName);
		      	nSkip = 0;
			}
		}

		if (this.getCurrentRecordVersion() > 6) {
			// read subjectProgName
			int subjectProgNameLength = checkedLength(subjectProgNameVarRec.getLength(), nSkip);
			this.subjectProgName = new byte[subjectProgNameLength];
			this.read_DDL_BUFFER(stm, this.subjectProgName);
			nSkip -= subjectProgNameLength;
		}

		// Moves the cursor over the unread tail of the region, so the next field is read from
		// where the region ends.
		stm.skip(nSkip);
	}

	/**
	 * Rejects a negative length, or one larger than the unread part of the region, before it is
	 * used to size an array.
	 */
	private static int checkedLength(int length, int available) {
		if (length < 0 || length > available) {
			throw new IllegalArgumentException("Invalid variable length " + length + " (available " + available + ")");
		}
		return length;
	}

  @Override
  public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
  {
    parameters.addEnum("type", this.type);

		if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_GUARDIAN_USER || this.type == NAME_TYPE_ZSFG_VAL_OBJ_USER_RECORD) {
			parameters.addChildElement("userNumber", this.userNumber);
			parameters.addStringBuffer("userName", this.userName);
			parameters.addStringBuffer("aliasName", this.aliasName);
		} else if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_USER_REMPASS) {
			parameters.addInteger("systemNumber", this.systemNumber);
			parameters.addStringBuffer("systemName", this.systemName);
			parameters.addChildElement("userNumber", this.userNumber);
			parameters.addStringBuffer("userName", this.userName);
			parameters.addStringBuffer("aliasName", this.aliasName);
		} else if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_GROUP) {
			parameters.addInteger("groupId", this.groupId);
			parameters.addStringBuffer("groupName", this.groupName);
		} else {
			// reserved and subjectProgName are set only when a version above 6 was read. For older
			// records they stay null and are left out.
			if (this.getCurrentRecordVersion() > 6)
				parameters.addString("reserved", stringifyByteBuffer(this.reserved));
			parameters.addStringBuffer("objectName", this.objectName);
			if (this.getCurrentRecordVersion() > 6)
				parameters.addStringBuffer("subjectProgName", this.subjectProgName);
		}
  }

	public short getType() {
		return this.type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public byte[] getObjectName() {
		return this.objectName;
	}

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

	public int getGroupId() {
		return this.groupId;
	}

	public byte[] getGroupName() {
		return this.groupName;
	}

	public byte[] getSubjectProgName() {
		return this.subjectProgName;
	}

	public byte[] getReserved() {
		return this.reserved;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		try {
			if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_GUARDIAN_USER || this.type == NAME_TYPE_ZSFG_VAL_OBJ_USER_RECORD) {
				result.append("userNumber = " + this.userNumber + "\n");
				result.append("userName = " + new String(this.userName, "US-ASCII") + "\n");
				result.append("aliasName = " + new String(this.aliasName, "US-ASCII") + "\n");
			} else if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_USER_REMPASS) {
				result.append("systemNumber = " + Integer.toString(this.systemNumber) + "\n");
				result.append("systemName = " + new String(this.systemName, "US-ASCII") + "\n");
				result.append("userNumber = " + this.userNumber + "\n");
				result.append("userName = " + new String(this.userName, "US-ASCII") + "\n");
				result.append("aliasName = " + new String(this.aliasName, "US-ASCII") + "\n");
			} else if (this.type == NAME_TYPE_ZSFG_VAL_OBJ_GROUP) {
				result.append("groupId = " + Integer.toString(this.groupId) + "\n");
				result.append("groupName = " + new String(this.groupName, "US-ASCII") + "\n");
			} else {
				// Only the generic branch has an objectName array, and it is null for every other
				// type.
				result.append("objectName = " + new String(this.objectName, "US-ASCII") + "\n");
				if (this.getCurrentRecordVersion() > 6)
					result.append("subjectProgName = " + new String(this.subjectProgName, "US-ASCII") + "\n");
			}
		} catch (UnsupportedEncodingException e) {
			// shouldn't happen
		}
		return result.toString();
	}
}
