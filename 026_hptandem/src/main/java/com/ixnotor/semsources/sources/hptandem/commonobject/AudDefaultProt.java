/*
 * Decodes one default-protection record from a DataStreamCursor: four audit enums, a freeze value,
 * the owner's type, number and name, then a counted run of ACLEntry children. read must run before
 * collectParameters or toString, since both only report what read stored. collectParameters
 * flattens the record into an IParameterMap, nesting the owner number and each ACL entry as child
 * elements, while toString renders it as name = value lines.
 */
package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AudDefaultProt extends HPTandemElement
{
    private short auditAccessPass; /* what events to audit */
    private short auditAccessFail;
    private short auditManagePass;
    private short auditManageFail;
    private int freeze;

    /* Owner                                    */
    private short ownerTypeId;
    private AudUserNumber ownerUserNumber = new AudUserNumber();
    /**
     * Fixed 18-byte buffer; the array is the only size handed to read_DDL_BUFFER, and toString
     * decodes all 18 bytes as US-ASCII without trimming.
     */
    private byte ownerUserName[] = new byte[18];

    /* Array of ACLEntry                        */
    private int numACLEntries;
    /**
     * Filled only by read; getAclEntries hands out this same list, so callers that change it
     * change what collectParameters and toString report.
     */
    private List<ACLEntry> aclEntries = new ArrayList<ACLEntry>();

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
        // Each read_DDL_ call takes its value from the shared cursor in turn, so these calls must
        // follow the record's field order; swapping two would misread every field after them.
        this.auditAccessPass = read_DDL_ENUM(stm);
        this.auditAccessFail = read_DDL_ENUM(stm);
        this.auditManagePass = read_DDL_ENUM(stm);
        this.auditManageFail = read_DDL_ENUM(stm);
        this.freeze = read_DDL_UINT(stm);
        this.ownerTypeId = read_DDL_ENUM(stm);
        read_DDL_ELEMENT(stm, this.ownerUserNumber, recordVersion);
        read_DDL_BUFFER(stm, this.ownerUserName);
        // The count read here decides how many ACLEntry records follow; with zero the loop is
        // skipped and the list stays empty.
        this.numACLEntries = read_DDL_UINT(stm);
        
        for (int i = 0; i < this.numACLEntries; i++)
        {
            // A new ACLEntry per pass, read with this record's version; for a count of 3 the
            // stream holds three entries back to back after the count.
            ACLEntry acl = new ACLEntry();
            read_DDL_ELEMENT(stm, acl, recordVersion);
            this.aclEntries.add(acl);
        }
    }

    @Override
    public void collectParameters(IParameterMap parameters)
        throws NoTranslationAvailableException
    {
        parameters.addEnum("auditAccessPass", this.auditAccessPass);
        parameters.addEnum("auditAccessFail", this.auditAccessFail);
        parameters.addEnum("auditManagePass", this.auditManagePass);
        parameters.addEnum("auditManageFail", this.auditManageFail);
        parameters.addInteger("freeze", this.freeze);
        parameters.addEnum("ownerTypeId", this.ownerTypeId);
        parameters.addChildElement("ownerUserNumber", this.ownerUserNumber);
        parameters.addStringBuffer("ownerUserName", this.ownerUserName);
        
        parameters.addInteger("numACLEntries", this.numACLEntries);
        // Loops on the stored count rather than the list size and keys entries by index, so a
        // count of 3 gives aclEntry0, aclEntry1 and aclEntry2.
        for (int i = 0; i < this.numACLEntries; i++)
        {
            parameters.addChildElement("aclEntry" + Integer.toString(i), this.aclEntries.get(i));
        }
    }

    /**
     * @return the auditAccessPass
     */
    public short getAuditAccessPass()
    {
        return auditAccessPass;
    }

    /**
     * @return the auditAccessFail
     */
    public short getAuditAccessFail()
    {
        return auditAccessFail;
    }

    /**
     * @return the auditManagePass
     */
    public short getAuditManagePass()
    {
        return auditManagePass;
    }

    /**
     * @return the auditManageFail
     */
    public short getAuditManageFail()
    {
        return auditManageFail;
    }

    /**
     * @return the freeze
     */
    public int getFreeze()
    {
        return freeze;
    }

    /**
     * @return the ownerTypeId
     */
    public short getOwnerTypeId()
    {
        return ownerTypeId;
    }

    /**
     * @return the ownerUserNumber
     */
    public AudUserNumber getOwnerUserNumber()
    {
        return ownerUserNumber;
    }

    /**
     * @return the ownerUserName
     */
    public byte[] getOwnerUserName()
    {
        return ownerUserName;
    }

    /**
     * @return the numACLEntries
     */
    public int getNumACLEntries()
    {
        return numACLEntries;
    }

    /**
     * @return the aclEntries
     */
    public List<ACLEntry> getAclEntries()
    {
        return aclEntries;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        // US-ASCII is a charset every Java platform must support, so the catch below is not
        // expected to run; if it did, the text built so far would still be returned.
        try
        {
            result.append("auditAccessPass = " + Short.toString(this.auditAccessPass) + "\n");
            result.append("auditAccessFail = " + Short.toString(this.auditAccessFail) + "\n");
            result.append("auditManagePass = " + Short.toString(this.auditManagePass) + "\n");
            result.append("auditManageFail = " + Short.toString(this.auditManageFail) + "\n");
            result.append("freeze = " + Integer.toString(this.freeze) + "\n");
            result.append("ownerTypeId = " + Short.toString(this.ownerTypeId) + "\n");
            result.append("ownerUserNumber = " + this.ownerUserNumber + "\n");
            result.append("ownerUserName = " + new String(this.ownerUserName, "US-ASCII") + "\n");
            result.append("num ACL entries = " + Integer.toString(this.numACLEntries) + "\n");

            // Each entry's own toString ends every line with a newline, so the extra newline here
            // leaves a blank line after each entry.
            for (ACLEntry acl : this.aclEntries)
            {
                result.append("ACL entry = " + acl + "\n");
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            //ignore
        }

        return result.toString();
    }
}
