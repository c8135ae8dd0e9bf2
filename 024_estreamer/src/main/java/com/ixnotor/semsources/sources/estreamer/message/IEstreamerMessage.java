package com.ixnotor.semsources.sources.estreamer.message;

/**
 * A top-level message adds the header's type, version and body length. MessageFactory sets these
 * through setHeaderInfo before calling read.
 */
public interface IEstreamerMessage extends IEstreamerEntity
{

    /**
     * Retrieves the message type of this entity.
     *
     * @return the message type
     */
    public EstreamerMessageType getMessageType();

    /**
     * Retrieves the header version number that was indicated in the associated
     * message header.
     *
     * @return the header version number
     */
    public int getHeaderVersion();

    /**
     * Retrieves the body length that was indicated in the associated
     * message header.
     *
     * @return the length value
     */
    public long getBodyLength();

    /**
     * Sets the required header information associated with the message.
     *
     * @param headerVersion the message header version number
     * @param bodyLength the length of the message body
     */
    public void setHeaderInfo(int headerVersion, long bodyLength);

}
