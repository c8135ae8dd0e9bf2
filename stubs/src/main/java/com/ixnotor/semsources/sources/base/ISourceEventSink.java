/* Stand-in for the host platform: the sink a provider's events and status go to. */
package com.ixnotor.semsources.sources.base;

public interface ISourceEventSink {
	enum ProviderStatus { STARTING, RUNNING, HEARTBEAT, STOPPED }
}
