package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

/**
 * IRNADataMessageRecord provides the interface for an RNA data record based on a Data Message being received and then
 * deciphered using the provided data blocks.
 * 
 */
public interface IRNADataMessageRecord extends IDataMessageRecord {
}
