package com.ixnotor.semsources.sources.estreamer.exception;

import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;

/**
 * Exceptional case to indicate the fact that the data stream is handing us something we don't know how to read.
 */
public class DataMessageRecordTypeNotSupportedException extends Exception
{

    private static final long  serialVersionUID = 1335047913452075454L;
    /**
     * This is the only state kept. No message or cause reaches the superclass, so callers read the
     * unsupported tag from here.
     */
    private DataMessageRecordType recordType;

    /**
     * Constructor.
     *
     * @param recordType received record tag that does not have an associated
     *  class defined for it
     */
    public DataMessageRecordTypeNotSupportedException(DataMessageRecordType recordType)
    {
        this.recordType = recordType;
    }

    /**
     * Retrieves the record type from this exception.
     *
     * @return record type associated with this exception
     */
    public DataMessageRecordType getRecordType()
    {
        return recordType;
    }

}
