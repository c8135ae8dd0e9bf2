package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

/**
 * One owner entry: a typed subject with a user number, an 18-byte name and a node number.
 */
public class AudOwnerList extends HPTandemElement
{
    private short ownentTypeId;
    private AudUserNumber ownentUserNumber = new AudUserNumber(); // Usernumber unless named user
    private byte ownentUserName[] = new byte[18]; // Name only if not zero user number

    private int ownentNodenum; // Nodenum, for system entry & node owner

    /**
     * Reads all the data from the byte array
     *
     * @param stm - The cursor pointing to the byte array
     * @param recordVersion - The version of the record
     * @throws java.lang.Exception - If there is an error parsing the data
     */
    @Override
    public void read(DataStreamCursor stm, short recordVersion)
        throws Exception
    {
        // Read order is record order: type, user number, name, then node number. Any change shifts
        // the fields read after this element.
        this.ownentTypeId = read_DDL_ENUM(stm);
        read_DDL_ELEMENT(stm, this.ownentUserNumber, recordVersion);
        read_DDL_BUFFER(stm, this.ownentUserName);
        this.ownentNodenum = read_DDL_INT2(stm);
    }

    @Override
    public void collectParameters(IParameterMap parameters)
        throws NoTranslationAvailableException
    {
        parameters.addEnum("ownentTypeId", this.ownentTypeId);
        parameters.addChildElement("ownentUserNumber", this.ownentUserNumber);
        parameters.addStringBuffer("ownentUserName", this.ownentUserName);
        parameters.addInteger("ownentNodenum", this.ownentNodenum);

    }

    /**
     * @return the ownentTypeId
     */
    public short getOwnentTypeId()
    {
        return ownentTypeId;
    }

    /**
     * @return the ownentUserNumber
     */
    public AudUserNumber getOwnentUserNumber()
    {
        return ownentUserNumber;
    }

    /**
     * @return the ownentUserName
     */
    public byte[] getOwnentUserName()
    {
        // Returns the internal array itself, so the caller's writes show in this entry.
        return ownentUserName;
    }

    /**
     * @return the ownentNodenum
     */
    public int getOwnentNodenum()
    {
        return ownentNodenum;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        try
        {
            result.append("ownentTypeId = " + Short.toString(this.ownentTypeId) + "\n");
            result.append("ownentUserNumber = " + this.ownentUserNumber + "\n");
            // US-ASCII decoding keeps any padding bytes. The charset is always present in Java, so
            // the catch is not reached.
            result.append("ownentUserName = " + new String(this.ownentUserName, "US-ASCII") + "\n");
            result.append("ownentNodenum = " + Integer.toString(this.ownentNodenum) + "\n");
        }
        catch (UnsupportedEncodingException ex)
        {
            //ignore
        }

        return result.toString();
    }
}
