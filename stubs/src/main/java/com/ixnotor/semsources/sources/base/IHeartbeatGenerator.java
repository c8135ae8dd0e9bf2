/* Stand-in for the host platform: heartbeats of a provider that is otherwise idle. */
package com.ixnotor.semsources.sources.base;

public interface IHeartbeatGenerator {
	/** Milliseconds to wait between two heartbeats. */
	int getPassiveWaitInterval();

	/** @return true when a heartbeat is due. */
	boolean update();
}
