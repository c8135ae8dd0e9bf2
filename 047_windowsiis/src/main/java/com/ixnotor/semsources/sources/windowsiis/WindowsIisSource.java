package com.ixnotor.semsources.sources.windowsiis;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.smbtail.SmbTailSource;

/**
 * 
 * A log source using SMB tail to connect to Windows IIS log files and interpet the data.
 * 
 */
public class WindowsIisSource extends SmbTailSource
{
    /**
     * Returned as both display text and protocol name, and also reported by the provider.
     */
    public static final String DISPLAY_TEXT = "WindowsIISProtocol";
    
    protected SourceProvider createProvider()
    {
        return new WindowsIisTailProvider();
    }
    
    public String getDisplayText()
    {
        return DISPLAY_TEXT;
    }
    
    public String getProtocolName()
    {
        return DISPLAY_TEXT;
    }

}
