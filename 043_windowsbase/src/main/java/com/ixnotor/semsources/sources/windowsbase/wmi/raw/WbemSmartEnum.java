/*
 * Reads query results or events one object per remote call. nextAsBytes invokes the enumerator's
 * Next method with an infinite timeout and a count of one, pulls the byte block out of the third
 * out value and unboxes it. next parses that block into WMI instances and returns the single one.
 * The same next serves both the result-set and event-source interfaces. The query text set by
 * WbemServicesRaw is reported back as the event query.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.raw;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComObject;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiEventSource;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiResultSet;
import com.ixnotor.semsources.sources.windowsbase.wmi.WmiWrapperException;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimByteParser;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;

import java.util.UUID;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JICallBuilder;
import org.jinterop.dcom.core.JIPointer;
import org.jinterop.dcom.core.JIUnsignedInteger;

public class WbemSmartEnum extends ComObject implements IWmiEventSource, IWmiResultSet {
    static final String IID_IWbemWCOSmartEnum = "423EC01E-2E35-11d2-B604-00104B703EFD";
    /**
     * Stays "not set" unless setWqlQuery is called after construction.
     */
    private String _wqlQuery = "not set";
    static final int OPNUM_ENUM_NEXT = 0;

    protected WbemSmartEnum(IJIComObject rawPtr) {
        super(rawPtr, "IWbemWCOSmartEnum");
        validateInterface(IID_IWbemWCOSmartEnum);
    }

    public void setWqlQuery(String queryText) {
        this._wqlQuery = queryText;
    }

    @Override
    public WmiCimInstance next() {

        byte[] data = nextAsBytes();

        // A null or empty block means the enumerator is exhausted, so callers see null.
        if (null == data || data.length == 0) {
            return null;
        }

        WmiCimByteParser p = new WmiCimByteParser(data);
        WmiCimInstance[] results = p.parse();

        if (results.length == 0) {
            return null;
        } else if (results.length == 1) {
            return results[0];
        } else {
            // More than one parsed instance is rejected, since only one object per call was
            // requested.
            throw new WmiWrapperException("This WMI enumerator only supports getting one object at a time.  This call returned " + results.length + " objects.");
        }
    }

    public byte[] nextAsBytes() {
        final int TIMEOUT_INFINITE = -1;
        final int EVENTS_PER_CALL = 1;

        JICallBuilder cb = new JICallBuilder(true);
        cb.reInit();
        cb.setOpnum(OPNUM_ENUM_NEXT);
        // A new random UUID is generated for every call.
        UUID u = UUID.randomUUID();
        cb.addInParamAsUUID(u.toString(), 0);
        cb.addInParamAsInt(TIMEOUT_INFINITE, 0);
        cb.addInParamAsInt(EVENTS_PER_CALL, 1024);
        cb.addOutParamAsType(JIUnsignedInteger.class, 1024); // gets you buffer size
        cb.addOutParamAsType(JIUnsignedInteger.class, 1024); // receives # objects copied into buffer
        cb.addOutParamAsObject(new JIPointer(new JIArray(Byte.class, null, 1, true)), 0); // the block of guts

        Object[] callResult = null;

        try {
            callResult = call(cb);
        } catch (DComWrapperException e) {
            // an "Incorrect function." failure means there is nothing more to return
            if (null != e.getCause() && e.getCause() instanceof JIException) {
                JIException jiex = (JIException) e.getCause();
                if (jiex.getMessage().contains("Incorrect function.")) {
                    return null;
                }
            }

            // Reached for any DComWrapperException that lacks a JIException cause carrying the
            // "Incorrect function." text; only that case ends the enumeration quietly.
            throw new WmiWrapperException("Failed to retrieve the next object from a low level WMI enumerator.", e);
        }

        // The byte block is read from index 2, so fewer than three out values cannot be used.
        if (callResult.length < 3) {
            throw new WmiWrapperException("Expected at least 3 out variables (count, buffersize, databuffer) from call to " + this.getClass().getSimpleName()
                    + ".next(), but had: " + callResult.length);
        }

        JIPointer p = (JIPointer) callResult[2];
        JIArray arr = (JIArray) p.getReferent();
        Byte[] vals = (Byte[]) arr.getArrayInstance();

        // Converts the boxed Byte[] from the marshalled array into a primitive byte[] of the same
        // length.
        byte[] realByte = new byte[vals.length];

        for (int i = 0; i < vals.length; i++) {
            realByte[i] = vals[i];
        }

        return realByte;
    }

    @Override
    public String getEventWqlQuery() {
        return _wqlQuery;
    }

    @Override
    public WmiCimInstance nextEvent() {
        // Events are read exactly like query results.
        return this.next();
    }

}
