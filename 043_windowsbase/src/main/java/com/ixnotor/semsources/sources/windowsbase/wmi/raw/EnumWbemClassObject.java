/*
 * Wraps the enumerator COM pointer that a WMI query returns and converts it, through
 * queryInterface on the same remote object, into a WbemFetchSmartEnum. WbemServicesRaw uses it
 * this way before fetching a smart enumerator, and a failed conversion surfaces as
 * WmiWrapperException.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.raw;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComObject;
import com.ixnotor.semsources.sources.windowsbase.wmi.WmiWrapperException;

import org.jinterop.dcom.core.IJIComObject;

public class EnumWbemClassObject extends ComObject {
    static final String IID_IEnumWbemClassObject = "027947E1-D731-11CE-A357-000000000001";
    
    protected EnumWbemClassObject(IJIComObject iEnumWbemClassObject) {
        super(iEnumWbemClassObject, "IEnumWbemClassObject");
        // Checks the wrapped pointer against the enumerator interface ID before any call is made
        // on it.
        validateInterface(IID_IEnumWbemClassObject);
    }

    public WbemFetchSmartEnum getFetchSmartEnum() {
        try {
            return new WbemFetchSmartEnum(_rawComObject.queryInterface(WbemFetchSmartEnum.IID_IWbemFetchSmartEnum));
        } catch (Exception e) {
            throw new WmiWrapperException(
                    "Failed to cast a " + this.getClass().getSimpleName() + " COM object to a " + WbemFetchSmartEnum.class.getSimpleName(), e);
        } 
    }
    
    
    
}
