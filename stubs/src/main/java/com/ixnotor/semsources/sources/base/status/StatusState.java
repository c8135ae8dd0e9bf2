/* Stand-in for the host platform: state of a provider's status record. */
package com.ixnotor.semsources.sources.base.status;

public enum StatusState { INITIALIZING, RUNNING, CLOSED }
