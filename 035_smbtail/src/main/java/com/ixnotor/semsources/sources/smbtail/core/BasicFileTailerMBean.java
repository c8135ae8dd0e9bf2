/*
 * Exposes a tailer's name and posted-event counters to JMX.
 */
package com.ixnotor.semsources.sources.smbtail.core;

public interface BasicFileTailerMBean {
	long getNumEventsPostedLastRead();

	long getNumEventsPosted();
	
	String getName();
}
