package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * The RNASeries2DataBlockBase class contains all the functionality
 * common to all RNA Series 2 Data Blocks
 *
 */
public abstract class RNASeries2DataBlockBase extends EstreamerEntity implements IRNADataBlock
{
    /**
     * Stays 0 until setHeaderInfo is called with the length field from the block header.
     */
    private long bodyLength = 0;

    public abstract RNADataBlockType getDataBlockType();
    public abstract RNASeries2DataBlockType getSeries2DataBlockType();

    public void setHeaderInfo(long length)
    {
        this.bodyLength = length;

    }

    public long getBodyLength()
    {
        return bodyLength;
    }


    public long read(DataStreamCursor cursor) throws Exception {
        return super.read(cursor);
    }

    /**
     * Parses a MAC address into an equivalent string based representation.
     * @param cursor An active stream that contains the MAC address.
     * @return returns string representing MAC address contained in byte stream.
     * @throws Exception Thrown if an execution problem occurs.
     */
    public String readMACAsString(DataStreamCursor cursor) throws Exception {
        // Consumes exactly six bytes and renders them as uppercase hex pairs joined by colons, for
        // example "00:1A:2B:3C:4D:5E". The first five pairs carry a trailing colon and the sixth
        // does not.
        StringBuffer mac = new StringBuffer();
        for(int i=0;i<5;i++){
            mac.append(String.format("%02X:", cursor.readUnsignedByte()));
        }
        mac.append(String.format("%02X", cursor.readUnsignedByte()));
        return mac.toString();
    }


    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
    }
}
