package com.ixnotor.semsources.sources.estreamer.message.datamsg;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.DataMessageRecordTypeNotSupportedException;
import com.ixnotor.semsources.sources.estreamer.exception.EstreamerVersionSupportException;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageBase;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordFactory;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Implementation of {@link com.ixnotor.semsources.sources.estreamer.message.IEstreamerMessage}
 * to represent an EVENT_DATA_MESSAGE message in the estreamer protocol.
 */
public class EventDataMessage extends EstreamerMessageBase
{

    private DataMessageRecordType recordType;
    private long recordLength = 0;
    /**
     * Defaults to the current time in seconds, so collectParameters has a value even if read never
     * reaches the record. read replaces it with the record's own timestamp.
     */
    private long timestamp    = System.currentTimeMillis() / 1000; // do TS in seconds
    private long reserved     = 0;
    private IDataMessageRecord record     = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public EstreamerMessageType getMessageType()
    {
        return EstreamerMessageType.EVENT_DATA_MESSAGE;
    }

    /**
     * Reads the data from the data stream.
     *
     * @param dataIn descending data stream that had the corresponding header
     *        read off of it prior to this
     * @return the number of bytes that were read
     * @throws Exception if any kind of failure occurs
     */
    @Override
    public long read(DataStreamCursor dataIn) throws Exception
    {
        long type = 0;
        // The count is the change in the cursor's running total, so it includes the type and
        // length fields read here as well as the record.
        long bytesReadStart = dataIn.getBytesReadTotal();

        try
        {
            // Lookup failures become EstreamerVersionSupportException. The raw type is logged
            // because that exception carries nothing.
            type = dataIn.readUnsignedInt();
            recordType = DataMessageRecordType.lookup(type);
        }
        catch (IllegalArgumentException iae)
        {
            getLogger().error("Unknown data message record type: %d", type);
            if (getLogger().isDebugEnabled())
            {
                getLogger().debug("Unknown data message record type: %d", type);
            }
            throw new EstreamerVersionSupportException();
        }
        recordLength = dataIn.readUnsignedInt();

        if (getLogger().isDebugEnabled())
        {
            getLogger().debug("Reading record type %s of length %d...", recordType,
                recordLength);
        }

        try
        {
            // The fence is set from recordLength before the record is built. It is removed in
            // finally, so it never outlives this call, even when creation throws.
            dataIn.resetReadFence((int) recordLength);

            record = DataMessageRecordFactory.createDataMessageRecord(dataIn, recordType);
            // The record's timestamp is in seconds, like the default it replaces.
            timestamp = record.getTimestamp();
        }
        catch (DataMessageRecordTypeNotSupportedException nse)
        {
            getLogger().warn("Unsupported data message record type: %s", this);
            if (getLogger().isDebugEnabled())
            {
                getLogger().debug("Unsupported data message record type: %s", this);
            }
            // Skips the rest of the unsupported record before rethrowing, so the cursor ends past
            // it.
            dataIn.consumeToFence();
            throw nse;
        }
        finally
        {
            dataIn.removeReadFence();
        }

        return dataIn.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * Extends the default implementation to write out the header information of
     * the record & event data record.
     * {@inheritDoc}
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
    {
        super.collectParameters(parameters);
        parameters.addString("recordType", recordType.getText());
        parameters.addLong("recordLength", recordLength);
        // The timestamp is held in seconds but addTimestamp takes milliseconds, for example
        // 1500000000 becomes 1500000000000.
        parameters.addTimestamp("timestamp", timestamp * 1000);
        parameters.addLong("reserved", reserved);
        if (record != null)
        {
            // Added as a child with an empty name. It is absent when read failed or was never
            // called.
            parameters.addChildElement("", record);
        }
    }

    /**
     * Retrieves the record type.
     *
     * @return the record type
     */
    public DataMessageRecordType getRecordType()
    {
        return recordType;
    }

    /**
     * Retrieves the record length.
     *
     * @return the record length
     */
    public long getRecordLength()
    {
        return recordLength;
    }

    /**
     * Retrieves the timestamp in seconds.
     *
     * @return timestamp
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Retrieves the reserved field.
     *
     * @return reserved
     */
    public long getReserved()
    {
        return reserved;
    }

    /**
     * Gets the data message record that was spawned.
     *
     * @return the record
     */
    public IDataMessageRecord getRecord()
    {
        return record;
    }

}
