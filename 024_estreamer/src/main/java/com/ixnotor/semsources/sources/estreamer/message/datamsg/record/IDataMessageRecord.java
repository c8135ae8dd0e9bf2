package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.message.IEstreamerEntity;

/**
 * IDataMessageRecord provides the interface for a data record based on a Data Message being received and then deciphered
 * using the provided data blocks.
 * 
 */
public interface IDataMessageRecord extends IEstreamerEntity {
    /**
     * Returns the 'type' of data record the message represents.
     * 
     * @return The 'type' of data record the message represents.
     */
    public DataMessageRecordType getType();

    /**
     * Returns the date/time the record was created.
     * 
     * @return The date/time the record was created.
     */
    public long getTimestamp();
}
