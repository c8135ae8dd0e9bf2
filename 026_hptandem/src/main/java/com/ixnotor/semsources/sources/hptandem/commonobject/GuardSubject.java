/*
 * Decodes a guard subject record from a DataStreamCursor: a subject type enum, two user numbers
 * with their names, system and auth location numbers with names, a process name, an SSID and a
 * terminal name. read takes every field in order whatever the subject type, so the stored type
 * labels the record but selects none of the fields read or reported. collectParameters passes
 * every field to an IParameterMap, nesting the user numbers and SSID as child elements, and
 * toString prints them as name = value lines; both show the state left by the last read.
 */
package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class GuardSubject extends HPTandemElement
{
    /**
     * Read as a DDL enum and reported through addEnum; the type-named groups below are all filled
     * on every read, and only a caller checking this value can tell which group applies.
     */
    private short subjectType;

    // * For USER (subject_type == ca_dt_user) */
    private AudUserNumber subjectUserNumber = new AudUserNumber();
    /**
     * Each byte array has a fixed length set at its declaration, 32, 18, 8, 8, 24 and 34 bytes
     * down the class, and that array is the only size handed to read_DDL_BUFFER.
     */
    private byte subjectUsername[] = new byte[32];

    // * For JOB/USER (subject_type == ca_dt_job_or_user) */
    private AudUserNumber creatorUserNumber = new AudUserNumber();
    private byte subjectCreatorName[] = new byte[18];
    private int subjectSystemNumber;
    private byte subjectSystemName[] = new byte[8];

    // * For JOB (subject_type == ca_dt_job) */
    private int subjectAuthLocNumber;
    private byte subjectAuthLocName[] = new byte[8];
    private byte subjectProcessName[] = new byte[24];

    // * For JOB/SESSION (subject_type ca_dt_job_or_session) */
    private SSID subjectSsid = new SSID();
    private byte subjectTerminalName[] = new byte[34];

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
        // Every read_DDL_ call consumes from the shared cursor in turn, so this order must match
        // the record layout; moving any call misaligns every field read after it.
        this.subjectType = read_DDL_ENUM(stm);
        read_DDL_ELEMENT(stm, this.subjectUserNumber, recordVersion);
        read_DDL_BUFFER(stm, this.subjectUsername);
        read_DDL_ELEMENT(stm, this.creatorUserNumber, recordVersion);
        read_DDL_BUFFER(stm, this.subjectCreatorName);
        this.subjectSystemNumber = read_DDL_INT2(stm);
        read_DDL_BUFFER(stm, this.subjectSystemName);
        this.subjectAuthLocNumber = read_DDL_INT2(stm);
        read_DDL_BUFFER(stm, this.subjectAuthLocName);
        read_DDL_BUFFER(stm, this.subjectProcessName);
        // The SSID child is handed this record's version, just as the two user numbers are.
        read_DDL_ELEMENT(stm, this.subjectSsid, recordVersion);
        read_DDL_BUFFER(stm, this.subjectTerminalName);
    }

    @Override
    public void collectParameters(IParameterMap parameters)
        throws NoTranslationAvailableException
    {
        // Keys match the field names and fields are added in the order they are read; buffers go
        // to addStringBuffer as the raw byte arrays.
        parameters.addEnum("subjectType", this.subjectType);
        parameters.addChildElement("subjectUserNumber", this.subjectUserNumber);
        parameters.addStringBuffer("subjectUsername", this.subjectUsername);
        parameters.addChildElement("creatorUserNumber", this.creatorUserNumber);
        parameters.addStringBuffer("subjectCreatorName", this.subjectCreatorName);
        parameters.addInteger("subjectSystemNumber", this.subjectSystemNumber);
        parameters.addStringBuffer("subjectSystemName", this.subjectSystemName);
        parameters.addInteger("subjectAuthLocNumber", this.subjectAuthLocNumber);
        parameters.addStringBuffer("subjectAuthLocName", this.subjectAuthLocName);
        parameters.addStringBuffer("subjectProcessName", this.subjectProcessName);
        parameters.addChildElement("subjectSsid", this.subjectSsid);
        parameters.addStringBuffer("subjectTerminalName", this.subjectTerminalName);
    }

    /**
     * @return the subjectType
     */
    public short getSubjectType()
    {
        return subjectType;
    }

    /**
     * @return the subjectUserNumber
     */
    public AudUserNumber getSubjectUserNumber()
    {
        return subjectUserNumber;
    }

    /**
     * @return the subjectUsername
     */
    public byte[] getSubjectUsername()
    {
        // Getters return the stored arrays and child elements themselves, so changes made through
        // them show up in later collectParameters and toString output.
        return subjectUsername;
    }

    /**
     * @return the creatorUserNumber
     */
    public AudUserNumber getCreatorUserNumber()
    {
        return creatorUserNumber;
    }

    /**
     * @return the subjectCreatorName
     */
    public byte[] getSubjectCreatorName()
    {
        return subjectCreatorName;
    }

    /**
     * @return the subjectSystemNumber
     */
    public int getSubjectSystemNumber()
    {
        return subjectSystemNumber;
    }

    /**
     * @return the subjectSystemName
     */
    public byte[] getSubjectSystemName()
    {
        return subjectSystemName;
    }

    /**
     * @return the subjectAuthLocNumber
     */
    public int getSubjectAuthLocNumber()
    {
        return subjectAuthLocNumber;
    }

    /**
     * @return the subjectAuthLocName
     */
    public byte[] getSubjectAuthLocName()
    {
        return subjectAuthLocName;
    }

    /**
     * @return the subjectProcessName
     */
    public byte[] getSubjectProcessName()
    {
        return subjectProcessName;
    }

    /**
     * @return the subjectSsid
     */
    public SSID getSubjectSsid()
    {
        return subjectSsid;
    }

    /**
     * @return the subjectTerminalName
     */
    public byte[] getSubjectTerminalName()
    {
        return subjectTerminalName;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        // US-ASCII is a charset every Java platform must support, so the catch is not expected to
        // fire; if it did, the lines built so far would still be returned.
        try
        {
            result.append("subjectType = " + Short.toString(this.subjectType) + "\n");
            // AudUserNumber's toString ends each of its lines with a newline, so this extra
            // newline leaves a blank line after the user number block; creatorUserNumber below
            // gets the same.
            result.append("subjectUserNumber = " + this.subjectUserNumber + "\n");
            // The whole 32-byte buffer is decoded, so any padding bytes in the record appear in
            // the output.
            result.append("subjectUsername = " + new String(this.subjectUsername, "US-ASCII") + "\n");
            result.append("creatorUserNumber = " + this.creatorUserNumber + "\n");
            result.append("subjectCreatorName = " + new String(this.subjectCreatorName, "US-ASCII") + "\n");
            result.append("subjectSystemNumber = " + Integer.toString(this.subjectSystemNumber) + "\n");
            result.append("subjectSystemName = " + new String(this.subjectSystemName, "US-ASCII") + "\n");
            result.append("subjectAuthLocNumber = " + Integer.toString(this.subjectAuthLocNumber) + "\n");
            result.append("subjectAuthLocName = " + new String(this.subjectAuthLocName, "US-ASCII") + "\n");
            result.append("subjectProcessName = " + new String(this.subjectProcessName, "US-ASCII") + "\n");
            result.append("subjectSsid = " + this.subjectSsid + "\n");
            result.append("subjectTerminalName = " + new String(this.subjectTerminalName, "US-ASCII") + "\n");
        }
        catch (UnsupportedEncodingException ex)
        {
            //ignore
        }

        return result.toString();
    }
}
