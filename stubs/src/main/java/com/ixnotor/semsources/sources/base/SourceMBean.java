/* Stand-in for the host platform: management interface of a source. */
package com.ixnotor.semsources.sources.base;

public interface SourceMBean { }
