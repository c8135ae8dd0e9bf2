package com.ixnotor.semsources.sources.estreamer.message;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.EventDataMessage;
import com.ixnotor.semsources.sources.estreamer.message.errormsg.ErrorMessage;
import com.ixnotor.semsources.sources.estreamer.message.nullmsg.NullMessage;

/**
 * Message factory for the abstract {@link IEstreamerMessage} model.  This
 * reads the header information off of the given data input cursor,
 * then puts together the appropriate message type and passes the
 * contents of the stream to {@link IEstreamerMessage#read(DataStreamCursor)}.
 */
public class MessageFactory
{

    /**
     * Reads a message header and the corresponding message from the stream.
     *
     * @param dataIn input data stream for the message
     * @return the read message
     * @throws Exception if the read failed
     */
    public static IEstreamerMessage readMessage(DataStreamCursor dataIn)
            throws Exception
    {
        short version = 0;
        short type = 0;
        long length = 0;
        IEstreamerMessage msg = null;

        // Header fields are read in a fixed order: version, type, length. The whole header is
        // consumed before the type is checked, so an unknown type leaves the cursor at the body.
        version = dataIn.readShort();
        type = dataIn.readShort();
        length = ((dataIn.readShort() & 0xFFFFL) << 16) | (dataIn.readShort() & 0xFFFFL);

        // Throws IllegalArgumentException for an unrecognised type. It is not caught here and
        // propagates to the caller.
        EstreamerMessageType msgType = EstreamerMessageType.lookup(type);

        // Every constant has a case, so msg can only stay null if a constant is added without one.
        switch (msgType)
        {
            case NULL:
                msg = readNullMessage(version, length, dataIn);
                break;
            case ERROR:
                msg = readErrorMessage(version, length, dataIn);
                break;
            case EVENT_DATA_MESSAGE:
                msg = readEventDataMessage(version, length, dataIn);
                break;
            case SINGLE_HOST_DATA_MESSAGE:
                msg = readSingleHostDataMessage(version, length, dataIn);
                break;
            case MULTIPLE_HOST_DATA_MESSAGE:
                msg = readMultipleHostDataMessage(version, length, dataIn);
                break;
        }

        // The returned message already carries the header version and length.
        return msg;
    }

    /**
     * Reads a NULL message.
     *
     * @param version header version reported on the message
     * @param length length of the message content
     * @param dataIn input data stream for the message
     * @return the read message
     * @throws Exception if the client requested a failure or a communication
     *      error occurred
     */
    private static IEstreamerMessage readNullMessage(short version, long length,
            DataStreamCursor dataIn) throws Exception
    {
        NullMessage msg = new NullMessage();

        msg.setHeaderInfo(version, length);

        if (msg.read(dataIn) < length)
        {

        }
        return msg;
    }

    /**
     * Reads an ERROR message.
     *
     * @param version header version reported on the message
     * @param length length of the message content
     * @param dataIn input data stream for the message
     * @return the read message
     * @throws Exception if the client requested a failure or a communication
     *      error occurred
     */
    private static IEstreamerMessage readErrorMessage(short version, long length,
            DataStreamCursor dataIn) throws Exception
    {
        ErrorMessage msg = new ErrorMessage();

        msg.setHeaderInfo(version, length);

        if (msg.read(dataIn) < length)
        {

        }
        return msg;
    }

    /**
     * Reads an EVENT_DATA_MESSAGE message.
     */
    private static IEstreamerMessage readEventDataMessage(short version, long length,
            DataStreamCursor dataIn) throws Exception
    {
        EventDataMessage msg = new EventDataMessage();

        msg.setHeaderInfo(version, length);

        if (msg.read(dataIn) < length)
        {

        }
        return msg;
    }

    /**
     * Host profile messages are not supported; always throws.
     */
    private static IEstreamerMessage readSingleHostDataMessage(short version, long length,
            DataStreamCursor dataIn) throws Exception
    {
        // Host profile types are recognised in the header but always rejected. Their body bytes
        // are left unread on the cursor.
        throw new UnsupportedOperationException("Host profile information is not yet supported.");
    }

    /**
     * Host profile messages are not supported; always throws.
     */
    private static IEstreamerMessage readMultipleHostDataMessage(short version, long length,
            DataStreamCursor dataIn) throws Exception
    {
        // Same as the single-host case: it always throws and consumes no body bytes.
        throw new UnsupportedOperationException("Host profile information is not yet supported.");
    }

}
