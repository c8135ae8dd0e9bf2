/*
 * Payload filter that lets every Windows event log entry payload through unconditionally.
 */
package com.ixnotor.semsources.sources.windowseventlog;

public class NullPayloadFilter implements IEventLogPayloadFilter {
/**
 * @inheritDoc
 */
 @Override
	public boolean payloadPasses(String windowsEventLogEntryPayload) {
		return true;
	}
}
