/* Stand-in for the host platform: management interface of a provider. */
package com.ixnotor.semsources.sources.base;

public interface SourceProviderMBean { }
