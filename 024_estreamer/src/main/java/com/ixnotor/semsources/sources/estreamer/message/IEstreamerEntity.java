package com.ixnotor.semsources.sources.estreamer.message;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * This is the common contract for everything parsed from the stream. read consumes bytes from the
 * cursor and reports how many. collectParameters exports the fields, and EstreamerEntity builds
 * toString from it.
 */
public interface IEstreamerEntity
{

    /**
     * Read the data from the connection.
     *
     * @param dataIn input cursor to read from
     * @return bytes read
     * @throws Exception if something went wrong with the read
     */
    public long read(DataStreamCursor dataIn) throws Exception;

    /**
     * Writes out the contents of the message to the given parameter map.
     * @param parameters parameter map to fill with data
     * @throws NoTranslationAvailableException if there was no translation for a
     *         name/value pairing
     */
    public void collectParameters(IParameterMap parameters)
            throws NoTranslationAvailableException;

    /**
     * Sets the display name of the object.
     *
     * @param name display name to use
     */
    public void setDisplayName(String name);

    /**
     * Retrieves the display name of the object.
     *
     * @return display name
     */
    public String getDisplayName();

    /**
     * Retrieves a brief overview of the entity.
     * {@inheritDoc}
     */
    @Override
    public String toString();

}
