package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

/**
 * Locates one segment of a variable area by length and offset. For example, offset 40 with length
 * 12 covers positions 40 to 51 from the start of that area.
 */
public class AudVarsRec extends HPTandemElement
{
    private int length; /* length of segment */
    private int offset; /* offset from start of var area */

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
        // Length comes before offset in the record, and this read order must match it.
        this.length = read_DDL_UINT(stm);
        this.offset = read_DDL_UINT(stm);
    }

    @Override
    public void collectParameters(IParameterMap parameters)
        throws NoTranslationAvailableException
    {
        parameters.addInteger("length", this.length);
        parameters.addInteger("offset", this.offset);
    }

    public int getLength()
    {
        return length;
    }

    public int getOffset()
    {
        return offset;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        
        result.append("length = " + Integer.toString(this.length) + "\n");
        result.append("offset = " + Integer.toString(this.offset) + "\n");

        return result.toString();
    }
}
