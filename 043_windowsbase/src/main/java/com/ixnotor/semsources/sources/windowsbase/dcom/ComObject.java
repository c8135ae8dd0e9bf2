/*
 * Wraps a j-Interop COM object with a display name that includes its interface ID, and sends raw
 * calls through call(), which turns any failure into a DComWrapperException naming the opnum, the
 * display name and the HRESULT in hex. callExpectingObject builds on call() and narrows the first
 * returned value to a requested interface.
 */
package com.ixnotor.semsources.sources.windowsbase.dcom;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JICallBuilder;

public class ComObject {

    protected IJIComObject _rawComObject;
    protected String _displayName;

    protected ComObject(IJIComObject underlyingComObject) {
        this(underlyingComObject, "");
    }

    protected ComObject(IJIComObject underlyingComObject, String displayName) {
        _rawComObject = underlyingComObject;
        if (displayName == null) displayName = "";
        // A null name becomes empty, so a name "Foo" yields "Foo[IID: <id>]" and no name yields
        // just the bracketed IID.
        _displayName = displayName+"[IID: "+underlyingComObject.getInterfaceIdentifier()+"]";
    }

    public String getDisplayName() {
        return _displayName;
    }

    protected void validateInterface(String IID) {
        // Compared ignoring case, so IID strings that differ only in hex letter case still match.
        if (! _rawComObject.getInterfaceIdentifier().equalsIgnoreCase(IID)) {
            throw new IllegalArgumentException("Expected to be initialized with a COM object with interface ID [" +
                    IID + "] but was given an interface with ID [" +
                    _rawComObject.getInterfaceIdentifier()+"]");
        }
    }

    protected Object[] call(JICallBuilder cb) {
        try {
            return _rawComObject.call(cb);
        } catch (Exception e) {
            throw new DComWrapperException("A low level COM call to opnum [" + cb.getOpnum() +
                    "] on the COM object "+getDisplayName()+" failed (HRESULT=0x" + Integer.toHexString(cb.getHRESULT()) + ").", e);
        }
    }

    protected IJIComObject callExpectingObject(JICallBuilder cb, String iidToNarrow) {
        try {
            Object[] callResult = call(cb);
            return ((IJIComObject)callResult[0] ).queryInterface(iidToNarrow);
        } catch (DComWrapperException dcex) {
            throw dcex;
        } catch (Exception e) {
            throw new DComWrapperException("A low level COM call to opnum [" + cb.getOpnum() +
                    "] on the COM object "+getDisplayName()+" failed (HRESULT=0x" + Integer.toHexString(cb.getHRESULT()) + ")." +
                    "  Expected to return an object implementing interface [" + iidToNarrow + "]", e);
        }
    }
}
