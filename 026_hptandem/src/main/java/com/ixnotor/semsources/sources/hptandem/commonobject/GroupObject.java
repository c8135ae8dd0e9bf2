package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

/**
 * A group entry: a numeric id followed by an 8-byte name.
 */
public class GroupObject extends HPTandemElement
{
    private int groupId; /* unique internal group id (gnum) */
    private byte groupName[] = new byte[8]; /* the group name */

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
        // The id is read before the name. The name goes into the existing 8-byte array, which is
        // never replaced.
        this.groupId = read_DDL_INT2(stm);
        read_DDL_BUFFER(stm, this.groupName);
    }

    @Override
    public void collectParameters(IParameterMap parameters)
        throws NoTranslationAvailableException
    {
        parameters.addInteger("groupId", this.groupId);
        parameters.addStringBuffer("groupName", this.groupName);
    }

    /**
     * @return the groupId
     */
    public int getGroupId()
    {
        return groupId;
    }

    /**
     * @return the groupName
     */
    public byte[] getGroupName()
    {
        // Returns the internal array, so writes by the caller change this object.
        return groupName;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        try
        {
            result.append("groupId = " + Integer.toString(this.groupId) + "\n");
            // Padding in the name stays in the text. US-ASCII is always available in Java, so the
            // catch is not reached.
            result.append("groupName = " + new String(this.groupName, "US-ASCII") + "\n");
        }
        catch (UnsupportedEncodingException ex)
        {
            //ignore
        }

        return result.toString();
    }
}
