package com.ixnotor.semsources.sources.windowsbase.dcom;

import java.util.Iterator;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.JIObjectFactory;
import org.jinterop.dcom.impls.automation.IJIDispatch;
import org.jinterop.dcom.impls.automation.IJIEnumVariant;

/**
 * A convenience iterator that wraps a JICOM enumerator and allows you to use Java's collections features when iterating over the results
 * of something such as an MS SQL query.   You must create this iterator with a variant holding the IDispatch object of the collection
 * to enumerate; the enumerator is obtained from it and each step returns the first element of the array the enumerator hands back.
 *
 */
public class ComResultIterator implements Iterator<JIVariant>, Iterable<JIVariant> {

    /**
     * The iterator is its own Iterable, so iterator() returns this same instance; a second loop
     * continues where the first stopped rather than starting over.
     */
    IJIDispatch _resultSetDispatch;
    IJIEnumVariant _comEnumVariant;

    // Look-ahead element fetched by hasNext() and handed out by the following next() call.
    JIVariant _next;

    public ComResultIterator(JIVariant comEnumVariantObj) {
        // Cache this dispatch object
        _resultSetDispatch = ScriptableComObject.toIDispatch(comEnumVariantObj);

        try {
            // -4 is DISPID_NEWENUM, which returns the collection's enumerator
            JIVariant resultEnumeratorRaw = _resultSetDispatch.get(-4);
            IJIComObject resultEnumeratorAsComObj = resultEnumeratorRaw.getObjectAsComObject();
            // The enumerator is narrowed to the interface that the IJIEnumVariant cast below
            // requires.
            _comEnumVariant = (IJIEnumVariant)JIObjectFactory.narrowObject(resultEnumeratorAsComObj.queryInterface("00020404-0000-0000-C000-000000000046"));
        } catch (Exception e) {
            throw new DComWrapperException("Failed to initialize the remote COM enumerator.", e);
        }

        _next = null;
    }

    // this is an attribute available on MS-implemented enumVariant COM objects. PLEASE NOTE: It doesn't work when you create your COM iterator with a
    // "forward only" cursor configuration such as might be done for an ADODB recordset!
    public int count() {
        try {
            // Count is read from the collection, not the enumerator, so it does not move the
            // iteration position.
            JIVariant Count = _resultSetDispatch.get("Count");
            return Count.getObjectAsInt();
        } catch (Exception e) {
            throw new DComWrapperException("Attempt to get count from a COM IEnumVARIANT interface failed " +
                    "(this will happen if the enumeration was created with the ForwardOnly option).", e);
        }
    }

    @Override
    public boolean hasNext() {
        // Repeated hasNext() calls reuse the cached element and do not advance the remote
        // enumerator.
        if (null != _next) {
            return true;
        } else {
            // Fetch ahead so we can tell whether another element exists
            _next = next();
            return null != _next;
        }
    }

    @Override
    public JIVariant next() {
        // Unlike the Iterator contract, the end is signalled by null rather than
        // NoSuchElementException; callers not using hasNext() must check for null.
        if (null != _next) {
            JIVariant next = _next;
            _next = null;
            return next;
        }

        Object[] values = null;

        try {
            // Fetches one element per remote call.
            values = _comEnumVariant.next(1);
        } catch (Exception e) {
            if (e instanceof JIException) {
                JIException jiex = (JIException)e;
                // End of enumeration is recognised only by this message text; any other error is
                // wrapped and thrown.
                if (jiex.getMessage().contains("Incorrect function.")) {
                    // end of enumeration
                    return null;
                }
            }
            throw new DComWrapperException("Attempt to get the next() element from a COM IEnumVARIANT interface failed.", e);
        }

        if (null == values || 0 == values.length) {
            return null;
        } else {
            // The reply's first slot is expected to be an array of variants; only its first
            // element is used, and an empty reply counts as the end.
            JIArray array = (JIArray)values[0];
            if (null == array) {
                return null;
            } else {
                Object val = array.getArrayInstance();
                JIVariant[] arrayObj = (JIVariant[])val;
                if (null != arrayObj && 0 != arrayObj.length) {
                    return arrayObj[0];
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove() not implemented for COM iterator wrapper.");
    }

    @Override
    public Iterator<JIVariant> iterator() {
        return this;
    }
}
