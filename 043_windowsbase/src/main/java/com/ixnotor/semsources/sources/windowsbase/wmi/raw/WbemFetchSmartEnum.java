/*
 * Holds the fetch interface obtained from an enumerator and, through one remote call, hands back
 * the smart enumerator that returns results as raw byte blocks.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.raw;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComObject;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JICallBuilder;

public class WbemFetchSmartEnum extends ComObject {
    
    static final String IID_IWbemFetchSmartEnum = "1C1C45EE-4395-11d2-B60B-00104B703EFD";
    static final int OPNUM_FETCH = 0; 
    
    protected WbemFetchSmartEnum(IJIComObject rawPtr) {
        super(rawPtr, "IWbemFetchSmartEnum");
        validateInterface(IID_IWbemFetchSmartEnum);
    }

    // Fetch has a single out parameter: the IWbemWCOSmartEnum interface
    public WbemSmartEnum fetch() {
        JICallBuilder cb = new JICallBuilder(true);
        cb.reInit();
        cb.setOpnum(OPNUM_FETCH);
        cb.addOutParamAsObject(IJIComObject.class, 0);
        // The out pointer is checked against the smart enumerator interface ID before it is
        // wrapped.
        return new WbemSmartEnum(callExpectingObject(cb, WbemSmartEnum.IID_IWbemWCOSmartEnum));
    }
    
    
}
