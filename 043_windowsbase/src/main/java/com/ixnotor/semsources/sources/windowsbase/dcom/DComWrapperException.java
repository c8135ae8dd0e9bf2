package com.ixnotor.semsources.sources.windowsbase.dcom;

import org.jinterop.dcom.impls.automation.JIAutomationException;

/**
 * This class is a runtime exception (DComWrapperException extends RuntimeException)
 */
public class DComWrapperException extends RuntimeException{
	private static final long serialVersionUID = -9174883823782028409L;

	public DComWrapperException(String msg) {
		super(msg);
	}

	public DComWrapperException(String msg, Throwable cause){
		// The message is extended with details from the first JIAutomationException in the cause
		// chain, if any.
		super((makeMessage(msg, cause)), cause);
	}

	/**
	 * Finds the hex HRESULT value out of a throwable cause chain.
	 * If there is no hex HRESULT it returns the hex form of -1.
	 * 	
	 * @param cause Caught exception whose cause chain is searched
	 * @return hex HRESULT
	 */
	protected static String findHResult(Throwable cause) {

		int endIndex;
		JIAutomationException interopEx;
		int index;
		String message;
		
		// iterate through the wrapped exceptions, looking for
		// the primary reason behind the wrapper error
		while (null != cause){
			if (cause instanceof JIAutomationException){
				interopEx = (JIAutomationException)cause;
				return "0x" + Integer.toHexString(interopEx.getExcepInfo().getErrorCode());
			} else {
				message = cause.getMessage();
				index = (null == message) ? -1 : message.indexOf("0x");
				if(index >= 0) {
					// For example, "failed 0x80070005 denied" yields "0x80070005", and a message
					// that ends early, such as "code 0x5", yields "0x5".
					endIndex = index + 10; // 2 "0x" plus 8 hex characters
					
					if (endIndex > message.length()) {
						endIndex = message.length();
					}
					
					return message.substring(index, endIndex);
				}
			}
			cause = cause.getCause();
		}

		// When nothing matches in the chain, the result is "0xffffffff".
		return "0x" + Integer.toHexString(-1);
	}

	// use this to dig into for the underlying jinterop messages, such as access denied and so forth
	/**
	 * Retrieve the most helpful portion of a caught exception for
     * the purpose of logging.  If the caught exception contains additional
     * system-specific details such as Windows error code, the returned string
     * should contain those details.
	 * @param msg Anything you would like to log or display in an alert or alarm
	 * @param cause Caught exception
	 */
	private static String makeMessage(String msg, Throwable cause){
		JIAutomationException interopEx;
		// Causes that are not a JIAutomationException are skipped. If there is none in the chain,
		// the message is returned unchanged.
		while (null != cause){
			if (cause instanceof JIAutomationException){
				interopEx = (JIAutomationException)cause;
				return msg
					+ " -> "
					+ interopEx.getExcepInfo().getExcepSource()
					+ ":: "
					+ interopEx.getExcepInfo().getExcepDesc()
					+ "0x" + Integer.toHexString(interopEx.getExcepInfo().getErrorCode())
					+ " ] ";
			}
			cause = cause.getCause();
		}
		return msg;
	}
}
