package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

/**
 * One access-control entry taken from an audit record: a grant value, the subject it names, and
 * six authority values.
 */
public class ACLEntry extends HPTandemElement
{
    private int grant; /* Add or Delete to ACL ? */

    // * prot subject spec*
    private short subjectTypeId;
    private AudUserNumber subjectUserNumber = new AudUserNumber(); /* zero unless named user */
    private byte subjectUserName[] = new byte[18]; /* blank unless named user */

    // * authority mask*
    private int authorityOwner; /* owner authority */
    private int authorityCreate; /* create object authority */
    private int authorityPurge; /* purge object authority */
    private int authorityExecute; /* execute object authority */
    private int authorityWrite; /* write authority */
    private int authorityRead; /* read authority */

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
        // Fields are read in record order from the shared cursor. Moving or dropping a read shifts
        // every later field and every element read after this one.
        this.grant = read_DDL_UINT(stm);
        this.subjectTypeId = read_DDL_ENUM(stm);
        // The user number is a nested element read in place, so its group and member values sit
        // between the type and the name.
        read_DDL_ELEMENT(stm, this.subjectUserNumber, recordVersion);
        // The name is read into the existing 18-byte array rather than a new one, so
        // getSubjectUserName returns the same array after each read.
        read_DDL_BUFFER(stm, this.subjectUserName);
        this.authorityOwner = read_DDL_UINT(stm);
        this.authorityCreate = read_DDL_UINT(stm);
        this.authorityPurge = read_DDL_UINT(stm);
        this.authorityExecute = read_DDL_UINT(stm);
        this.authorityWrite = read_DDL_UINT(stm);
        this.authorityRead = read_DDL_UINT(stm);
    }

    @Override
    public void collectParameters(IParameterMap parameters)
        throws NoTranslationAvailableException
    {
        // Each key is the field's name. Renaming a key changes what callers of the map find under
        // it.
        parameters.addInteger("grant", this.grant);
        parameters.addEnum("subjectTypeId", this.subjectTypeId);
        parameters.addChildElement("subjectUserNumber", this.subjectUserNumber);
        parameters.addStringBuffer("subjectUserName", this.subjectUserName);
        parameters.addInteger("authorityOwner", this.authorityOwner);
        parameters.addInteger("authorityCreate", this.authorityCreate);
        parameters.addInteger("authorityPurge", this.authorityPurge);
        parameters.addInteger("authorityExecute", this.authorityExecute);
        parameters.addInteger("authorityWrite", this.authorityWrite);
        parameters.addInteger("authorityRead", this.authorityRead);
    }

    /**
     * @return the grant
     */
    public int getGrant()
    {
        return grant;
    }

    /**
     * @return the subjectTypeId
     */
    public short getSubjectTypeId()
    {
        return subjectTypeId;
    }

    /**
     * @return the subjectUserNumber
     */
    public AudUserNumber getSubjectUserNumber()
    {
        return subjectUserNumber;
    }

    /**
     * @return the subjectUserName
     */
    public byte[] getSubjectUserName()
    {
        // Returns the internal array, not a copy, so writes by the caller change this entry.
        return subjectUserName;
    }

    /**
     * @return the authorityOwner
     */
    public int getAuthorityOwner()
    {
        return authorityOwner;
    }

    /**
     * @return the authorityCreate
     */
    public int getAuthorityCreate()
    {
        return authorityCreate;
    }

    /**
     * @return the authorityPurge
     */
    public int getAuthorityPurge()
    {
        return authorityPurge;
    }

    /**
     * @return the authorityExecute
     */
    public int getAuthorityExecute()
    {
        return authorityExecute;
    }

    /**
     * @return the authorityWrite
     */
    public int getAuthorityWrite()
    {
        return authorityWrite;
    }

    /**
     * @return the authorityRead
     */
    public int getAuthorityRead()
    {
        return authorityRead;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        try
        {
            result.append("grant = " + Integer.toString(this.grant) + "\n");
            result.append("subjectTypeId = " + Short.toString(this.subjectTypeId) + "\n");
            result.append("subjectUserNumber = " + this.subjectUserNumber + "\n");
            // Name bytes are decoded as US-ASCII without trimming, so padding shows in the text.
            // Java always supports US-ASCII, so the catch below is never reached.
            result.append("subjectUserName = " + new String(this.subjectUserName, "US-ASCII") + "\n");
            result.append("authorityOwner = " + Integer.toString(this.authorityOwner) + "\n");
            result.append("authorityCreate = " + Integer.toString(this.authorityCreate) + "\n");
            result.append("authorityPurge = " + Integer.toString(this.authorityPurge) + "\n");
            result.append("authorityExecute = " + Integer.toString(this.authorityExecute) + "\n");
            result.append("authorityWrite = " + Integer.toString(this.authorityWrite) + "\n");
            result.append("authorityRead = " + Integer.toString(this.authorityRead) + "\n");
        }
        catch (UnsupportedEncodingException ex)
        {
            //ignore
        }

        return result.toString();
    }
}
