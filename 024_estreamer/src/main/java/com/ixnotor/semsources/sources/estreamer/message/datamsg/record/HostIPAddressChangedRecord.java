package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * The HLA has detected that the IP address of a host has changed.
 * 
 */
public class HostIPAddressChangedRecord extends RNADataMessageRecord {
    /** The new IP address of the host. */
    private IPAddress newIPAddress;

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.IDataMessageRecord#getType()
     */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.HOST_IP_ADDRESS_CHANGED;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#read(com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor)
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // This is taken before super.read so the returned count includes the header bytes.
        long bytesReadStart = cursor.getBytesReadTotal();

        // parse the generic data message record information
        super.read(cursor);

        // Get the new IP Address
        newIPAddress = new IPAddress();
        // The address is read right after the header; its size is whatever IPAddress.read
        // consumes.
        newIPAddress.read(cursor);
        // The display name matches the parameter key used in collectParameters.
        newIPAddress.setDisplayName("newIPAddress");

        // This returns the header length plus the bytes consumed by the address.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecord#collectParameters(com.ixnotor.semsources.sources.estreamer.util.IParameterMap)
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);

        // This is added after the base parameters; it is null if read has not run.
        parameters.addChildElement("newIPAddress", newIPAddress);
    }

    /**
     * Returns the new IP address of the host.
     * 
     * @return The new IP address of the host.
     */
    public IPAddress getNewIPAddress() {
        return newIPAddress;
    }

}
