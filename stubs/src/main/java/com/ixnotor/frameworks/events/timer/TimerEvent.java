/* Stand-in for the host platform: one tick of a session's timer; its source is the session. */
package com.ixnotor.frameworks.events.timer;

import java.util.EventObject;

public class TimerEvent extends EventObject {
	public TimerEvent(Object session) { super(session); }
}
