package com.ixnotor.semsources.sources.smbtail.core;

/**
 * <p>
 * Response codes to events
 * </p>
 */
public enum EventResponse {
	/** Stop processing request */
	Stop,

	/** Continues processing with the next file */
	Continue;
}
