/* Stand-in for the host platform: severity of a provider status entry. */
package com.ixnotor.semsources.sources.base.status;

public enum StatusType { INFO, WARN, ERROR }
