/*
 * Decodes one user-account-update block from a DataStreamCursor into thirty text fields, then
 * copies them into an IParameterMap. read lets the base class consume its share of the stream
 * first. It then pulls thirty nested blocks in a fixed order through RNADataBlockFactory, keeping
 * only each block's string. The byte count it returns covers both parts. collectParameters adds
 * the base parameters and then one string entry per field, and the getters expose the values left
 * by the most recent read.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserAccountUpdateMessageDataBlock
 */
public class UserAccountUpdateMessageDataBlock extends RNADataBlockBase {

    /* Fields */

    private String userName;
    /**
     * Like userName above, each String field down to emailAlias3 is set only by read, from one
     * positional string block, so all of them stay null until read has reached that field.
     */
    private String firstName;
    private String middleInitials;
    private String lastName;
    private String fullName;
    private String title;
    private String staffIdentity;
    private String address;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String building;
    private String location;
    private String room;
    private String company;
    private String division;
    private String department;
    private String office;
    private String mailstop;
    private String email;
    private String phone;
    private String ipPhone;
    private String user1;
    private String user2;
    private String user3;
    private String user4;
    private String emailAlias1;
    private String emailAlias2;
    private String emailAlias3;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        // A fixed constant that nothing read from the stream can change, so this type is reported
        // even before read is called.
        return RNADataBlockType.USER_ACCOUNT_UPDATE_MESSAGE;
    }

    /**
     * Read this DataBlock from the cursor.
     *
     * @return the number of bytes read
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception  {

        // The running total is captured before super.read so that the final difference counts the
        // base class's bytes as well as the thirty strings.
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the RNA DataBlock
        super.read(cursor);

        // A single variable is reused for every nested block, because only the extracted String is
        // kept and each block object is dropped after getString.
        StringDataBlock stringData;
        // If the next block the factory returns is not a StringDataBlock, this cast throws
        // ClassCastException. read then ends with the fields before it already updated and the
        // later ones unchanged.
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.userName = stringData.getString();
        // The blocks carry no name that is checked here, so the field a string lands in depends
        // only on its position. Swapping any two read lines would store text under the wrong field
        // without any error.
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.firstName = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.middleInitials = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.lastName = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.fullName = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.title = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.staffIdentity = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        // Each call consumes exactly one block from the cursor, so the cursor advances by one
        // block per assignment and is never rewound.
        this.address = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.city = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.state = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.country = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.postalCode = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.building = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.location = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.room = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.company = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.division = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.department = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.office = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.mailstop = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.email = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.phone = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.ipPhone = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        // user1 through user4 are read as four consecutive generic string slots, in numeric order.
        this.user1 = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.user2 = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.user3 = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.user4 = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        // The three email aliases come after the user slots and close the sequence.
        this.emailAlias1 = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.emailAlias2 = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        // This is the last nested block read; any bytes after it are left on the cursor for
        // whoever reads next.
        this.emailAlias3 = stringData.getString();

        // The difference spans base and specific data. For example, a total of 1000 before
        // super.read and 1180 after this line returns 180.
        long bytesReadSpecific = cursor.getBytesReadTotal() - bytesReadStart;
        return bytesReadSpecific;
    }

    /**
     * Collect the parameters of this DataMessageRecord.
     *
     * @param parameters the parameterMap to fill with this DataMessageRecord parameters
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // The base class's parameters are added before this block's own, so they appear first in
        // the map's insertion order.
        super.collectParameters(parameters);
        // Each key is a literal string equal to the field's name. Renaming a field does not rename
        // its key, so consumers keep seeing the old key until this literal is changed too.
        parameters.addString("userName", userName);
        parameters.addString("firstName", firstName);
        parameters.addString("middleInitials", middleInitials);
        parameters.addString("lastName", lastName);
        parameters.addString("fullName", fullName);
        parameters.addString("title", title);
        parameters.addString("staffIdentity", staffIdentity);
        parameters.addString("address", address);
        parameters.addString("city", city);
        parameters.addString("state", state);
        // The address-related entries (address through postalCode) follow the same order as the
        // reads, which keeps this list easy to check against read.
        parameters.addString("country", country);
        parameters.addString("postalCode", postalCode);
        parameters.addString("building", building);
        parameters.addString("location", location);
        parameters.addString("room", room);
        parameters.addString("company", company);
        parameters.addString("division", division);
        parameters.addString("department", department);
        parameters.addString("office", office);
        parameters.addString("mailstop", mailstop);
        parameters.addString("email", email);
        parameters.addString("phone", phone);
        parameters.addString("ipPhone", ipPhone);
        // The four generic user slots are passed through under their numbered keys with no
        // interpretation.
        parameters.addString("user1", user1);
        parameters.addString("user2", user2);
        parameters.addString("user3", user3);
        parameters.addString("user4", user4);
        // The email aliases are added as three separate numbered keys rather than as one list.
        parameters.addString("emailAlias1", emailAlias1);
        parameters.addString("emailAlias2", emailAlias2);
        // This is the final entry. Because addString is called exactly once per field, adding a
        // field means adding one read pair in read and one line here.
        parameters.addString("emailAlias3", emailAlias3);
    }

    /* Methods - Property Getters */

    /**
     * @return the userName
     */
    public String getUserName() {
        // Like every getter below, this returns the value stored by the most recent read, or null
        // if read has not yet reached this field.
        return this.userName;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * @return the middleInitials
     */
    public String getMiddleInitials() {
        return this.middleInitials;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return this.lastName;
    }

    /**
     * @return the fullName
     */
    public String getFullName() {
        return this.fullName;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return the staffIdentity
     */
    public String getStaffIdentity() {
        return this.staffIdentity;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return this.city;
    }

    /**
     * @return the state
     */
    public String getState() {
        return this.state;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * @return the postalCode
     */
    public String getPostalCode() {
        return this.postalCode;
    }

    /**
     * @return the building
     */
    public String getBuilding() {
        return this.building;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * @return the room
     */
    public String getRoom() {
        return this.room;
    }

    /**
     * @return the company
     */
    public String getCompany() {
        return this.company;
    }

    /**
     * @return the division
     */
    public String getDivision() {
        return this.division;
    }

    /**
     * @return the department
     */
    public String getDepartment() {
        return this.department;
    }

    /**
     * @return the office
     */
    public String getOffice() {
        return this.office;
    }

    /**
     * @return the mailstop
     */
    public String getMailstop() {
        return this.mailstop;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return this.phone;
    }

    /**
     * @return the ipPhone
     */
    public String getIpPhone() {
        return this.ipPhone;
    }

    /**
     * @return the user1
     */
    public String getUser1() {
        return this.user1;
    }

    /**
     * @return the user2
     */
    public String getUser2() {
        return this.user2;
    }

    /**
     * @return the user3
     */
    public String getUser3() {
        return this.user3;
    }

    /**
     * @return the user4
     */
    public String getUser4() {
        return this.user4;
    }

    /**
     * @return the emailAlias1
     */
    public String getEmailAlias1() {
        return this.emailAlias1;
    }

    /**
     * @return the emailAlias2
     */
    public String getEmailAlias2() {
        return this.emailAlias2;
    }

    /**
     * @return the emailAlias3
     */
    public String getEmailAlias3() {
        // Returns the last string read. It is null if read stopped earlier, for example on a
        // failed cast, or was never called.
        return this.emailAlias3;
    }

}
