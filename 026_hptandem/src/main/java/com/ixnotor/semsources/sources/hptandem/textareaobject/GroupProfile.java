/*
 * Holds one group text area object decoded from a DataStreamCursor, then passes its fields to an
 * IParameterMap or renders them as text. read must run first: it fills every field in a fixed
 * order through the inherited read_DDL_* helpers, and it consumes all 32 add-member slots and all
 * 32 del-member slots whatever the counts say. collectParameters and toString then walk the same
 * fields in the same order. They emit only the first min(count, array length) member names.
 * getType reports ZSFG_VAL_TEXT_GROUP, which is 617.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.commonobject.AudUserNumber;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class GroupProfile extends HPTandemElement 
implements ITextAreaObject {

	/**
	 * Slot count for addMember; the read loop runs over this value rather than addMember.length,
	 * so the two must stay equal.
	 */
	private static short ADD_MEMBER_SIZE = 32; 
	
	/**
	 * Same role for delMember and its read loop.
	 */
	private static short DEL_MEMBER_SIZE = 32;

	private short ownerTypeId;

	/**
	 * read passes this instance to read_DDL_ELEMENT and never reassigns it, so it must exist
	 * before read runs.
	 */
	private AudUserNumber ownerUserNumber = new AudUserNumber();

	/**
	 * read hands this array to read_DDL_BUFFER with no separate length, so its size of 18 is the
	 * only size that call receives; description works the same way with 256.
	 */
	private byte[] ownerUserName = new byte[18];

	private boolean autoDelete;

	private byte[] description = new byte[256]; 

	/**
	 * Count as taken from the stream; read does not check it against addMember, so
	 * collectParameters and toString clamp it themselves.
	 */
	private short addMemberCount;

	/**
	 * Holds 32 slots of 32 bytes each, and read fills every one of them regardless of
	 * addMemberCount.
	 */
	private byte[][] addMember = new byte[ADD_MEMBER_SIZE][32];

	private short delMemberCount;

	private byte[][] delMember = new byte[DEL_MEMBER_SIZE][32];

	@Override
	public int getType() {
		return ITextAreaObject.ZSFG_VAL_TEXT_GROUP;
	}

	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		ownerTypeId = read_DDL_ENUM(stm);
		// This is the only call that receives recordVersion, and it passes the value on to the
		// nested user number element.
		read_DDL_ELEMENT(stm, ownerUserNumber, recordVersion);
		read_DDL_BUFFER(stm, ownerUserName);
		autoDelete = read_DDL_BOOLEAN(stm);

		read_DDL_BUFFER(stm, description);

		addMemberCount = read_DDL_INT(stm);
		// All ADD_MEMBER_SIZE slots are consumed even when addMemberCount is smaller, so the
		// cursor reaches delMemberCount at a fixed position.
		for (int i=0; i<ADD_MEMBER_SIZE; i++) {
			read_DDL_BUFFER(stm, addMember[i]);
		}

		delMemberCount = read_DDL_INT(stm);

		for (int i=0; i<DEL_MEMBER_SIZE; i++) {
			read_DDL_BUFFER(stm, delMember[i]);
		}
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addEnum("ownerTypeId", ownerTypeId);
		parameters.addChildElement("ownerUserNumber", ownerUserNumber);
		parameters.addStringBuffer("ownerUserName", ownerUserName);
		parameters.addBoolean("autoDelete", autoDelete);
		parameters.addStringBuffer("description", description);

		parameters.addInteger("addMemberCount", addMemberCount);
		// Emits addMember0, addMember1 and so on, up to the smaller of the count and the array
		// length; for example, a count of 40 yields 32 entries, and a count of 0 or below yields
		// none.
		for (int i = 0; i < addMemberCount && i < addMember.length; i++) {
			parameters.addStringBuffer("addMember"+Integer.toString(i), addMember[i]);
		}

		parameters.addInteger("delMemberCount", delMemberCount);
		for (int i = 0; i < delMemberCount && i < delMember.length; i++) {
			parameters.addStringBuffer("delMember"+Integer.toString(i), delMember[i]);
		}
	}

	/**
	 * @return the ownerTypeId
	 */
	public short getOwnerTypeId() {
		return ownerTypeId;
	}

	/**
	 * @param ownerTypeId the ownerTypeId to set
	 */
	public void setOwnerTypeId(short ownerTypeId) {
		this.ownerTypeId = ownerTypeId;
	}

	/**
	 * @return the ownerUserNumber
	 */
	public AudUserNumber getOwnerUserNumber() {
		return ownerUserNumber;
	}

	/**
	 * @param ownerUserNumber the ownerUserNumber to set
	 */
	public void setOwnerUserNumber(AudUserNumber ownerUserNumber) {
		this.ownerUserNumber = ownerUserNumber;
	}

	/**
	 * @return the ownerUserName
	 */
	public byte[] getOwnerUserName() {
		return ownerUserName;
	}

	/**
	 * @param ownerUserName the ownerUserName to set
	 */
	public void setOwnerUserName(byte[] ownerUserName) {
		this.ownerUserName = ownerUserName;
	}

	/**
	 * @return the autoDelete
	 */
	public boolean isAutoDelete() {
		return autoDelete;
	}

	/**
	 * @param autoDelete the autoDelete to set
	 */
	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	/**
	 * @return the description
	 */
	public byte[] getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(byte[] description) {
		this.description = description;
	}

	/**
	 * @return the addMemberCount
	 */
	public short getAddMemberCount() {
		return addMemberCount;
	}

	/**
	 * @param addMemberCount the addMemberCount to set
	 */
	public void setAddMemberCount(short addMemberCount) {
		this.addMemberCount = addMemberCount;
	}

	/**
	 * @return the addMember
	 */
	public byte[][] getAddMember() {
		// Getters return the live arrays, so changes a caller makes alter what collectParameters
		// and toString emit later.
		return addMember;
	}

	/**
	 * @param addMember the addMember to set
	 */
	public void setAddMember(byte[][] addMember) {
		this.addMember = addMember;
	}

	/**
	 * @return the delMemberCount
	 */
	public short getDelMemberCount() {
		return delMemberCount;
	}

	/**
	 * @param delMemberCount the delMemberCount to set
	 */
	public void setDelMemberCount(short delMemberCount) {
		this.delMemberCount = delMemberCount;
	}

	/**
	 * @return the delMember
	 */
	public byte[][] getDelMember() {
		return delMember;
	}

	/**
	 * @param delMember the delMember to set
	 */
	public void setDelMember(byte[][] delMember) {
		this.delMember = delMember;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		// US-ASCII is a charset every Java platform supports, so the empty catch is not expected
		// to run; if it did, the text built so far would be returned.
		try {
			result.append("ownerTypeId = " + Short.toString(ownerTypeId) + "\n");
			result.append("ownerUserNumber = " + ownerUserNumber + "\n");
			// Each byte buffer is decoded in full, including any padding bytes after the name.
			result.append("ownerUserName = " + new String(ownerUserName, "US-ASCII") + "\n");
			result.append("autoDelete = " + autoDelete + "\n");
			result.append("description = " + new String(description, "US-ASCII") + "\n");
			
			result.append("addMemberCount = " + Short.toString(addMemberCount) + "\n");
			for (int i = 0; i < addMemberCount && i < addMember.length; i++) {
				result.append("addMember[" + Integer.toString(i) + "] = " + new String(addMember[i], "US-ASCII") + "\n");
			}
			
			result.append("delMemberCount = " + Short.toString(delMemberCount) + "\n");
			for (int i = 0; i < delMemberCount && i < delMember.length; i++) {
				result.append("delMember[" + Integer.toString(i) + "] = " + new String(delMember[i], "US-ASCII") + "\n");
			}
		}
		catch (UnsupportedEncodingException e) {}
				
		return result.toString();
	}

}
