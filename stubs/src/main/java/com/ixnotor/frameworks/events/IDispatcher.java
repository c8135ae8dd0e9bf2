/* Stand-in for the host platform: a session's message dispatcher (only its dispatch policies are used). */
package com.ixnotor.frameworks.events;

public interface IDispatcher {
	/** BLOCKING: handlers run on the timer thread; NON_BLOCKING: they are handed to a dispatch thread. */
	enum DispatchPolicy { BLOCKING, NON_BLOCKING }
}
