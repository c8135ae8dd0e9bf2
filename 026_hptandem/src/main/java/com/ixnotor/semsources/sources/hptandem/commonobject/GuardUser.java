package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

/**
 * A guarded user. Every record has the number, name and alias. Only records newer than version 4
 * add creator and creation details.
 */
public class GuardUser extends HPTandemElement {

    private AudUserNumber userNumber = new AudUserNumber(); // user number group, memb, 00,0 for guest
    private byte userName[] = new byte[18]; // user name, blank if number
    private byte aliasName[] = new byte[32]; // alias user name
    private int privLogonOper; // System Operator capabilities
    private AudUserNumber userCreatorNumber = new AudUserNumber(); // user number of creator of this user
    private byte userCreatorName[] = new byte[32]; // user name of creator of this user
    private int userCreatorIsAlias; // whether creator is an alias
    private short userNodeNumber; // node number
    private long userCreationTime; // when this user was created

    /**
     * Reads all the data from the byte array
     *
     * @param stm - The cursor pointing to the byte array
     * @param recordVersion - The version of the record
     * @throws java.lang.Exception - If there is an error parsing the data
     */
    @Override
    public void read(DataStreamCursor stm, short recordVersion)
            throws Exception {
        // The version is stored first because the check below, collectParameters and toString all
        // read it back. Without this, they would use whatever version was stored before.
        this.setCurrentRecordVersion(recordVersion);

        read_DDL_ELEMENT(stm, this.userNumber, recordVersion);
        read_DDL_BUFFER(stm, this.userName);
        read_DDL_BUFFER(stm, this.aliasName);

        // Records of version 4 and below stop after the alias. The later fields then keep their
        // defaults (zeros and zero-filled arrays), and nothing more is taken from the cursor.
        if (this.getCurrentRecordVersion() > 4) {
            this.privLogonOper = read_DDL_UINT(stm);
            read_DDL_ELEMENT(stm, this.userCreatorNumber, recordVersion);
            read_DDL_BUFFER(stm, this.userCreatorName);
            this.userCreatorIsAlias = read_DDL_UINT(stm);
            this.userNodeNumber = read_DDL_INT(stm);
            this.userCreationTime = read_DDL_TIMESTAMP(stm);
        }
    }

    @Override
    public void collectParameters(IParameterMap parameters)
            throws NoTranslationAvailableException {
        parameters.addChildElement("userNumber", this.userNumber);
        parameters.addStringBuffer("userName", this.userName);
        parameters.addStringBuffer("aliasName", this.aliasName);

        // This uses the same version test as read, so fields that were never read are never
        // reported.
        if (this.getCurrentRecordVersion() > 4) {
            parameters.addInteger("privLogonOper", this.privLogonOper);
            parameters.addChildElement("userCreatorNumber", this.userCreatorNumber);
            parameters.addStringBuffer("userCreatorName", this.userCreatorName);
            parameters.addInteger("userCreatorIsAlias", this.userCreatorIsAlias);
            parameters.addShort("userNodeNumber", this.userNodeNumber);
            // The creation time stays a raw long. Formatting is left to addTimestamp here and to
            // DDL_TIMESTAMP_toString in toString.
            parameters.addTimestamp("userCreationTime", this.userCreationTime);
        }
    }

    /**
     * @return the userNumber
     */
    public AudUserNumber getUserNumber() {
        return userNumber;
    }

    /**
     * @return the userName
     */
    public byte[] getUserName() {
        // Returns the internal array, so writes by the caller change this user.
        return userName;
    }

    /**
     * @return the aliasName
     */
    public byte[] getAliasName() {
        return aliasName;
    }

    /**
     * @return the privLogonOper
     */
    public int getPrivLogonOper() {
        return privLogonOper;
    }

    /**
     * @return the userCreatorNumber
     */
    public AudUserNumber getUserCreatorNumber() {
        return userCreatorNumber;
    }

    /**
     * @return the userCreatorName
     */
    public byte[] getUserCreatorName() {
        return userCreatorName;
    }

    /**
     * @return the userCreatorIsAlias
     */
    public int getUserCreatorIsAlias() {
        return userCreatorIsAlias;
    }

    /**
     * @return the userNodeNumber
     */
    public short getUserNodeNumber() {
        return userNodeNumber;
    }

    /**
     * @return the userCreationTime
     */
    public long getUserCreationTime() {
        return userCreationTime;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();

        try {
            result.append("userNumber = " + this.userNumber + "\n");
            // Names are decoded as US-ASCII with padding kept. The catch is not reached because
            // Java always supports that charset.
            result.append("userName = " + new String(this.userName, "US-ASCII") + "\n");
            result.append("aliasName = " + new String(this.aliasName, "US-ASCII") + "\n");

            if (this.getCurrentRecordVersion() > 4) {
                result.append("privLogonOper = " + this.privLogonOper + "\n");
                result.append("userCreatorNumber = " + this.userCreatorNumber + "\n");
                result.append("userCreatorName = " + new String(this.userCreatorName, "US-ASCII") + "\n");
                result.append("userCreatorIsAlias = " + Integer.toString(this.userCreatorIsAlias) + "\n");
                result.append("userNodeNumber = " + Short.toString(this.userNodeNumber) + "\n");
                result.append("userCreationTime = " + DDL_TIMESTAMP_toString(this.userCreationTime) + "\n");
            }
        } catch (UnsupportedEncodingException ex) {
            //ignore
        }

        return result.toString();
    }
}
