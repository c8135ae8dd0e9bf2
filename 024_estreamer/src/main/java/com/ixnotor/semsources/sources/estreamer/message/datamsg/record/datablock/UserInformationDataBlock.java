package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserInformationDataBlock
 */
public class UserInformationDataBlock extends RNADataBlockBase {

    /* Fields */

    private String userName;
    /**
     * The string fields stay null and id stays 0 until read has run.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String department;
    private String phone;
    private long   id;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_INFORMATION;
    }

    /**
     * Read this DataBlock from the cursor.
     *
     * @return the number of bytes read
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception  {

        // The start total is taken before super.read, so the returned count includes the base
        // block.
        long bytesReadStart = cursor.getBytesReadTotal();

        super.read(cursor);

        // The id comes straight after the base block and before the strings. It is kept as long
        // because it is read as an unsigned 32-bit value.
        this.id = cursor.readUnsignedInt();

        // Six nested string blocks follow in this order: userName, firstName, lastName, email,
        // department, phone. Reordering them misassigns every later field.
        StringDataBlock stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.userName = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.firstName = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.lastName = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.email = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.department = stringData.getString();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.phone = stringData.getString();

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
        super.collectParameters(parameters);
        // The id is emitted as a plain long, not as a reference to a metadata record.
        parameters.addLong("id", this.id);
        parameters.addString("userName", this.userName);
        parameters.addString("firstName", this.firstName);
        parameters.addString("lastName", this.lastName);
        parameters.addString("email", this.email);
        parameters.addString("department", this.department);
        parameters.addString("phone", this.phone);
    }

    /* Methods - Property Getters */

    /**
     * @return the id
     */
    public long getId() {
        return this.id;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return this.lastName;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * @return the department
     */
    public String getDepartment() {
        return this.department;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return this.phone;
    }

}
