package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * RNA UserLoginInformationDataBlock
 */
public class UserLoginInformationDataBlock extends RNADataBlockBase {

    /* Fields */

    private long timestamp;
    private IPAddress hostAddress;
    private String userName;
    private long userId;
    private long protocol;
    private String email;

    /* Methods */

    /**
     * Indicate the RNA DataBlock type.
     *
     * @return The RNA DataBlock type
     */
    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.USER_INFORMATION_LOGIN;
    }

    /**
     * Read this DataBlock from the cursor.
     *
     * @return the number of bytes read
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception  {

        // The start total is taken before super.read, so the returned count includes the base
        // block and the address.
        long bytesReadStart = cursor.getBytesReadTotal();

        // read the RNA DataBlock
        super.read(cursor);

        // The timestamp is an unsigned 32-bit value held in a long. It is passed on as is, with no
        // conversion here.
        this.timestamp = cursor.readUnsignedInt();

        // The address is created and read in place by its own read method, not through the
        // factory. Its bytes still count, because the cursor totals are used.
        this.hostAddress = new IPAddress();
        this.hostAddress.read(cursor);
        this.hostAddress.setDisplayName("hostAddress");

        // After the address come the user name string, the user id, the protocol and the email
        // string, in that order.
        StringDataBlock stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.userName = stringData.getString();
        this.userId = cursor.readUnsignedInt();
        this.protocol = cursor.readUnsignedInt();
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        this.email = stringData.getString();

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
        parameters.addLong("timestamp", this.timestamp);
        parameters.addChildElement("hostAddress", this.hostAddress);
        parameters.addString("userName", this.userName);
        // The user id becomes a reference under the name "user", while userName stays a plain
        // string.
        parameters.addReference("user", this.userId, DataMessageRecordType.USER_METADATA);
        parameters.addReference("protocol", this.protocol, DataMessageRecordType.RNA_NETWORK_PROTOCOL_METADATA);
        parameters.addString("email", this.email);
    }

    /* Methods - Property Getters */

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * @return the hostAddress
     */
    public IPAddress getHostAddress() {
        return this.hostAddress;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * @return the userId
     */
    public long getUserId() {
        return this.userId;
    }

    /**
     * @return the protocol
     */
    public long getProtocol() {
        return this.protocol;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return this.email;
    }

}
