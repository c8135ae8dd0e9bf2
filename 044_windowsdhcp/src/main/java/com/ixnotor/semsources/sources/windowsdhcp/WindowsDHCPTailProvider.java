/*
 * Adapts the SMB tail provider to DHCP logs. It supplies the DHCP line processor, the DHCP
 * protocol name, and a DhcpFileSelector built from the FILE_PATTERN parameter.
 */
package com.ixnotor.semsources.sources.windowsdhcp;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.SmbTailProvider;
import com.ixnotor.semsources.sources.smbtail.core.ITextFileLineProcessor;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFileSelector;

/**
 * Tails a file and sends events to the event pipeline.
 * 
 */
public class WindowsDHCPTailProvider extends SmbTailProvider
{
    private final ILogger logger = FrameworksContext.getInstance().getLogger(WindowsDHCPTailProvider.class);

    @Override
    protected ITextFileLineProcessor createLineProcessor() throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("createLineProcessor - constructing WindowsDHCPLogLineProcessor");
        }
        // Passes itself as the IPostable that the processor hands to its DefaultLineProcessor
        // superclass.
        return new WindowsDHCPLogLineProcessor(this);
    }

    /**
     * Returns the protocol identifier for Windows DHCP
     */
    @Override
    protected String getProtocolName()
    {
        return WindowsDHCPSource.DISPLAY_TEXT;
    }

    @Override
    protected IFileSelector createFileSelector() throws Exception
    {
        // Build the file selector from the configured file pattern
        String filePattern = getParameter("FILE_PATTERN");
        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("createFileSelector - constructing DhcpFileSelector");
            }
            // An invalid regex makes Pattern.compile in the selector constructor throw; that
            // exception, like any other here, is wrapped below with the cause kept.
            return new DhcpFileSelector(filePattern);
        } catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("createFileSelector - error instantiating a new file selector" + e.getLocalizedMessage(),
                        e);
            }

            throw new Exception("error instantiating a new file selector", e);
        }
    }
}
