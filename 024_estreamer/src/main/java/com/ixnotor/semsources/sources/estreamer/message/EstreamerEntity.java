/*
 * Supplies do-nothing defaults for reading and parameter collection, along with a display name and
 * a logger, so subclasses override only what they parse. Its toString calls the overridden
 * collectParameters on a fresh map and prints the result, so each subclass gets a readable form
 * without writing its own.
 */
package com.ixnotor.semsources.sources.estreamer.message;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.BasicParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

import java.util.Map;

/**
 * Default base implementation of {@link IEstreamerEntity}.
 */
public class EstreamerEntity implements IEstreamerEntity
{

    /**
     * getClass() gives the runtime subclass, so each subclass logs under its own class name.
     */
    private ILogger logger = LoggerFactory.getLogger(getClass());
    private String displayName = "";

    /**
     * Retrieves this entity's appropriate logger sink.
     * @return a Logger instance
     */
    public ILogger getLogger()
    {
        return logger;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public long read(DataStreamCursor cursor) throws Exception
    {
        // Reports zero bytes consumed and leaves the cursor where it was.
        return 0;
    }


    /**
     * Does nothing.
     * {@inheritDoc}
     */
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
    {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        return displayName;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }


    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        BasicParameterMap params = new BasicParameterMap();

        try
        {
            // If translation fails partway, the exception is dropped and any parameters already
            // added still print.
            collectParameters(params);
        }
        catch (NoTranslationAvailableException ignored)
        {

        }

        // Each entry becomes a tab followed by key=value, with no trailing newline; an entity with
        // no parameters gives an empty string.
        for (Map.Entry<String, Object> ent : params.getParameterMap().entrySet())
        {
            result.append("\t");
            result.append(ent.getKey());
            result.append("=");
            result.append(ent.getValue().toString());
        }

        return result.toString();
    }

}
