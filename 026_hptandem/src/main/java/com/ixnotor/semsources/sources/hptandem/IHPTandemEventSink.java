/*
 * Callbacks a parser of the audit file issues for the header, each primary and secondary record,
 * completion, leftover bytes and failures. onIOException's signature lets an implementation
 * rethrow the IOException. PayloadBuilder acts only on onPrimaryRecordComplete.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.exception.RecordTypeNotSupportedException;

import java.io.IOException;

public interface IHPTandemEventSink {

	public void onReadHeader(HPTandemFileHeader header) throws Exception;
	public void onNewPrimaryRecord(HPTandemRecord record) throws Exception;
	public void onNewSecondaryRecord(HPTandemRecord record) throws Exception;
	public void onPrimaryRecordComplete(HPTandemRecord record) throws Exception;
	public void onUnusedBytesForRecord(HPTandemRecord record, int numberOfBytesUnused, int newCursorValue) throws Exception;
	public void onComplete(HPTandemFile file); 
    public void onIOException(DataStreamCursor stm, IOException ioe) throws IOException;  
	public void onRecordTypeNotSupportedException(DataStreamCursor stm, RecordTypeNotSupportedException rtnse) throws Exception;
}
