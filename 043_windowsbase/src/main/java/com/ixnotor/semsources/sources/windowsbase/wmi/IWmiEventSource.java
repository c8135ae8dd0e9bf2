package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

public interface IWmiEventSource 
{

    /**
     * Returns the WQL text this source was created from. It is unchanged for the source's
     * lifetime.
     */
    String getEventWqlQuery();
    
    /**
     * Returns  the next event  using a predefined parser, currently regex-based.  
     * 
     * @return next event as parsed by a predefined parser
     */
    WmiCimInstance nextEvent();
    
}
