package com.ixnotor.semsources.sources.windowsbase.wmi;

import java.util.HashMap;
import java.util.Map;

import org.jinterop.dcom.common.JIRuntimeException;

/**
 * WmiErrorCodeLookup.. help to identify what WMI errors haved happen, and
 * return convenient messages for them. <br/>
 * <br/>
 * WBEM_E_FAILED (0x80041001) - "The WMI call failed for an unknown reason,
 * which means that none of the possibilities already described (more specific
 * error codes) apply."<br/>
 * 
 * WBEM_E_NOT_FOUND (0x80041002) - "The WMI object could not be found." <br/>
 *
 * WBEM_E_ACCESS_DENIED (0x80041003) - "The current user is connected to WMI,
 * but does not have permission to perform the action on this WMI object or
 * namespace." <br/>
 *
 * WBEM_E_PROVIDER_FAILED (0x80041004) - "The remote host WMI provider failed."
 * <br/>
 *
 * WBEM_E_OUT_OF_MEMORY (0x80041006) - "There was not enough memory for the
 * operation." <br/>
 *
 * WBEM_E_INVALID_PARAMETER (0x80041008) - "One of the parameters to the call is
 * not correct." <br/>
 *
 * WBEM_E_NOT_AVAILABLE (0x80041009) - "The resource, typically a remote server,
 * is not currently available." <br/>
 *
 * WBEM_E_NOT_SUPPORTED (0x8004100C) - "The feature or operation is not
 * supported." <br/>
 *
 * WBEM_E_INVALID_NAMESPACE (0x8004100E) - "The namespace specified could not be
 * found." <br/>
 *
 * WBEM_E_INVALID_CLASS (0x80041010) - "The specified class is not valid." <br/>
 *
 * WBEM_E_INVALID_QUERY (0x80041017) - "The query was not syntactically valid."
 * <br/>
 *
 * WBEM_E_PROVIDER_NOT_CAPABLE (0x80041024) - "The provider cannot perform the
 * requested operation. This would include a query that is too complex,
 * retrieving an instance, creating or updating a class, deleting a class, or
 * enumerating a class." <br/>
 *
 * WBEM_E_INVALID_METHOD (0x8004102E) - "The requested method is not available."
 * <br/>
 *
 * WBEM_E_INVALID_PROPERTY (0x80041031) - "The property type is not recognized."
 * <br/>
 *
 * WBEM_E_OUT_OF_DISK_SPACE (0x8004103B) - "There is not enough free disk space
 * to continue the operation." <br/>
 *
 * WBEM_E_UNPARSABLE_QUERY (0x80041058) - "The filtering query is syntactically
 * invalid." <br/>
 *
 * WBEM_E_PRIVILEGE_NOT_HELD (0x80041062) - "The operation failed because the
 * client did not have the necessary security privilege." <br/>
 *
 * WBEM_E_CLIENT_TOO_SLOW (0x80041067) - "The client was not retrieving objects
 * quickly enough from an enumeration. The client should use a smaller block of
 * objects at a time." <br/>
 * 
 * WBEM_E_SHUTTING_DOWN (0x80041033) - "WMI on the remote host is shutting down."<br/>
 * 
 * WBEM_E_TIMED_OUT (0x80041069) - "The operation timed out"
 * <br/>
 * WBEM_E_QUOTA_VIOLATION (0x8004106C) - "WMI on the remote host has
 * exceeded its configured memory quota while performing the operation. The
 * administrator must increase the memory quota of the remote host to continue."
 * <br/>
 *
 */

public class WmiErrorCodeLookup
{
    /**
     * The hex digits of the error code are taken from just after this marker in a
     * JIRuntimeException message.
     */
    static final String ERRORCODE_START_MARKER = ": 0x";

    /**
     * Codes are stored as signed 32-bit ints. For example, 0x80041001 is 2147749889 unsigned, and
     * minus 2^32 that is -2147217407.
     */
    public static enum WmiError
    {
        WBEM_E_FAILED(
                -2147217407,
                "The WMI call failed for an unknown reason."),
        WBEM_E_NOT_FOUND(
                -2147217406,
                "The WMI object could not be found."),
        WBEM_E_ACCESS_DENIED(
                -2147217405,
                "Current user is connected to WMI, but does not have permission to perform the action on this WMI object or namespace."),
        WBEM_E_PROVIDER_FAILED(
                -2147217404,
                "The remote host WMI provider failed."),
        WBEM_E_OUT_OF_MEMORY(
                -2147217402,
                "There was not enough memory for the operation."),
        WBEM_E_INVALID_PARAMETER(
                -2147217400,
                "One of the parameters to the call is not correct."),
        WBEM_E_NOT_AVAILABLE(
                -2147217399,
                "The resource, typically a remote server, is not currently available."),
        WBEM_E_NOT_SUPPORTED(
                -2147217396,
                "Feature or operation is not supported."),
        WBEM_E_INVALID_NAMESPACE(
                -2147217394,
                "Namespace specified cannot be found."),
        WBEM_E_INVALID_CLASS(
                -2147217392,
                "Specified class is not valid."),
        WBEM_E_INVALID_QUERY(
                -2147217385,
                "The query was not syntactically valid."),
        WBEM_E_PROVIDER_NOT_CAPABLE(
                -2147217372,
                "The provider cannot perform the requested operation. This would include a query that is too complex, retrieving an instance, creating or updating a class, deleting a class, or enumerating a class."),
        WBEM_E_INVALID_METHOD(
                -2147217362,
                "The requested method is not available."),
        WBEM_E_INVALID_PROPERTY(
                -2147217359,
                "The property type is not recognized."),
        WBEM_E_OUT_OF_DISK_SPACE(
                -2147217349,
                "There is not enough free disk space to continue the operation."),
        WBEM_E_UNPARSABLE_QUERY(
                -2147217320,
                "The filtering query is syntactically invalid."),
        WBEM_E_PRIVILEGE_NOT_HELD(
                -2147217310,
                "The operation failed because the client did not have the necessary security privilege."),
        WBEM_E_CLIENT_TOO_SLOW(
                -2147217305,
                "The client was not retrieving objects quickly enough from an enumeration."),
        WBEM_E_SHUTTING_DOWN(
                -2147217357,
                "WMI on the remote host is shutting down."),
        WBEM_E_TIMED_OUT(
                -2147217303,
                "The operation timed out."),
        WBEM_E_QUOTA_VIOLATION(
                -2147217300,
                "WMI on the remote host has exceeded its configured memory quota while performing the operation.");

        private final Integer _code;
        private final String _msg;

        WmiError(Integer code, String msg)
        {
            _code = code;
            _msg = msg;
        }

        /**
         * Filled in a static block because an enum constructor cannot reach a static map. The
         * block runs after all constants exist, and each distinct code maps to exactly one
         * constant.
         */
        private static Map<Integer, WmiError> MAP = new HashMap<Integer, WmiError>();
        static
        {
            for (WmiError e : values())
            {
                MAP.put(e._code, e);
            }
        }

        /**
         * Returns null for any code not in the table.
         */
        public static WmiError getErrorForCode(Integer code)
        {
            return MAP.get(code);
        }

        public String getMessage()
        {
            // Integer.toHexString prints a negative int in unsigned form, so -2147217407 gives
            // "WBEM_E_FAILED (0x80041001): The WMI call failed for an unknown reason."
            return String.valueOf(this) + " (0x" + Integer.toHexString(_code) + "): " + _msg;
        }
    }

    /**
     * Given a Throwable from executing a Wmi query or other call, drill down
     * into it until you get an exception that is a JIRuntimeException, then
     * extract the error code out of its message if it exists.
     * @param e Throwable to drill down into
     */
    public static String getMessageForCode(Throwable e)
    {
        // Walks the cause chain from the outermost throwable. The first JIRuntimeException whose
        // message holds the marker decides the result. One without the marker is skipped and its
        // cause is checked. Returns null if the chain ends first, including for a null argument.
        while (null != e)
        {
            if (e instanceof JIRuntimeException)
            {
                String errMsg = e.getMessage();
                int start = errMsg.indexOf(ERRORCODE_START_MARKER);
                if (start >= 0)
                {
                    start += ERRORCODE_START_MARKER.length();

                    // Everything after the marker is parsed as one number, so the message must end
                    // with the hex digits. Trailing text makes Long.valueOf throw
                    // NumberFormatException.
                    return getMessageForCode(errMsg.substring(start));
                }
            }
            e = e.getCause();
        }

        return null;
    }

    /**
     * Given an error code as a hex string (optionally prefixed with 0x), return its
     * Wmi error message equivalent or null if no match.
     *
     * @param errorCodeAsHexString
     */
    public static String getMessageForCode(String errorCodeAsHexString)
    {
        // Only a lowercase "0x" prefix is stripped.
        if (errorCodeAsHexString.startsWith("0x"))
        {
            errorCodeAsHexString = errorCodeAsHexString.substring(2);
        }

        // The value is parsed as a long because codes like "80041002" exceed Integer.MAX_VALUE,
        // and Integer.valueOf(..., 16) would throw. intValue keeps the low 32 bits, so 2147749890L
        // becomes -2147217406, which matches the enum.
        int errorCode = Long.valueOf(errorCodeAsHexString, 16).intValue();
        return getMessageForCode(errorCode);
    }

    /**
     * Returns null when the code is not one of the listed WMI errors.
     */
    public static String getMessageForCode(int errorCode)
    {
        WmiError err = WmiError.getErrorForCode(errorCode);
        return (null == err) ? null : err.getMessage();
    }
}
