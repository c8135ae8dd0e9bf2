/*
 * Receives each finished event string that a line processor forwards.
 */
package com.ixnotor.semsources.sources.smbtail.lineproc;

public interface IPostable 
{
	public void postEvent(String eventCargo);
}
