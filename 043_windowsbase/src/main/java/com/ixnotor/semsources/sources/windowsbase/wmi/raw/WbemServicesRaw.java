/*
 * Runs WQL queries against a connected WMI namespace. The object query and the notification query
 * send the same parameters to different method numbers. Each then turns the returned enumerator
 * into a smart enumerator in two steps: a queryInterface to the fetch interface, then a Fetch
 * call. The resulting WbemSmartEnum remembers the query text and is returned as either a result
 * set or an event source. The hostname given at login is kept only for reporting through
 * getHostname.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.raw;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComObject;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiEventSource;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiResultSet;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiServices;
import com.ixnotor.semsources.sources.windowsbase.wmi.WmiWrapperException;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JICallBuilder;
import org.jinterop.dcom.core.JIPointer;

public class WbemServicesRaw extends ComObject implements IWmiServices {

    public static String IID_IWbemServices = "9556DC99-828C-11CF-A37E-00AA003240C7";

    private String hostname;

    static final int RETURN_IMMEDIATE = 0x10;
    static final int FORWARD_ONLY = 0x20;
    /**
     * 0x10 | 0x20 gives 0x30, asking for an immediate return and a forward-only enumerator; both
     * query methods send this same value.
     */
    static final int EXEC_QUERY_FLAGS = RETURN_IMMEDIATE | FORWARD_ONLY;
    static final int OPNUM_EXEC_NOTIFICATION_QUERY = 19;
    static final int OPNUM_EXEC_QUERY = 17;
    static final String QUERY_LANGUAGE = "WQL";

    protected WbemServicesRaw(IJIComObject objPtr, String hostname) {
        super(objPtr, "IWbemServices");
        validateInterface(IID_IWbemServices);
        this.hostname = hostname;
    }

    @Override
    public String getHostname() {
        return hostname;
    }

    @Override
    public IWmiEventSource execEventQuery(String wqlQuery) {
        return execNotificationQuery(wqlQuery);
    }

    public WbemSmartEnum execNotificationQuery(String wqlQuery) {

        JICallBuilder cb = new JICallBuilder(true);
        cb.reInit();
        cb.setOpnum(OPNUM_EXEC_NOTIFICATION_QUERY);
        cb.addInParamAsString(QUERY_LANGUAGE, 1);
        cb.addInParamAsString(wqlQuery, 1);
        cb.addInParamAsInt(EXEC_QUERY_FLAGS, 0);
        cb.addInParamAsPointer(new JIPointer(null, true), 0); // pointer to a blank for the context
        cb.addOutParamAsObject(IJIComObject.class, 0);

        try {
            // The raw out pointer is checked as an enumerator, cast to the fetch interface, then
            // fetched into a smart enumerator; a failure at any step is rethrown with the query
            // text.
            WbemSmartEnum resultSet = toSmartEnum(new EnumWbemClassObject(callExpectingObject(cb, EnumWbemClassObject.IID_IEnumWbemClassObject)));
            resultSet.setWqlQuery(wqlQuery);
            return resultSet;
        } catch (Exception e) {
            throw new WmiWrapperException("WMI notification query [" + wqlQuery + "] failed.", e);
        }
    }

    public WbemSmartEnum execQuery(String wqlQuery) {
        JICallBuilder cb = new JICallBuilder(true);
        cb.reInit();
        cb.setOpnum(OPNUM_EXEC_QUERY);
        cb.addInParamAsString(QUERY_LANGUAGE, 1);
        cb.addInParamAsString(wqlQuery, 1);
        cb.addInParamAsInt(EXEC_QUERY_FLAGS, 0);
        cb.addInParamAsPointer(new JIPointer(null, true), 0); // pointer to a blank for the context
        cb.addOutParamAsObject(IJIComObject.class, 0);
        
        try {
            // Same chain as the notification query; only the method number and the error message
            // differ.
            WbemSmartEnum resultSet = toSmartEnum(new EnumWbemClassObject(callExpectingObject(cb, EnumWbemClassObject.IID_IEnumWbemClassObject)));
            resultSet.setWqlQuery(wqlQuery);
            return resultSet;
        } catch (Exception e) {
            throw new WmiWrapperException("WMI object query [" + wqlQuery + "] failed.", e);
        }

    }

    /**
     * Each call costs one extra queryInterface and one Fetch round trip to the remote host.
     */
    private WbemSmartEnum toSmartEnum(EnumWbemClassObject enumObj) {
        WbemFetchSmartEnum smartEnumFetcher = enumObj.getFetchSmartEnum();
        return smartEnumFetcher.fetch();
    }

    @Override
    public IWmiResultSet execObjectQuery(String wqlQuery) {
        return execQuery(wqlQuery);
    }

}
