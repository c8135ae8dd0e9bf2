/*
 * Entry point for remote WMI access: wraps a host's login interface, and each connect call issues
 * an NTLMLogin remote call for a namespace and locale. It returns a WbemServicesRaw that carries
 * the same hostname. The namespace defaults to ROOT\\CIMV2 and the locale to en-US when they are
 * not given. Both interface-level connect methods go through the single-argument overload, so they
 * always use the default locale.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.raw;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComObject;
import com.ixnotor.semsources.sources.windowsbase.dcom.ComServerProxy;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiEntryPoint;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiServices;
import com.ixnotor.semsources.sources.windowsbase.wmi.WmiWrapperException;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JICallBuilder;
import org.jinterop.dcom.core.JIPointer;
import org.jinterop.dcom.core.JIString;

@ComServerProxy(clsid = "8BC3F05E-D86B-11D0-A075-00C04FB68820", interfaceid = WbemLevel1Login.IID_IWbemLevel1Login)
public class WbemLevel1Login extends ComObject implements IWmiEntryPoint {

    public static final String IID_IWbemLevel1Login = "F309AD18-D86A-11d0-A075-00C04FB68820";
    public static final String WMI_DEFAULT_NAMESPACE = "ROOT\\CIMV2";
   
    /** WMI locale code for en-US. */
    public static final String LOCALE_ENUS = "MS_409";
    /** Default WMI locale code. */
    public static final String DEFAULT_LOCALE_CODE = LOCALE_ENUS;

    /**
     * Kept only so it can be handed on to every WbemServicesRaw this login creates.
     */
    public String hostname;

    public WbemLevel1Login(IJIComObject underlyingComObject, String hostname) {
        super(underlyingComObject, "IWbemLevel1Login");
        validateInterface(IID_IWbemLevel1Login);
        this.hostname = hostname;
    }
    
    /**
     * Connects to WMI using the default locale code ({@link #DEFAULT_LOCALE_CODE}).  
     * 
     * @param wmiNamespace example "ROOT\\CIMV2"
     */
    public WbemServicesRaw NTLMLogin(String wmiNamespace) {
        return NTLMLogin(wmiNamespace, DEFAULT_LOCALE_CODE);
    }

    /**
     * Connects to WMI using the given locale code.  
     * 
     * @param wmiNamespace example "ROOT\\CIMV2"
     */
    public WbemServicesRaw NTLMLogin(String wmiNamespace, String wmiLocaleCode) {
        // Method number 3 of the login interface; the call builder addresses the remote method by
        // this index, so the in-parameters below are added in that method's order.
        int OPNUM_NTLM_LOGIN = 3;
        JICallBuilder cb = new JICallBuilder(true);
        cb.reInit();
        cb.setOpnum(OPNUM_NTLM_LOGIN);
        // in: namespace, preferred locale, flags, context; out: the IWbemServices interface
        cb.addInParamAsPointer(new JIPointer(new JIString(wmiNamespace, 4)), 0);
        cb.addInParamAsPointer(new JIPointer(new JIString(wmiLocaleCode, 4)), 0);
        cb.addInParamAsInt(0, 0);
        // A null pointer is sent in place of a context object.
        cb.addInParamAsPointer(new JIPointer(null, true), 0);

        cb.addOutParamAsType(IJIComObject.class, 0);

        try {
            return new WbemServicesRaw(callExpectingObject(cb, WbemServicesRaw.IID_IWbemServices), this.hostname);
        } catch (Exception e) {
            // Any failure, including the interface check on the returned pointer, is rewrapped
            // with the namespace in the message.
            throw new WmiWrapperException("Failed to initialize WMI connection to namespace [" + wmiNamespace + "] on a remote host.", e);
        }
    }

    @Override
    public IWmiServices connectToDefaultNamespace() {
        return this.NTLMLogin(WMI_DEFAULT_NAMESPACE);
    }

    @Override
    public IWmiServices connectToWmi(String wmiNameSpace) {
        return this.NTLMLogin(wmiNameSpace);
    }

}
