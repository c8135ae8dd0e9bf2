/* Stand-in for the host platform: provider configuration changes handed to a source. */
package com.ixnotor.semsources.sources.base;

public interface ISourceConfigChange {
	enum ProviderChangeType { CREATE, UPDATE, DELETE }

	void onProviderConfigChanged(SourceProviderInfo info, ProviderChangeType changeType);
}
