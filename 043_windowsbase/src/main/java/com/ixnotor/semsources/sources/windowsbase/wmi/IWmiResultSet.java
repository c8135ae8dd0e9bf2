package com.ixnotor.semsources.sources.windowsbase.wmi;

import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

/**
 * Forward-only cursor. A null return marks the end of the results.
 */
public interface IWmiResultSet 
{

    /**
     * 
     * @return WmiCimInstance instance of the next object in the result set,
     * or null if no more objects exist.
     */
    WmiCimInstance next();
    
}
