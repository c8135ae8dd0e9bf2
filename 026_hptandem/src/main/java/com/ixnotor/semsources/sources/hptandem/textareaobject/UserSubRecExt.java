/*
 * Decodes one extended user record from a DataStreamCursor and exposes it through getters, named
 * parameters and a text dump. read must run first and fills the fields in stream order: primary
 * group, group count, 32 fixed group slots, initial program type, length and 256-byte buffer,
 * directory length and 256-byte buffer, then an owner count followed by that many AudOwnerList
 * child elements. collectParameters walks the same fields in the same order into an IParameterMap,
 * and toString renders them as name = value lines.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.commonobject.AudOwnerList;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UserSubRecExt extends HPTandemElement implements ITextAreaObject {

	private int primaryGroup;
	private short groupCount;
	private int[] groupList;
	private short initialProgType;
	private short initialProgLen;
	/**
	 * Fixed 256-byte buffer allocated up front; initialProgLen is kept as a separate value and
	 * does not change its size, and the same holds for initialDirectory and initialDirLen.
	 */
	private byte[] initialProgram = new byte[256];
	private short initialDirLen;
	private byte[] initialDirectory = new byte[256];
	private short numOwnEntries;
	private List<AudOwnerList> ownerList = new ArrayList<AudOwnerList>();

	@Override
	public int getType() {
		return 618;
	}

	@Override
	public void read(DataStreamCursor stm, short recordVersion)
			throws Exception {
		// Field order here matches the stream layout, so moving any read shifts every later field.
		primaryGroup = read_DDL_INT2(stm);
		groupCount = read_DDL_INT(stm);
		// the record always holds 32 group slots
		groupList = new int[Math.max(0, Math.min(groupCount, 32))];
		// All 32 slots are always read, and those past groupList.length are discarded, so the
		// cursor lands on initialProgType whatever groupCount says.
		for (int i = 0; i < 32; ++i) {
			if (i < groupList.length) {
				groupList[i] = read_DDL_INT2(stm);
			} else {
				read_DDL_INT2(stm); // skip unused group slot
			}
		}
		initialProgType = read_DDL_INT(stm);
		initialProgLen = read_DDL_INT(stm);
		read_DDL_BUFFER(stm, initialProgram);
		initialDirLen = read_DDL_INT(stm);
		read_DDL_BUFFER(stm, initialDirectory);
		numOwnEntries = read_DDL_INT(stm);
		// A zero or negative count reads no owner entries; each entry is a child element parsed
		// with the same recordVersion.
		for (int i = 0; i < numOwnEntries; ++i) {
			AudOwnerList l = new AudOwnerList();
			this.read_DDL_ELEMENT(stm, l, recordVersion);
			// Appends to the list created at construction, so one read on a fresh object leaves
			// exactly numOwnEntries items when the count is non-negative.
			this.ownerList.add(l);
		}
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		// Needs read to have run first, since groupList is only created there.
		parameters.addInteger("primaryGroup", primaryGroup);
		parameters.addShort("groupCount", groupCount);
		// Emits only the stored entries, named groupList0, groupList1 and so on, while groupCount
		// goes out unclamped, so a count of 40 yields 32 entries.
		for (int i = 0; i < groupList.length; ++i) {
			parameters.addInteger(
					"groupList" + Integer.toString(i), groupList[i]);
		}
		parameters.addShort("initialProgType", initialProgType);
		parameters.addShort("initialProgLen", initialProgLen);
		// The whole 256-byte buffer is passed, with its length field reported separately beside
		// it.
		parameters.addStringBuffer("initialProgram", initialProgram);
		parameters.addShort("initialDirLen", initialDirLen);
		parameters.addStringBuffer("initialDirectory", initialDirectory);
		parameters.addShort("numOwnEntries", numOwnEntries);
		// Relies on ownerList holding at least numOwnEntries items, as a single read leaves it.
		for (int i = 0; i < numOwnEntries; ++i) {
			parameters.addChildElement(
					"ownerList" + Integer.toString(i), ownerList.get(i));
		}
	}

	/**
	 * @return the primaryGroup
	 */
	public int getPrimaryGroup() {
		return primaryGroup;
	}

	/**
	 * @return the groupCount
	 */
	public short getGroupCount() {
		return groupCount;
	}

	/**
	 * @return the groupList
	 */
	public int[] getGroupList() {
		return groupList;
	}

	/**
	 * @return the initialProgType
	 */
	public short getInitialProgType() {
		return initialProgType;
	}

	/**
	 * @return the initialProgLen
	 */
	public short getInitialProgLen() {
		return initialProgLen;
	}

	/**
	 * @return the initialProgram
	 */
	public byte[] getInitialProgram() {
		return initialProgram;
	}

	/**
	 * @return the initialDirLen
	 */
	public short getInitialDirLen() {
		return initialDirLen;
	}

	/**
	 * @return the initialDirectory
	 */
	public byte[] getInitialDirectory() {
		return initialDirectory;
	}

	/**
	 * @return the numOwnEntries
	 */
	public short getNumOwnEntries() {
		return numOwnEntries;
	}

	/**
	 * @return the ownerList
	 */
	public List<AudOwnerList> getOwnerList() {
		return ownerList;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		try {
			result.append("primaryGroup = "
					+ Integer.toString(this.primaryGroup) + "\n");
			result.append("groupCount = "
					+ Short.toString(this.groupCount) + "\n");
			result.append("groupList = ");
			for (int i = 0; i < groupList.length; ++i) {
				// Each value is followed by a comma and space, the last one included.
				result.append(Integer.toString(this.groupList[i]) + ", ");
			}
			result.append("\n");
			result.append("initialProgType = "
					+ Short.toString(this.initialProgType) + "\n");
			result.append("initialProgLen = "
					+ Short.toString(this.initialProgLen) + "\n");
			// Decodes the full buffer, so bytes past initialProgLen appear in the output too.
			result.append("initialProgram = "
					+ new String(this.initialProgram, "US-ASCII") + "\n");
			result.append("initialDirLen = "
					+ Short.toString(this.initialDirLen) + "\n");
			result.append("initialDirectory = "
					+ new String(this.initialDirectory, "US-ASCII") + "\n");
			result.append("numOwnEntries = "
					+ Short.toString(this.numOwnEntries) + "\n");
			for (AudOwnerList entry : ownerList) {
				result.append("AudOwnerList = "
						+ entry + "\n");
			}
		} catch (UnsupportedEncodingException ignore) {
			// ignore as ASCII should not be a problem anyway
		}
		return result.toString();
	}
}
