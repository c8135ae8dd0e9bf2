/* Stand-in for the host platform: a listener of a session's timer. */
package com.ixnotor.frameworks.events.timer;

public interface ITimerListener {
	void timeExpired(TimerEvent event);
}
