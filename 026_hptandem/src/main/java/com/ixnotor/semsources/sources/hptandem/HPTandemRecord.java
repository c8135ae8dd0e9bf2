/*
 * Decodes one audit record from a DataStreamCursor. Every record has a common prefix: type,
 * length, audit number, two timestamps and veracity. The record type then selects either the
 * primary body or the secondary body with its text area object. read notes the cursor's byte
 * totals before and after the record and fences the stream to the record's declared size before
 * reading the body. collectParameters and toString repeat read's primary/secondary test, so they
 * report only fields that were filled. Equality and hashing use just the record type and the audit
 * number.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.commonobject.AuditNumber;
import com.ixnotor.semsources.sources.hptandem.commonobject.GuardSubject;
import com.ixnotor.semsources.sources.hptandem.commonobject.ObjectDesc;
import com.ixnotor.semsources.sources.hptandem.exception.NoRecordAvailableException;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.hptandem.textareaobject.ITextAreaObject;
import com.ixnotor.semsources.sources.hptandem.textareaobject.TextAreaFactory;
import com.ixnotor.semsources.sources.hptandem.textareaobject.TextAreaObjectTypeNotSupportedException;

import java.io.IOException;

public class HPTandemRecord extends HPTandemElement {
	
	//non-data fields
	private long cursorOffsetStart = 0L;
	/**
	 * Holds the cursor's byte total when read finishes, or at the point read gave up with
	 * NoRecordAvailableException.
	 */
	private long cursorOffsetEnd = 0L;
	
	private short recordType;
	private int recordLength;
	/**
	 * Nested elements are created here and filled in place by read_DDL_ELEMENT, so these fields
	 * are non-null even before read.
	 */
	private AuditNumber auditNumber = new AuditNumber();
	private long timeReported;
	private long timeReceived;
	private short veracity;
	
	//---- primary record data --//
	private int groupCount;
	private short operation;
	private short outcome;
	private AuditNumber masterAuditNumber = new AuditNumber();
	private GuardSubject subject = new GuardSubject();
	private GuardSubject auditCreator = new GuardSubject();
	private ObjectDesc objectType = new ObjectDesc();
	//--------------------------------/
	
	//---- secondary record data ----//
	private int sequenceCount;
	private short textAreaType;
	/**
	 * Stays null on a primary record, or when the factory rejects the text area type.
	 */
	private ITextAreaObject textAreaObject;
	//--------------------------------/
	
	
	
	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		
		cursorOffsetStart = stm.getBytesReadTotal(); //set the begin offset 

		recordType = read_DDL_ENUM(stm);
		
		//validate the record type
		if(!validateRecordType(recordType)) {			
			// When the first type is not one of the eight known codes, the next enum in the stream
			// is taken as the record type. If the stream ends on that second read, the end offset
			// is recorded and NoRecordAvailableException signals that no record follows.
			try {
			    recordType = read_DDL_ENUM(stm);
			}catch(IOException eof) {
				//catch this exception and throw another one, but set the end offset first
				cursorOffsetEnd = stm.getBytesReadTotal(); //set the end offset
				throw new NoRecordAvailableException();	
			}
		}
		
		// recordLength is taken to include 4 bytes already consumed, so only the rest is fenced;
		// e.g. a recordLength of 120 leaves a fence of 116 for the remaining fields.
		recordLength = read_DDL_UINT(stm);
		
		//# of unread bytes left in this record
		int bytesLeftToRead = recordLength-4; 
		
		//tell which is the limit of the data to read next
		stm.resetReadFence(bytesLeftToRead);

		// The common prefix is read for both record kinds, and recordVersion is passed on to each
		// nested element's read.
		read_DDL_ELEMENT(stm,auditNumber,recordVersion);
		timeReported = read_DDL_TIMESTAMP(stm);
		timeReceived = read_DDL_TIMESTAMP(stm);
		veracity = read_DDL_ENUM(stm);		
		
		//check if primary or the secondary
		if(recordType == IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_PRIMARY) {
		
			// Only code 51 (primary) reaches this branch; the seven other valid codes, including
			// the header code 50, are decoded as secondary records.
			groupCount = read_DDL_UINT(stm);
			operation = read_DDL_ENUM(stm);
			outcome = read_DDL_ENUM(stm);
			read_DDL_ELEMENT(stm,masterAuditNumber,recordVersion);
			read_DDL_ELEMENT(stm,subject,recordVersion);
			read_DDL_ELEMENT(stm,auditCreator,recordVersion);
			read_DDL_ELEMENT(stm,objectType,recordVersion);
			
		}else { //it's a secondary record
			
			sequenceCount = read_DDL_UINT(stm);
			textAreaType = read_DDL_ENUM(stm);
			
			try {
				// The factory reads the text area body from the stream. An unsupported type
				// throws, which leaves textAreaObject null and is logged only at debug level. read
				// still runs to the end, so the end offset is set.
				textAreaObject = TextAreaFactory.createTextAreaObject(stm,textAreaType,recordVersion);
			}catch(TextAreaObjectTypeNotSupportedException taotnse) {
				//object type not handled, textAreaObject will remain null
				if (getLogger().isDebugEnabled()) getLogger().debug("Text area object type not supported: %d",taotnse.getObjectType(),taotnse);
			}			
			
		}
		
		//set the end offset when finished reading
		cursorOffsetEnd = stm.getBytesReadTotal();
		
	}
	
	/**
	 * Accepts exactly the eight IRecordTypeKeys codes, 50 through 57; e.g. 51 gives true, while 49
	 * or 58 give false.
	 */
	public static boolean validateRecordType(short recType) {
		boolean bRetVal = false;

		switch(recType) {			
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_AFTER:
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_AUTH:
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_BEFORE:
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_DELETE:
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_HEADER:
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_NEW:
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_OTHER:
			case IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_PRIMARY:
				bRetVal = true;
				break;
			default:
				bRetVal = false;
		}//switch
		
		return bRetVal;
	}
	
	/**
	 * Adds the common fields, then the primary or secondary ones. A translating map can throw
	 * NoTranslationAvailableException from addEnum, which ends collection at that field.
	 */
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {

		parameters.addEnum("recordType", recordType);
		parameters.addInteger("recordLength", recordLength);
		parameters.addChildElement("auditNumber", auditNumber);	
		parameters.addTimestamp("timeReported", timeReported);
		parameters.addTimestamp("timeReceived", timeReceived);
		parameters.addEnum("veracity", veracity);

		// This test must match the one in read, so only fields that were actually read get
		// reported.
		if(recordType == IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_PRIMARY) {
			//primary record
			parameters.addInteger("groupCount", groupCount);
			parameters.addEnum("operation", operation);
			parameters.addEnum("outcome", outcome);
			parameters.addChildElement("masterAuditNumber", masterAuditNumber);	
			parameters.addChildElement("subject", subject);	
			parameters.addChildElement("auditCreator", auditCreator);	
			parameters.addChildElement("objectType", objectType);	
		}else {
			//secondary record
			parameters.addInteger("sequenceCount", sequenceCount);
			parameters.addEnum("textAreaType", textAreaType);

			// the text area object is null when its object type is not supported
			if (textAreaObject != null) {
				parameters.addChildElement("textAreaObject", textAreaObject);
			} else 
				parameters.addString("textAreaObject", "<Text area objects of this  type are not yet supported>");
		}
	}
	
	public short getRecordType() {
		return recordType;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public AuditNumber getAuditNumber() {
		return auditNumber;
	}

	public long getTimeReported() {
		return timeReported;
	}

	public long getTimeReceived() {
		return timeReceived;
	}

	public short getVeracity() {
		return veracity;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public short getOperation() {
		return operation;
	}

	public short getOutcome() {
		return outcome;
	}
	
	public AuditNumber getMasterAuditNumber() {
		return masterAuditNumber;
	}

	public GuardSubject getSubject() {
		return subject;
	}

	public GuardSubject getAuditCreator() {
		return auditCreator;
	}

	public ObjectDesc getObjectType() {
		return objectType;
	}

	public int getSequenceCount() {
		return sequenceCount;
	}
	
	public short getTextAreaType() {
		return textAreaType;
	}

	public ITextAreaObject getTextAreaObject() {
		return textAreaObject;
	}
	
	/**
	 * These are cursor byte totals, not positions inside the record; end minus start is the number
	 * of bytes read consumed.
	 */
	public long getCursorOffsetStart() {
		return cursorOffsetStart;
	}

	public long getCursorOffsetEnd() {
		return cursorOffsetEnd;
	}

	/**
	 * Unlike collectParameters, this prints textAreaObject even when it is null (as "null") and
	 * appends both cursor offsets.
	 */
	@Override
	public String toString() {
	
		StringBuffer result = new StringBuffer();		
		
		result.append("recordType = "+Short.toString(recordType)+"\n");
		result.append("recordLength = "+Integer.toString(recordLength)+"\n");
		result.append("auditNumber = "+auditNumber+"\n");
		result.append("timeReported = " + DDL_TIMESTAMP_toString(timeReported)+"\n");
		result.append("timeReceived = "+ DDL_TIMESTAMP_toString(timeReceived)+"\n");
		result.append("veracity = "+Short.toString(veracity)+"\n");
		
		if(recordType == IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_PRIMARY) {
			//Primary type
			result.append("groupCount = "+Integer.toString(groupCount)+"\n");
			result.append("operation = "+Short.toString(operation)+"\n");
			result.append("outcome = "+Short.toString(outcome)+"\n");
			result.append("masterAuditNumber = "+masterAuditNumber+"\n");
			result.append("subject = "+subject+"\n");
			result.append("auditCreator = "+auditCreator+"\n");
			result.append("objectType = "+objectType+"\n");
		}else {
			//Secondary type...
			result.append("sequenceCount = "+Integer.toString(sequenceCount)+"\n");
			result.append("textAreaType = "+Short.toString(textAreaType)+"\n");
			result.append("textAreaObject = "+textAreaObject+"\n");
		}		
		
		result.append("cursorOffsetStart = "+Long.toString(cursorOffsetStart)+"\n");
		result.append("cursorOffsetEnd = "+Long.toString(cursorOffsetEnd)+"\n");
		
		return result.toString();
	}
	
	/**
	 * Two records are equal when their type and audit number match, whatever their other fields
	 * hold; the result depends on AuditNumber.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof HPTandemRecord) {
			HPTandemRecord that = (HPTandemRecord)obj;
			if (this.recordType == that.recordType)
				return this.auditNumber.equals(that.auditNumber);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal records hash alike; e.g. type 51
		// contributes 31*51 = 1581 before the audit number's hash is added.
		return 31 * recordType + auditNumber.hashCode();
	}
	
}
