/*
 * Keeps the header version and body length from a message header, which MessageFactory sets
 * through setHeaderInfo before calling read; concrete messages supply only their type and body
 * parsing.
 */
package com.ixnotor.semsources.sources.estreamer.message;

/**
 * Base class for all eStreamer messages.
 */
public abstract class EstreamerMessageBase extends EstreamerEntity implements IEstreamerMessage
{

    /**
     * Both stay 0 until setHeaderInfo is called.
     */
    private int headerVersion = 0;
    private long bodyLength = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    abstract public EstreamerMessageType getMessageType();

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHeaderInfo(int headerVersion, long bodyLength)
    {
        this.headerVersion = headerVersion;
        this.bodyLength = bodyLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeaderVersion()
    {
        return headerVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getBodyLength()
    {
        return bodyLength;
    }
}
