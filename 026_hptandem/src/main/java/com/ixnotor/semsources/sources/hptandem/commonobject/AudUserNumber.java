package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

/**
 * A user number split into group and member, embedded in the ACL, protection, owner, subject and
 * user elements. Per the field comment, a zero group means guest.
 */
public class AudUserNumber extends HPTandemElement
{
    private int userNumberGroup; /* Usernumber Group, or zero for guest */
    private int userNumberMember; /* Usernumber Member or zero unless named user */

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
        // Group is read before member. Swapping these reads swaps the two values in every element
        // that embeds this one.
        this.userNumberGroup = read_DDL_INT2(stm);
        this.userNumberMember = read_DDL_INT2(stm);
    }

    @Override
    public void collectParameters(IParameterMap parameters)
        throws NoTranslationAvailableException
    {
        parameters.addInteger("userNumberGroup", this.userNumberGroup);
        parameters.addInteger("userNumberMember", this.userNumberMember);
    }

    /**
     * @return the userNumberGroup
     */
    public int getUserNumberGroup()
    {
        return userNumberGroup;
    }

    /**
     * @return the userNumberMember
     */
    public int getUserNumberMember()
    {
        return userNumberMember;
    }

    @Override
    public String toString()
    {
        // There is no charset decoding here, so unlike the other elements no try block is needed.
        StringBuffer result = new StringBuffer();

        result.append("userNumberGroup = " + Integer.toString(this.userNumberGroup) + "\n");
        result.append("userNumberMember = " + Integer.toString(this.userNumberMember) + "\n");

        return result.toString();
    }
}
